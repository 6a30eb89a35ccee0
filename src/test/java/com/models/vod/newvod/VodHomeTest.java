/*
 * Tests the VOD home screen and holds helpers that the other screen tests share. waitFor runs the
 * main looper between checks for up to 20 seconds, and press forces the window out of touch mode,
 * sends a remote key and then idles the looper. Each test opens MainActivity, waits for the first
 * page of Picks, and steps through kinds, the grid, the filter window and the language choice, or
 * changes the login through AppService and checks that the screen reloads or closes. tearDown
 * removes a saved language so that a locale change does not carry over into later tests.
 */
package com.models.vod.newvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.utils.AppMain;
import com.whaletv.three2one.R;

import org.junit.After;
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
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.core.AppService;
import app.util.FocusHelper;
import app.vod.adapter.KindMovieAdapter;
import app.vod.detail.MainKindFragment;
import standin.Provider;
import standin.TvBox;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class VodHomeTest {
    @Rule
    public Provider provider = new Provider();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    MainKindFragment home;

    /**
     * The locale is captured when the test object is built, before any test changes the language,
     * so tearDown can restore it.
     */
    Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        provider.loginPaid();
    }

    /** The language test's choice stays out of the other tests. */
    @After
    public void tearDown() {
        AppAdapter.getInstance(AppMain.ctx()).remove("app_language");
        FocusHelper.applyLanguage(AppMain.ctx(), locale.toLanguageTag());
    }

    /** Opens VOD as the home screen's tile does. */
    void open() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(AppMain.ctx(), MainActivity.class)).setup();
        activity = controller.get();
        home = activity.mainKindFragment;
    }

    /** Runs the main looper until the condition holds; the loads run on the service's threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This uses the wall clock, not the looper's clock, because the loads run on real threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping lets the worker threads run; idle then delivers the results they posted to
            // the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A remote key, down and up, to the window that has the focus; when no view takes it, an
     * arrow moves the focus as the system does.
     */
    static void press(int keyCode) {
        // a key of the remote leaves touch mode
        ReflectionHelpers.callInstanceMethod(TvBox.keyWindow().getViewRootImpl(), "ensureTouchMode",
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        TvBox.key(keyCode);
        // Idling runs the focus changes and posts that the key caused.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String firstTitle() {
        KindMovieAdapter grid = home.itemAdapter;
        // null for an empty grid lets waitFor compare with a literal without throwing.
        return grid.getItemCount() == 0 ? null : grid.movies.get(0).getTitle();
    }

    static String focusedIn(View list) {
        View view = list.findFocus();
        // The focused view is assumed to contain that text view.
        return view == null ? null : ((TextView) view.findViewById(R.id.vod_filter_category_item_text_v)).getText().toString();
    }

    String focused() {
        View view = activity.getWindow().getDecorView().findFocus();
        // Focus on a view that is not a TextView gives null.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void kindsAndTheirMoviesShowPageByPage() throws Exception {
        open();
        waitFor(() -> "P1".equals(firstTitle()));
        assertEquals(2, home.kindAdapter.getItemCount());
        assertEquals("Picks", focused());
        // 90 Picks at 8 a page give 12 pages.
        assertEquals("1/12", home.pageText.getText().toString());

        press(KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> "A1".equals(firstTitle()));
        assertEquals("Movies", focused());
        assertEquals("Action (12)", home.kindText.getText().toString());

        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Action", focused());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Right moves to the sub-kind Action, and two downs reach index 5, the start of the second
        // row of 5 on a page of 10.
        assertEquals(5, home.itemAdapter.focusedPosition);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> "A11".equals(firstTitle()));
        assertEquals("2/2", home.pageText.getText().toString());
        // Down from the last row loads page 2, and the focus goes back to index 0.
        assertEquals(0, home.itemAdapter.focusedPosition);
    }

    @Test
    public void filterChoiceFiltersTheGrid() throws Exception {
        open();
        waitFor(() -> "P1".equals(firstTitle()));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Filter", focused());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Three areas mean the filter window has finished loading its options.
        waitFor(() -> home.filterWindow.areaAdapter.getItemCount() == 3);
        assertEquals("All", focusedIn(home.filterWindow.categoryRv));
        assertEquals(3, home.filterWindow.categoryAdapter.getItemCount());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("US", focusedIn(home.filterWindow.areaRv));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> "F7".equals(firstTitle()));
        // Choosing an option closes the popup and loads the filtered grid.
        assertFalse(home.filterWindow.popupWindow.isShowing());
        assertEquals("All|US|All|All (1)", home.kindText.getText().toString());
    }

    @Test
    public void languageChoiceIsSavedAppliedAndRecreatesTheScreen() throws Exception {
        open();
        waitFor(() -> "P1".equals(firstTitle()));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Language", focused());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The choice is saved under app_language and applied to the app's resources at once.
        assertEquals("zh", AppAdapter.getInstance(AppMain.ctx()).getStr("app_language"));
        assertEquals("zh", AppMain.res().getConfiguration().getLocales().get(0).getLanguage());
        // After a recreate, controller.get() returns the new activity instance.
        MainActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        activity = recreated;
        home = recreated.mainKindFragment;
        waitFor(() -> "P1".equals(firstTitle()));
        // The first kind's label now comes from the zh resources.
        assertEquals("推荐", focused());
    }

    @Test
    public void gridEdgesAndBack() throws Exception {
        open();
        waitFor(() -> "P1".equals(firstTitle()));
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // The third down runs past the second row, so page 2 loads starting at P9, 8 a page.
        waitFor(() -> "P9".equals(firstTitle()));
        // up on the first row: the page before, then on the first page the sub-kinds
        press(KeyEvent.KEYCODE_DPAD_UP);
        waitFor(() -> "P1".equals(firstTitle()));
        assertEquals("1/12", home.pageText.getText().toString());
        press(KeyEvent.KEYCODE_DPAD_UP);
        // On the first page, up from the first row moves the focus to the sub-kinds instead of
        // wrapping.
        assertTrue(home.ckindList.hasFocus());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Picks", focused());
        assertTrue(home.kindList.hasFocus());

        press(KeyEvent.KEYCODE_BACK);
        // Back from the kind list finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginBackLoadsWhatFailedAndLostLoginClosesVod() throws Exception {
        // Requests to that host fail, so the filters load gets no answer and no kinds are shown.
        provider.server.fail("vod.streamhost.example");
        open();
        waitFor(() -> provider.server.requestsTo("/vod/filters.json").size() > 0);
        assertEquals(0, home.kindAdapter.getItemCount());
        provider.server.failingHosts.clear();
        // Once the failures are cleared, a login change makes the screen load again what it could
        // not load before.
        AppService.getInstance().notifyLoginChanged(AppMain.ctx(), true);
        waitFor(() -> "P1".equals(firstTitle()));
        // the token headers go with the images
        waitFor(() -> !provider.server.requestsTo("/img/1.jpg").isEmpty());
        assertTrue(provider.server.requestsTo("/img/1.jpg").get(0).header("X-User-Token").startsWith("u-"));

        // Setting paidUntil to 0 on the only account ends the paid state, so the next login change
        // closes VOD with the reason in its result.
        provider.server.accounts.values().iterator().next().paidUntil = 0;
        AppService.getInstance().notifyLoginChanged(AppMain.ctx(), true);
        waitFor(() -> activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("This box is not paid for", result.getStringExtra("INFO_KEY"));
        // no listener of the closed screen stays with the service
        assertTrue(AppService.getInstance().listeners.stream().noneMatch(l -> l instanceof MainActivity.ActListener));
    }

    @Test
    public void loginLostWhileAwayClosesVodOnReturn() throws Exception {
        open();
        waitFor(() -> "P1".equals(firstTitle()));
        // The screen is stopped before the login is lost; it only finishes once it is resumed, not
        // while it stays stopped.
        controller.pause().stop();
        provider.server.accounts.values().iterator().next().paidUntil = 0;
        AppService.getInstance().notifyLoginChanged(AppMain.ctx(), true);
        waitFor(() -> !UsrInfo.Ins().isLoginOk());
        assertFalse(activity.isFinishing());
        controller.restart().resume();
        waitFor(() -> activity.isFinishing());
    }
}
