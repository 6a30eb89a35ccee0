package com.models.vod.newvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.utils.AppMain;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.vod.adapter.MovieAdapter2;
import app.vod.detail.MainKindFragment;
import standin.Provider;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class VodHomeTest {
    @Rule
    public Provider provider = new Provider();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    MainKindFragment home;

    @Before
    public void setUp() throws Exception {
        provider.loginPaid();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(AppMain.ctx(), MainActivity.class)).setup();
        activity = controller.get();
        home = activity.mainKindFragment;
    }

    /** Runs the main looper until the condition holds; the loads run on the service's threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * A remote key, down and up, to the window that has the focus; when no view takes it, an
     * arrow moves the focus as the system does.
     */
    static void press(int keyCode) {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        View root = null;
        for (View view : roots) {
            if (view.isShown() && (((WindowManager.LayoutParams) view.getLayoutParams()).flags
                    & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) root = view;
        }
        if (!root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
            int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    ? View.FOCUS_DOWN : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
            View focused = root.findFocus();
            View next = focused == null || direction == 0 ? null : focused.focusSearch(direction);
            if (next != null) next.requestFocus(direction);
        }
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    String firstTitle() {
        MovieAdapter2 grid = home.itemAdapter;
        return grid.getItemCount() == 0 ? null : grid.movies.get(0).getTitle();
    }

    String focused() {
        View view = activity.getWindow().getDecorView().findFocus();
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void kindsAndTheirMoviesShowPageByPage() throws Exception {
        waitFor(() -> "P1".equals(firstTitle()));
        assertEquals(2, home.kindAdapter.getItemCount());
        assertEquals("Picks", focused());
        assertEquals("1/12", home.pageText.getText().toString());

        press(KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> "A1".equals(firstTitle()));
        assertEquals("Movies", focused());
        assertEquals("Action (12)", home.kindText.getText().toString());

        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Action", focused());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(5, home.itemAdapter.focusedPosition);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> "A11".equals(firstTitle()));
        assertEquals("2/2", home.pageText.getText().toString());
        assertEquals(0, home.itemAdapter.focusedPosition);
    }
}
