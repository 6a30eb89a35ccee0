/*
 * Static helpers with no fields of their own, so each call depends only on its arguments;
 * applyLanguage is the one that changes process-wide state, through Locale.setDefault and the
 * application's resources.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * The app's static helper for focus, gestures, language and formatting.
 */
public class FocusHelper {

    /**
     * Makes the view focusable or not, and optionally asks for the focus. A view that loses
     * focusability also gives up the focus that it holds.
     */
    public static void setFocusEnabled(View view, boolean focusable, boolean request) {
        if (view == null) return;
        view.setFocusable(focusable);
        view.setFocusableInTouchMode(focusable);
        if (focusable && request) {
            view.requestFocus();
        }
    }

    /**
     * Direction of the move from down to up in eight parts, clockwise from up: 1 up, 2 up right,
     * 3 right, 4 down right, 5 down, 6 down left, 7 left, 8 up left; 0 when it did not move.
     */
    public static int getDirection(MotionEvent down, MotionEvent up) {
        float dx = up.getX() - down.getX();
        // Y is flipped so that positive dy means upward, since screen y grows downward.
        float dy = down.getY() - up.getY();
        if (dx == 0 && dy == 0) return 0;
        // atan2(dx, dy) measures the angle clockwise from straight up: a move right gives 90, and
        // a move down-left gives -135, which the next line turns into 225.
        double angle = Math.toDegrees(Math.atan2(dx, dy));
        if (angle < 0) angle += 360;
        // Adding 22.5 centres each 45-degree sector on its direction: angle 350 gives 372.5 % 360
        // = 12.5, /45 = 0, so 1 (up); angle 100 gives 122.5 / 45 = 2, so 3 (right).
        return (int) (((angle + 22.5) % 360) / 45) + 1;
    }

    /** "hh:mm:ss" of a number of seconds. */
    public static String formatTime(int seconds) {
        // Locale.US keeps the digits ASCII whatever default applyLanguage set; hours are not
        // wrapped, so 90061 seconds gives 25:01:01.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Returns arg unchanged so it can be checked inline in an assignment; null throws
     * NullPointerException carrying message.
     */
    public static <T> T checkNotNull(T arg, String message) {
        if (arg == null) {
            throw new NullPointerException(message);
        }
        return arg;
    }

    /** Applies the language tag to the app's resources; an empty tag means the system's. */
    public static void applyLanguage(Context context, String tag) {
        // A null or empty tag falls back to the first system locale, read from Resources.getSystem
        // so an earlier override of the app's resources does not mask it.
        Locale locale = TextUtils.isEmpty(tag) ? Resources.getSystem().getConfiguration().getLocales().get(0)
                : Locale.forLanguageTag(tag);
        // Also changes the JVM default, which later locale-sensitive formatting without an
        // explicit Locale picks up.
        Locale.setDefault(locale);
        Resources res = context.getApplicationContext().getResources();
        // A copy is edited, so the live configuration object is not changed in place before
        // updateConfiguration applies it.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** A toast at gravity and offset x, y, for the length (Toast.LENGTH_SHORT or LENGTH_LONG). */
    public static void showToast(Context context, String text, int gravity, int x, int y, int length) {
        if (context == null || TextUtils.isEmpty(text)) return;
        Toast toast = Toast.makeText(context, text, length);
        // A gravity of 0 is treated as unset and replaced with CENTER.
        toast.setGravity(gravity == 0 ? Gravity.CENTER : gravity, x, y);
        toast.show();
    }

    /** Makes the folder, with its parents, when it is not there. */
    public static void makeDir(File dir) {
        // Does nothing for null or for a path that already exists, even when that path is a
        // regular file.
        if (dir != null && !dir.exists()) dir.mkdirs();
    }
}
