package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the TV box (a device, not rebuilt): runs the app under Robolectric as a box does.
 * It starts the server stand-in on the data folder given by -Dtvbox.data, points the JVM proxy at
 * it, launches the launcher activity of the manifest, starts the activities that the app starts
 * and hands their results back when they finish. It reads remote keys from standard input, one a
 * line (UP, DOWN, LEFT, RIGHT, OK, BACK, MENU, 0 to 9), sends each to the window in front, and
 * after each prints that screen's visible text and the focused view; "SHOT file.png" writes a
 * picture of the screen. build/start.sh runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class TvBox {
    public static final String[][] KEYS = {{"UP", "19"}, {"DOWN", "20"}, {"LEFT", "21"}, {"RIGHT", "22"},
            {"OK", "23"}, {"BACK", "4"}, {"MENU", "82"}};

    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    public final List<Intent> starts = new ArrayList<>();
    public PrintStream out = System.out;

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(TvBox.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ProviderServer server = new ProviderServer(new File(System.getProperty("tvbox.data", "src/test/resources/provider")));
        server.start();
        server.useAsProxy();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.startsWith("SHOT ")) {
                shot(new File(line.substring(5).trim()));
                out.println("wrote " + line.substring(5).trim());
                continue;
            }
            int code = keyCode(line);
            if (code < 0) {
                out.println("keys: UP DOWN LEFT RIGHT OK BACK MENU 0-9, or SHOT file.png");
                continue;
            }
            press(code);
            print();
        }
        server.stop();
    }

    public static int keyCode(String name) {
        if (name.length() == 1 && Character.isDigit(name.charAt(0))) return KeyEvent.KEYCODE_0 + name.charAt(0) - '0';
        for (String[] key : KEYS) {
            if (key[0].equalsIgnoreCase(name)) return Integer.parseInt(key[1]);
        }
        return -1;
    }

    /** Starts the activity of the intent, stopping the one below. */
    public Activity launch(Intent intent) throws ClassNotFoundException {
        // a box has no touch screen
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // The activity below is paused and stopped before the new one is created, unlike Android,
        // which pauses it first but stops it only after the new activity has resumed.
        if (!screens.isEmpty()) screens.get(screens.size() - 1).pause().stop();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        screens.add(controller);
        starts.add(intent);
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    public Activity front() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** Runs the main looper for a while, letting the app's threads answer, and follows the screens. */
    public void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            follow();
        }
    }

    /** Starts what the front activity started; closes it when it finishes, handing back its result. */
    public void follow() throws Exception {
        Activity top = front();
        if (top == null) return;
        ShadowActivity shadow = shadowOf(top);
        Intent next = shadow.getNextStartedActivity();
        // Only an intent naming a component in the app's own package is launched here; any other
        // started intent is dropped, whereas Android would also start activities of other apps or
        // resolve implicit intents.
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(top.getPackageName())) {
            launch(next);
        } else if (top.isFinishing() && screens.size() > 1) {
            Intent start = starts.remove(starts.size() - 1);
            // The finished activity is stopped and destroyed before the one below gets its result
            // and is restarted, unlike Android, which restarts and resumes the one below first and
            // only then stops and destroys the finished one.
            screens.remove(screens.size() - 1).pause().stop().destroy();
            ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
            // The result is handed over before restart(), so onActivityResult comes ahead of
            // onRestart and onStart; on Android it comes after them, just before onResume.
            shadowOf(below.get()).receiveResult(start, shadow.getResultCode(), shadow.getResultIntent());
            below.restart().resume();
        }
    }

    /** The windows on screen, bottom first. */
    public static List<View> windows() {
        List<View> views = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View view = global.getRootView(name);
            if (view != null && view.isShown()) views.add(view);
        }
        return views;
    }

    /** The window that takes keys: the top one that may have focus. */
    public static View keyWindow() {
        List<View> views = windows();
        for (int i = views.size() - 1; i >= 0; i--) {
            ViewGroup.LayoutParams lp = views.get(i).getLayoutParams();
            if (lp instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) lp;
                if ((wlp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0
                        || wlp.type == WindowManager.LayoutParams.TYPE_TOAST) continue;
            }
            return views.get(i);
        }
        return null;
    }

    public void press(int code) throws Exception {
        key(code);
        settle();
    }

    /**
     * A remote key, down and up, to the window that takes keys; when no view takes it, an arrow
     * moves the focus as the system does.
     */
    public static void key(int code) {
        View window = keyWindow();
        if (window == null) return;
        if (!window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))) {
            int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN
                    ? View.FOCUS_DOWN : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
            View focused = window.findFocus();
            View next = focused == null || direction == 0 ? null : focused.focusSearch(direction);
            if (next != null) next.requestFocus(direction);
        }
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    public void print() {
        Activity top = front();
        out.println("== " + (top == null ? "(no screen)" : top.getClass().getName()));
        for (View window : windows()) {
            List<String> texts = new ArrayList<>();
            texts(window, texts);
            if (!texts.isEmpty()) out.println("  " + String.join(" | ", texts));
        }
        View window = keyWindow();
        View focus = window == null ? null : window.findFocus();
        out.println("focus: " + describe(focus));
    }

    static void texts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), texts);
        }
    }

    public static String describe(View view) {
        if (view == null) return "(none)";
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = "#" + view.getId();
            }
        }
        List<String> texts = new ArrayList<>();
        texts(view, texts);
        return view.getClass().getSimpleName() + id + (texts.isEmpty() ? "" : " \"" + String.join(" | ", texts) + "\"");
    }

    /** Draws every window at its place on the screen into a PNG file. */
    public static void shot(File file) throws Exception {
        List<View> views = windows();
        View base = views.isEmpty() ? null : views.get(0);
        if (base == null) return;
        Rect screen = new Rect(0, 0, Math.max(1, base.getWidth()), Math.max(1, base.getHeight()));
        Bitmap bitmap = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect at = new Rect();
        for (View view : views) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
            Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, view.getWidth(), view.getHeight(),
                    screen, lp.x, lp.y, at, View.LAYOUT_DIRECTION_LTR);
            canvas.save();
            canvas.translate(at.left, at.top);
            view.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}
