/*
 * Robolectric tests of LiveAct covering list loading, changing channel by key, digit or fling, the
 * list window and its timeout, favourites, the decoder row, moving to the next host and losing
 * login. Most tests log the box in through provider, open the activity and wait until a given
 * stream URL has been requested and playback runs. waitFor sleeps 20 ms between main-looper idles,
 * so background network threads progress while main-thread callbacks still run. The channel, kind,
 * favourites and decoder the screen starts with come from values saved in AppAdapter under
 * CUR-CHAL, CUR-KIND, FAV-LIST and dec_index before open. Replays are detected by counting server
 * requests for a URL.
 */
package com.renbevia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.OKHttpUtils;
import com.utils.AppMain;
import com.whaletv.three2one.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.AppService;
import okhttp3.OkHttpClient;
import standin.Provider;
import standin.ProviderServer;
import standin.TvBox;

@RunWith(RobolectricTestRunner.class)
public class LiveActTest {
    /**
     * NEWS is the channel played by default and SPORT is channel 2, as the id text and digit tests
     * show.
     */
    static final String NEWS = "http://media1.streamhost.example/live/news.m3u8";
    static final String SPORT = "http://media1.streamhost.example/live/sport.m3u8";

    @Rule
    public Provider provider = new Provider();
    Context ctx = AppMain.ctx();

    /** Opens live TV as the home tile does and waits until the channel list has loaded. */
    LiveAct open() throws Exception {
        // setup() runs create, start and resume. The wait ends only when liveHelper exists and
        // reports that the channel list has loaded.
        LiveAct act = Robolectric.buildActivity(LiveAct.class, new Intent(ctx, LiveAct.class)).setup().get();
        waitFor(() -> act.liveHelper != null && act.liveHelper.isLoaded());
        return act;
    }

    LiveAct openPlaying(String url) throws Exception {
        // Login comes before open, because a screen opened before login closes at once.
        provider.loginPaid();
        LiveAct act = open();
        // Both conditions are needed: a request for the URL alone does not mean the player has
        // started.
        waitFor(() -> asked(url) && act.isPlaying);
        return act;
    }

    void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives background threads time to run. idle() runs only main-thread tasks
            // already due and does not move the looper clock forward.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    boolean asked(String url) {
        return !provider.server.requestsTo(url).isEmpty();
    }

    int count(String url) {
        return provider.server.requestsTo(url).size();
    }

    void key(Activity act, int keyCode) {
        // Down and up are both sent, because some keys act only on the up event, as the up-down
        // test shows.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void later(long seconds) {
        // Advancing the looper clock runs delayed tasks, such as the digit timeout and the list
        // window timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    String toast() {
        // The toast uses a custom view with R.id.toast_text. With no toast yet, getLatestToast is
        // null, so waits check for null first.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** The list's row at position, bound as the list shows it. */
    View row(ListView list, int position) {
        // A null convertView makes the adapter bind a fresh row, so performItemClick gets a real
        // view even before the list has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listLoadsAndSavedChannelPlays() throws Exception {
        // Saving "Sport" as the current channel makes the screen open on SPORT instead of the
        // default NEWS.
        AppAdapter.getInstance(ctx).saveStr("CUR-CHAL", "Sport");
        LiveAct act = openPlaying(SPORT);
        assertEquals(5, act.liveHelper.kindCount);
        assertEquals("All", act.liveHelper.getSelectedKindName());
        // The list request sends a token that starts with "u-", while the stream request sends the
        // current user token from UsrInfo.
        assertTrue(provider.server.requestsTo("/data/1-1-4").get(0).header("X-User-Token").startsWith("u-"));
        ProviderServer.Request stream = provider.server.requestsTo(SPORT).get(0);
        assertEquals(UsrInfo.Ins().getUsrTOKEN(), stream.header("X-User-Token"));
        assertEquals("Sport", act.bottomLayoutBinding.chalNameTxt.getText().toString());
        assertEquals(View.INVISIBLE, act.loginBind.getRoot().getVisibility());
    }

    @Test
    public void upDownAndFlingsChangeChannelLeftRightChangeVolume() throws Exception {
        LiveAct act = openPlaying(NEWS);
        // Key down alone shows the bottom bar (bottomhide false) but does not change channel. The
        // change to SPORT happens only after the up event.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(act.bottomhide);
        assertFalse(asked(SPORT));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        waitFor(() -> asked(SPORT));
        assertEquals("2", act.bottomLayoutBinding.chalIdTxt.getText().toString());
        int news = count(NEWS);
        // Up from SPORT, the last of two channels, wraps back to NEWS. Comparing counts shows that
        // a new NEWS request was made.
        key(act, KeyEvent.KEYCODE_DPAD_UP);
        waitFor(() -> count(NEWS) > news && act.isPlaying);
        long t = SystemClock.uptimeMillis();
        // The touch moves up by 200 px in 40 ms, from y 600 to 400, and this fling moves to the
        // next channel. SPORT's request count becomes 2 because it was requested once earlier.
        act.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 600, 0));
        act.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 500, 0));
        act.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 400, 0));
        waitFor(() -> count(SPORT) == 2);
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Right raises STREAM_MUSIC by one step and Left lowers it by one, back to the starting
        // volume.
        key(act, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(act, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void typedNumberPlaysThatChannelAndWrongOneShowsError() throws Exception {
        LiveAct act = openPlaying(NEWS);
        // The digit shows in chalNumTxt. After 3 seconds with no more digits, channel 2 plays and
        // the number hides.
        key(act, KeyEvent.KEYCODE_2);
        assertEquals("2", act.binding.chalNumTxt.getText().toString());
        assertEquals(View.VISIBLE, act.binding.chalNumTxt.getVisibility());
        later(3);
        waitFor(() -> asked(SPORT));
        assertEquals(View.GONE, act.binding.chalNumTxt.getVisibility());
        // No channel has number 9, so when the 3 second timeout ends, the err_chal_id toast
        // appears and nothing new plays.
        key(act, KeyEvent.KEYCODE_9);
        later(3);
        assertEquals(ctx.getString(R.string.err_chal_id), toast());
    }

    @Test
    public void okOpensListClickPlaysAndListClosesTenSecondsAfterItsLastKey() throws Exception {
        LiveAct act = openPlaying(NEWS);
        // OK opens the list window with 5 kinds and the 2 channels of the current kind.
        key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(act.listWindow.isShowing());
        assertEquals(5, act.listLayoutBinding.kindLv.getAdapter().getCount());
        ListView chalLv = act.listLayoutBinding.chalLv;
        assertEquals(2, chalLv.getAdapter().getCount());
        // Clicking row 1 plays SPORT and closes the window.
        chalLv.performItemClick(row(chalLv, 1), 1, 1);
        waitFor(() -> asked(SPORT));
        assertFalse(act.listWindow.isShowing());
        key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        // Seven seconds pass out of ten before the key, and nine more after it. The window is
        // still open at 16 seconds in total, so the key restarted the timer, and one more second
        // closes it.
        later(7);
        // a key in the list, to the window in front, starts the 10 s again
        TvBox.key(KeyEvent.KEYCODE_DPAD_DOWN);
        later(9);
        assertTrue(act.listWindow.isShowing());
        later(1);
        assertFalse(act.listWindow.isShowing());
    }

    @Test
    public void longPressAddsAndRemovesFavouriteKeptAcrossStarts() throws Exception {
        LiveAct act = openPlaying(NEWS);
        key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        // A long press on row 1 adds Sport to the favourites. The wait needs both the fav_add
        // toast and the saved FAV-LIST to contain it.
        longPress(act.listLayoutBinding.chalLv, 1);
        waitFor(() -> ShadowToast.getLatestToast() != null && ("Sport" + ctx.getString(R.string.fav_add)).equals(toast())
                && favourites() != null && favourites().contains("Sport"));
        // Back finishes the screen, so the next open builds a new activity that reads the
        // favourites from storage.
        key(act, KeyEvent.KEYCODE_BACK);
        assertTrue(act.isFinishing());

        LiveAct again = open();
        // The sc_tv kind lists the saved favourites, so Sport is its first channel.
        assertEquals("Sport", again.liveHelper.getChalsOfKind(ctx.getString(R.string.sc_tv)).get(0).getName());
        key(again, KeyEvent.KEYCODE_DPAD_CENTER);
        // A long press on the same row removes Sport: the toast shows fav_del and both the saved
        // list and the kind become empty.
        longPress(again.listLayoutBinding.chalLv, 1);
        waitFor(() -> ("Sport" + ctx.getString(R.string.fav_del)).equals(toast()) && favourites().isEmpty());
        assertTrue(again.liveHelper.getChalsOfKind(ctx.getString(R.string.sc_tv)).isEmpty());
    }

    @Test
    public void replayWithThePlayingKindEmptiedPlaysNothing() throws Exception {
        // Starting with Sport as the only favourite and sc_tv as the current kind makes the screen
        // open playing SPORT from that kind.
        AppAdapter.getInstance(ctx).saveObj("FAV-LIST", new ArrayList<>(Arrays.asList("Sport")));
        AppAdapter.getInstance(ctx).saveStr("CUR-KIND", ctx.getString(R.string.sc_tv));
        LiveAct act = openPlaying(SPORT);
        key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        // Removing the only favourite while it plays leaves the current kind with no channels.
        longPress(act.listLayoutBinding.chalLv, 0);
        waitFor(() -> favourites().isEmpty());
        ListView kindLv = act.listLayoutBinding.kindLv;
        ListView chalLv = act.listLayoutBinding.chalLv;
        // Kind row 3 and its second row are the decoder switch used in
        // decoderRowSwitchesToSoftwareAndReplays. The replay finds nothing to play, so SPORT gets
        // no new request and isPlaying stays false.
        kindLv.performItemClick(row(kindLv, 3), 3, 3);
        int sport = count(SPORT);
        // the software decoder replays the channel of the favourites kind, which has none left
        chalLv.performItemClick(row(chalLv, 1), 1, 1);
        later(1);
        assertEquals(sport, count(SPORT));
        assertFalse(act.isPlaying);
    }

    List<String> favourites() {
        // The cast is unchecked. The favourite test's wait checks the result for null before
        // calling contains.
        return (List<String>) AppAdapter.getInstance(ctx).getObj("FAV-LIST");
    }

    /** Holds OK on the list's row at position, as the remote does. */
    void longPress(ListView list, int position) {
        // Focus from touch and the selection put the row under the focus. Sending only the down
        // event and then advancing one second with no up makes it a held OK.
        list.requestFocusFromTouch();
        list.setSelection(position);
        later(1);
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        later(1);
    }

    @Test
    public void decoderRowSwitchesToSoftwareAndReplays() throws Exception {
        LiveAct act = openPlaying(NEWS);
        // The player starts with the MediaCodec setting on. The decoder row turns it off, saves
        // dec_index 1, replays NEWS and shows the change_dec toast filled with sf_dec.
        assertTrue(act.binding.videoView.settings.get(R.string.pref_key_using_media_codec));
        key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        ListView kindLv = act.listLayoutBinding.kindLv;
        ListView chalLv = act.listLayoutBinding.chalLv;
        kindLv.performItemClick(row(kindLv, 3), 3, 3);
        assertEquals(2, chalLv.getAdapter().getCount());
        int news = count(NEWS);
        chalLv.performItemClick(row(chalLv, 1), 1, 1);
        waitFor(() -> count(NEWS) > news && act.isPlaying);
        assertEquals(1, AppAdapter.getInstance(ctx).getInt("dec_index"));
        assertFalse(act.binding.videoView.settings.get(R.string.pref_key_using_media_codec));
        assertEquals(String.format(ctx.getString(R.string.change_dec), ctx.getString(R.string.sf_dec)), toast());
    }

    @Test
    public void errorMovesToNextDataHostAndRetriesWhileSpinnerShowsSpeed() throws Exception {
        provider.loginPaid();
        // With media1 failing, the loading window shows a speed in KB/s. After 3 seconds the same
        // path is retried on media2 with the user token, and the loading window closes.
        provider.server.fail("media1.streamhost.example");
        LiveAct act = open();
        waitFor(() -> act.centerLoadLayoutBinding.speedTxt.getText().toString().endsWith("KB/s"));
        assertTrue(asked(NEWS));
        assertTrue(act.centerWindow.isShowing());
        later(3);
        String retry = "http://media2.streamhost.example/live/news.m3u8";
        waitFor(() -> asked(retry) && act.isPlaying);
        assertEquals(UsrInfo.Ins().getUsrTOKEN(), provider.server.requestsTo(retry).get(0).header("X-User-Token"));
        assertFalse(act.centerWindow.isShowing());
    }

    @Test
    public void pageAddressPlaysIts720pVariant() throws Exception {
        // the stand-in serves plain HTTP: the app's client reaches it for https addresses too
        OkHttpClient client = OKHttpUtils.getIns().getOhc();
        // ohc is a static field shared by every test, so the interceptor that rewrites each
        // request's scheme to http is removed in finally even if an assertion fails.
        OKHttpUtils.ohc = client.newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").build()).build())).build();
        try {
            // Starting on the "Stage" channel of the "Web" kind, the app fetches the page address,
            // then the master manifest, then plays the hd variant. Neither the sd nor the fhd
            // address is requested.
            AppAdapter.getInstance(ctx).saveStr("CUR-KIND", "Web");
            AppAdapter.getInstance(ctx).saveStr("CUR-CHAL", "Stage");
            openPlaying("http://hd.streamhost.example/live/news.m3u8");
            assertTrue(asked("www.youtube.com/live/stage"));
            assertTrue(asked("manifest.streamhost.example/live/master.m3u8"));
            assertFalse(asked("http://sd.") || asked("http://fhd."));
        } finally {
            OKHttpUtils.ohc = client;
        }
    }

    @Test
    public void lostLoginClosesScreenWithReason() throws Exception {
        LiveAct act = openPlaying(NEWS);
        // With paidUntil set to 0, the new login fails. The screen finishes with RESULT_OK and the
        // server's reason under INFO_KEY.
        provider.server.accounts.get(UsrInfo.Ins().getUsrMAC()).paidUntil = 0;
        AppService.getInstance().notifyLoginChanged(ctx, true);
        waitFor(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("This box is not paid for", shadowOf(act).getResultIntent().getStringExtra("INFO_KEY"));
    }

    // The rules that the jobs rest on

    @Test
    public void screenOpenedBeforeLoginClosesAtOnce() throws Exception {
        // Without a login, the screen finishes before it requests the channel list.
        LiveAct act = Robolectric.buildActivity(LiveAct.class, new Intent(ctx, LiveAct.class)).setup().get();
        waitFor(act::isFinishing);
        assertFalse(asked("/data/1-1-4"));
    }

    @Test
    public void listThatCannotLoadShowsErrorText() throws Exception {
        provider.loginPaid();
        // With all three hosts failing, the list cannot load, and the toast is list_err_tips
        // filled with the MAC and two dashes.
        provider.server.fail("media1.streamhost.example");
        provider.server.fail("media2.streamhost.example");
        provider.server.fail("api.streamhost.example");
        Robolectric.buildActivity(LiveAct.class, new Intent(ctx, LiveAct.class)).setup();
        String error = ctx.getString(R.string.list_err_tips, UsrInfo.Ins().getUsrMAC(), "-", "-");
        waitFor(() -> ShadowToast.getLatestToast() != null && toast().equals(error));
    }

    @Test
    public void renewedTokenReachesLaterChannels() throws Exception {
        openPlaying(NEWS);
        String old = UsrInfo.Ins().getUsrTOKEN();
        // The new login gives a new token. The wait ends once the latest NEWS request carries a
        // token different from the old one.
        AppService.getInstance().notifyLoginChanged(ctx, true);
        // the new login reloads the list and replays the channel in a new player
        waitFor(() -> !old.equals(last(NEWS).header("X-User-Token")));
        assertEquals(UsrInfo.Ins().getUsrTOKEN(), last(NEWS).header("X-User-Token"));
    }

    ProviderServer.Request last(String url) {
        List<ProviderServer.Request> requests = provider.server.requestsTo(url);
        // The list must not be empty, or get throws IndexOutOfBoundsException. Callers wait until
        // a request exists.
        return requests.get(requests.size() - 1);
    }
}
