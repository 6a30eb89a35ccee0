/*
 * Robolectric tests that drive MainActivity from a launcher start through TvBox, pressing remote
 * keys and waiting for dialogs and views to change. Before start(), each test sets up the account
 * or host state on provider.server, such as a paid MAC, a failing host or an accepted card.
 * waitFor polls its condition and calls box.settle between checks. dialog() returns a dialog only
 * once it is showing and has a focused view, so waiting on its type also waits until that dialog
 * can take keys. start() stores the launched activity in home, and every later step of a test
 * reads it.
 */
package com.renbevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.rendara.data.UsrInfo;
import com.renbevia.live.LiveAct;
import com.utils.AppMain;
import com.whaletv.three2one.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.core.AppService;
import app.ui.dialog.CardDialog;
import app.ui.dialog.CardFileDialog;
import app.ui.dialog.CardMenuDialog;
import standin.Provider;
import standin.TvBox;

/**
 * Every test runs on a landscape 1280x720 dp configuration, so layouts and focus moves come from
 * the resources that match it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class MainActivityTest {
    /**
     * As a JUnit rule, a new Provider wraps each test, so account changes made through
     * provider.server do not carry over between tests.
     */
    @Rule
    public Provider provider = new Provider();
    TvBox box = new TvBox();
    Context ctx = AppMain.ctx();
    MainActivity home;

    /** Starts the app as the launcher does. */
    MainActivity start() throws Exception {
        // The launcher intent for the app's own package picks the activity the manifest marks as
        // the launcher. The cast fails with ClassCastException if that activity is not
        // MainActivity.
        home = (MainActivity) box.launch(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
        return home;
    }

    void waitFor(BooleanSupplier done) throws Exception {
        // The deadline is 20 seconds of wall-clock time. The condition is checked before each
        // settle, so a condition that already holds returns without settling, and a late one fails
        // with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            box.settle();
        }
    }

    /** The dialog in front, once it has taken the focus. */
    Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is shown but has no focused view yet counts as null. This keeps
        // `instanceof` checks in waitFor false until the dialog can receive remote keys.
        return dialog != null && dialog.isShowing() && dialog.getCurrentFocus() != null ? dialog : null;
    }

    String message(Dialog dialog) {
        // android.R.id.message is the platform id of an AlertDialog's message text. A dialog
        // without that view gives a NullPointerException here.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    String focused() {
        // This calls dialog() again, so callers use it only after a waitFor has seen a ready
        // dialog. The focused view must be a TextView, such as a dialog button.
        return ((TextView) dialog().getCurrentFocus()).getText().toString();
    }

    void type(String digits) {
        // Each character becomes its own key press, so "1111" sends four presses of the same key
        // code.
        for (char c : digits.toCharArray()) TvBox.key(TvBox.keyCode(String.valueOf(c)));
    }

    @Test
    public void unpaidBoxGetsTheAuthorizationDialogPaidOneItsUserLine() throws Exception {
        start();
        // The first dialog shown at launch is a ProgressDialog. The check further on confirms it
        // is dismissed once the alert about the unpaid box has appeared.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        waitFor(() -> dialog() instanceof AlertDialog);
        assertEquals("This box is not paid for", message(dialog()));
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals("", home.mainUsrInfoV.getText().toString());

        // Marking the MAC paid changes only the server. notifyLoginChanged makes the app log in
        // again, and the user line fills from that new login.
        provider.server.markPaid(UsrInfo.Ins().getUsrMAC());
        home.exActer.notifyLoginChanged(home, false);
        waitFor(() -> home.mainUsrInfoV.getText().length() > 0);
        assertEquals("ID 10001 · 30 days left", home.mainUsrInfoV.getText().toString());
    }

    @Test
    public void payButtonOpensTheCardDialogWhoseCardIsRefusedThenAccepted() throws Exception {
        start();
        waitFor(() -> dialog() instanceof AlertDialog);
        // The pay button holds the focus when the alert opens, so a single OK press opens the card
        // dialog.
        assertEquals(ctx.getString(R.string.pay_kind), focused());
        TvBox.key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> dialog() instanceof CardDialog);
        type("1111");
        // Down and then OK submit the typed card number.
        TvBox.key(KeyEvent.KEYCODE_DPAD_DOWN);
        TvBox.key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> dialog() instanceof AlertDialog);
        // The error text is card_pay_err, then a newline, then the reason the server gave.
        assertEquals(ctx.getString(R.string.card_pay_err) + "\nThe card is not valid", message(dialog()));
        // Right moves the focus from its first button to the again_input button, which reopens the
        // card dialog.
        TvBox.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(ctx.getString(R.string.again_input), focused());
        TvBox.key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> dialog() instanceof CardDialog);

        // The server is told to accept "2222" before that number is typed, so the second
        // submission succeeds and the login completes.
        provider.server.acceptCard("2222");
        type("2222");
        TvBox.key(KeyEvent.KEYCODE_DPAD_DOWN);
        TvBox.key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> home.mainUsrInfoV.getText().length() > 0);
        assertEquals(ctx.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        assertTrue(UsrInfo.Ins().isLoginOk());
    }

    @Test
    public void failedLoginOffersToChangeUser() throws Exception {
        // A failing API host makes login fail with the netbad alert. OK leads to CardMenuDialog,
        // and OK again leads to CardDialog for entering a new card.
        provider.server.fail("api.streamhost.example");
        start();
        waitFor(() -> dialog() instanceof AlertDialog);
        assertEquals(ctx.getString(R.string.netbad), message(dialog()));
        TvBox.key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> dialog() instanceof CardMenuDialog);
        TvBox.key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> dialog() instanceof CardDialog);
    }

    @Test
    public void afterLoginTheUpdateIsOfferedForInstall() throws Exception {
        provider.server.markPaid(UsrInfo.Ins().getUsrMAC());
        start();
        // With a paid account, login goes on to the update check. Its request to appupdate.json is
        // what leads to the CardFileDialog.
        waitFor(() -> dialog() instanceof CardFileDialog);
        assertTrue(provider.server.requestsTo("update.example:8976/adv/appupdate.json").size() > 0);
        TvBox.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // OK on the update dialog starts an ACTION_VIEW intent whose data is a content URI from
        // the app's file provider, pointing at the apk in the cache.
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.whaletv.three2one.fileprovider/cache/com.whaletv.three2one.apk", install.getData().toString());
    }

    @Test
    public void noticeRunsForItsTimeThenHides() throws Exception {
        provider.server.markPaid(UsrInfo.Ins().getUsrMAC());
        start();
        // Once the notice bar is visible, its text is the one the server returned.
        waitFor(() -> home.mainScrollRootV.getVisibility() == View.VISIBLE);
        assertEquals("Welcome to the new season", home.scrollV.content);
        // After 29 seconds of main-looper time the notice is still visible. One more second hides
        // it, so it runs for 30 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(View.VISIBLE, home.mainScrollRootV.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, home.mainScrollRootV.getVisibility());
    }

    @Test
    public void clockFollowsTimeBroadcastsAndReconnectLogsInAgain() throws Exception {
        start();
        waitFor(() -> dialog() instanceof AlertDialog);
        // Clearing the clock first shows that the time broadcast is what writes the text again.
        home.timeDateV.setText("");
        ctx.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text is year/month/day on one line, then hour:minute, spaces, and a word
        // with no spaces.
        assertTrue(home.timeDateV.getText().toString().matches("\\d{4}/\\d\\d/\\d\\d\n\\d\\d:\\d\\d +\\S+"));

        // The count of login requests is taken before the network change, so a later larger count
        // proves that a new login was sent.
        int logins = provider.server.requestsTo("/login").size();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager reports connected Wi-Fi before the connectivity
        // broadcast, so the receiver reads a connected network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.timeDateV.showState);
        assertFalse(home.timeDateV.showState2);
        waitFor(() -> provider.server.requestsTo("/login").size() > logins);
    }

    @Test
    public void focusedTileZoomsOkOpensItsScreenAndALostLoginBringsTheDialogBack() throws Exception {
        provider.server.markPaid(UsrInfo.Ins().getUsrMAC());
        start();
        waitFor(() -> dialog() instanceof CardFileDialog);
        // Dismissing the update dialog gives the focus back to the home tiles, starting on
        // liveRootV.
        dialog().dismiss();
        assertTrue(home.liveRootV.hasFocus());
        TvBox.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(home.vodRootV.hasFocus());
        // Ending the animator finishes the zoom at once. The focused vodRootV then reads 1.1 and
        // the tile that lost the focus reads 1.
        home.scaleAnimUtils.animator.end();
        assertEquals(1.1f, home.vodRootV.getScaleX(), 0.001f);
        assertEquals(1f, home.liveRootV.getScaleX(), 0.001f);

        // Left returns to the live tile and OK opens LiveAct, which becomes the front activity
        // after the settle.
        TvBox.key(KeyEvent.KEYCODE_DPAD_LEFT);
        TvBox.key(KeyEvent.KEYCODE_DPAD_CENTER);
        box.settle();
        Activity live = box.front();
        assertTrue(live instanceof LiveAct);
        // With paidUntil set to 0, the next login fails. LiveAct closes, home comes to the front,
        // and the alert about the unpaid box shows again.
        provider.server.accounts.get(UsrInfo.Ins().getUsrMAC()).paidUntil = 0;
        home.exActer.notifyLoginChanged(home, false);
        waitFor(() -> box.front() == home);
        waitFor(() -> dialog() instanceof AlertDialog);
        assertEquals("This box is not paid for", message(dialog()));
    }

    @Test
    public void backLeavesTheAppAndReleasesTheService() throws Exception {
        start();
        waitFor(() -> dialog() instanceof AlertDialog);
        dialog().dismiss();
        AppService service = home.exActer;
        SecurityManager manager = System.getSecurityManager();
        // The security manager turns System.exit into a SecurityException, so the test JVM keeps
        // running. The empty checkPermission allows everything else, including putting the old
        // manager back in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            TvBox.key(KeyEvent.KEYCODE_BACK);
        } catch (SecurityException e) {
            // Exit status 0 shows that Back ended the app normally.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(manager);
        }
        // After exit, the AppService singleton is cleared and the executor and listeners of the
        // service held before are null.
        assertNull(AppService.instance);
        assertTrue(service.executor == null && service.listeners == null);
    }
}
