/*
 * Robolectric tests of PlaybackAct, the catch-up screen: its channel list, seven-day row, guide
 * for the chosen channel and day, playing a programme, switching full screen, D-pad focus, and
 * closing without a valid login. The Provider rule is built on a data folder copied from the test
 * resources, with guide files added for today and yesterday. The files are named by the device's
 * own date, so the guide address the screen builds from the current date finds them. waitFor moves
 * the looper forward 20 ms and sleeps 20 ms in turns, then moves 100 ms more so work posted after
 * the condition changed also runs.
 */
package com.renbevia.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.rendara.data.UsrInfo;
import com.utils.AppMain;
import com.vallarex.playback.EpgObj;
import com.whaletv.three2one.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import app.core.AppService;
import standin.Provider;
import standin.ProviderServer;
import standin.TvBox;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class PlaybackActTest {
    @Rule
    public Provider provider = new Provider(data());

    /** The device's date daysBack days ago, as the guide's address gives it. */
    static String day(int daysBack) {
        // The default calendar and time zone are used, so the result matches the date the screen
        // reads on the same device. For example, daysBack 1 gives yesterday in yyyy.MM.dd form.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -daysBack);
        return new SimpleDateFormat("yyyy.MM.dd").format(calendar.getTime());
    }

    /** The stand-in's data: the test folder, with guides written for today and yesterday. */
    static String data() {
        try {
            // Both paths are relative, so they resolve against the working directory of the test
            // run.
            Path from = Paths.get("src/test/resources/provider"), to = Paths.get("target/playback-provider");
            try (Stream<Path> files = Files.walk(from)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    // Files.walk visits a directory before its contents, so each folder is created
                    // before the files copied into it. Converting the relative path to a string
                    // lets it resolve under the target folder.
                    Path copy = to.resolve(from.relativize(file).toString());
                    if (Files.isDirectory(file)) Files.createDirectories(copy);
                    else Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // The ch1 programmes today run back to back for 10, 20 and 10 seconds. Yesterday's ch1
            // programme lasts 3600 seconds, and ch2's today lasts 7200 seconds.
            guide(to, "ch1", 0, "{\"title\":\"Morning\",\"start\":\"1735761600\",\"end\":\"1735761610\"},"
                    + "{\"title\":\"Evening News\",\"start\":\"1735761610\",\"end\":\"1735761630\"},"
                    + "{\"title\":\"Film\",\"start\":\"1735761630\",\"end\":\"1735761640\"}");
            guide(to, "ch1", 1, "{\"title\":\"Old Film\",\"start\":\"1735675200\",\"end\":\"1735678800\"}");
            guide(to, "ch2", 0, "{\"title\":\"Match\",\"start\":\"1735761600\",\"end\":\"1735768800\"}");
            return to.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void guide(Path data, String channel, int daysBack, String items) throws IOException {
        Path file = data.resolve("dvr/mt9txb8x/epg/" + channel + "/" + day(daysBack) + ".json");
        Files.createDirectories(file.getParent());
        // Items are joined into {"list":[...]}. A missing day simply has no file.
        Files.writeString(file, "{\"list\":[" + items + "]}");
    }

    /** Runs the main looper until the condition holds; the background threads run meanwhile. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Opens the screen as the home tile does, on a box without touch mode; as on a device, a screen
     * that finishes in onCreate is not started.
     */
    static PlaybackAct open() {
        // Touch mode is turned off so focus moves as it does with a remote, and views can hold
        // focus for the arrow-key test.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ActivityController<PlaybackAct> controller =
                Robolectric.buildActivity(PlaybackAct.class, new Intent(AppMain.ctx(), PlaybackAct.class)).create();
        // The later lifecycle steps run only if onCreate did not finish the screen.
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    /** Logs the paid box in, opens the screen and waits for the first channel's guide of today. */
    PlaybackAct openLoaded() throws Exception {
        provider.loginPaid();
        PlaybackAct act = open();
        // Waiting for the guide titles makes sure the channel list and today's guide for the first
        // channel have both loaded.
        waitFor(() -> guide(act).equals("Morning,Evening News,Film"));
        return act;
    }

    static String guide(PlaybackAct act) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < act.epgAdapter.getCount(); i++) {
            titles.append(i == 0 ? "" : ",").append(((EpgObj) act.epgAdapter.getItem(i)).getTitle());
        }
        return titles.toString();
    }

    static String text(ViewGroup list, int child, int id) {
        // getChildAt counts only the rows on screen, so child must be a visible row index.
        return ((TextView) list.getChildAt(child).findViewById(id)).getText().toString();
    }

    static void click(ListView list, int position) {
        // Subtracting the first visible position turns an adapter position into a child index, for
        // example position 1 with position 0 first gives child 1.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void key(int keyCode) {
        TvBox.key(keyCode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The focused view (Robolectric's getCurrentFocus is its own field). */
    static View focus(Activity act) {
        return act.getWindow().getDecorView().findFocus();
    }

    static String hm(long seconds) {
        // Seconds are turned into milliseconds and formatted with %tR as 24-hour hours and minutes
        // in the default time zone, as the guide rows show them.
        return String.format("%tR", seconds * 1000);
    }

    @Test
    public void channelsAndTheLastSevenDaysShow() throws Exception {
        PlaybackAct act = openLoaded();
        assertEquals(View.GONE, act.findViewById(R.id.load_frame).getVisibility());
        assertEquals(2, act.chalList.getCount());
        assertEquals("1", text(act.chalList, 0, R.id.chalitem_order));
        assertEquals("News", text(act.chalList, 0, R.id.chalitem));
        assertEquals("Sport", text(act.chalList, 1, R.id.chalitem));
        // The week row always has 7 days: child 0 is today and position 6 is six days back.
        assertEquals(7, act.weekAdapter.getItemCount());
        assertEquals(day(0), ((TextView) act.weekRootV.getChildAt(0)).getText().toString());
        assertEquals(day(6), act.weekAdapter.getSelDate(6).getDate());
    }

    @Test
    public void guideOfTheChosenChannelAndDayShows() throws Exception {
        PlaybackAct act = openLoaded();
        // Row 1 shows the start and end times of Evening News, joined by a dash, then its title.
        assertEquals(hm(1735761610) + "-" + hm(1735761630) + " Evening News", text(act.epgList, 1, R.id.epgitem));
        // Day child 1 is yesterday, which has only Old Film for ch1. Match exists only in ch2's
        // file for today, so the guide shown after the channel click is today's.
        act.weekRootV.getChildAt(1).performClick();
        waitFor(() -> guide(act).equals("Old Film"));
        assertTrue(text(act.epgList, 0, R.id.epgitem).endsWith(" Old Film"));
        click(act.chalList, 1);
        waitFor(() -> guide(act).equals("Match"));
        assertTrue(text(act.epgList, 0, R.id.epgitem).endsWith(" Match"));
        // A day with no guide file gives an empty guide.
        act.weekRootV.getChildAt(2).performClick(); // the server has no guide for that day
        waitFor(() -> guide(act).isEmpty());
    }

    @Test
    public void clickPlaysTheProgrammeAndASecondGoesFullScreen() throws Exception {
        PlaybackAct act = openLoaded();
        // A click on Evening News fills the labels with its channel, the programme and the next
        // one, Film.
        click(act.epgList, 1);
        assertEquals("News", act.tv_back_current_channel.getText().toString());
        assertEquals("Evening News", act.tv_back_current_tv.getText().toString());
        assertEquals("Film", act.tv_back_next_tv.getText().toString());
        waitFor(() -> !provider.server.requestsTo("/dvr/ch1/s2.ts").isEmpty());
        // The playlist and segments s1 and s2 come from media1 with the token and user id that
        // tokenHolder holds. s0 and s3 are never fetched.
        Map<String, String> token = AppService.getInstance().tokenHolder.token;
        for (String path : new String[] {"/dvr/ch1/index.m3u8", "/dvr/ch1/s1.ts", "/dvr/ch1/s2.ts"}) {
            ProviderServer.Request request = provider.server.requestsTo(path).get(0);
            assertEquals("http://media1.streamhost.example" + path, request.url);
            assertEquals(token.get("X-User-Token"), request.header("X-User-Token"));
            assertEquals(token.get("X-User-Id"), request.header("X-User-Id"));
        }
        assertTrue(provider.server.requestsTo("/dvr/ch1/s0.ts").isEmpty());
        assertTrue(provider.server.requestsTo("/dvr/ch1/s3.ts").isEmpty());

        // A second click on the same row switches to full screen. Back then leaves full screen and
        // restores the width to the dimension resource, without finishing the screen.
        click(act.epgList, 1);
        assertTrue(act.fullScreen);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, act.videoPlayer.getLayoutParams().width);
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(act.fullScreen);
        assertFalse(act.isFinishing());
        assertEquals((int) act.getResources().getDimension(R.dimen.playback_play_view_w), act.videoPlayer.getLayoutParams().width);
    }

    @Test
    public void arrowsMoveBetweenChannelsDaysGuideAndPlayer() throws Exception {
        PlaybackAct act = openLoaded();
        // a first frame drawn before the channels came gives the focus to the day row, the one
        // focusable view then; Left reaches the channel list from either
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(act.chalList, focus(act));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(act.weekRootV.getChildAt(0), focus(act));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(act.epgList, focus(act));
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(act.weekRootV.getChildAt(0), focus(act));
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(act.videoPlayer, focus(act));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(act.weekRootV.getChildAt(0), focus(act));
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(act.chalList, focus(act));
    }

    @Test
    public void notLoggedInClosesTheScreenWithTheReason() throws Exception {
        // The service starts without a paid login. Once isNeedPay holds, open() finishes at once
        // with RESULT_OK and an empty INFO_KEY.
        provider.initService();
        waitFor(() -> UsrInfo.Ins().isNeedPay());
        PlaybackAct act = open();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("", shadowOf(act).getResultIntent().getStringExtra("INFO_KEY"));
    }

    // the rules that the jobs rest on

    @Test
    public void loginLostWhileOpenClosesWithTheServersReason() throws Exception {
        PlaybackAct act = openLoaded();
        // Every account loses its payment, so the next login fails and the screen finishes with
        // the server's reason.
        provider.server.accounts.values().forEach(account -> account.paidUntil = 0);
        AppService.getInstance().notifyLoginChanged(AppMain.ctx(), true);
        waitFor(act::isFinishing);
        assertEquals("This box is not paid for", shadowOf(act).getResultIntent().getStringExtra("INFO_KEY"));
    }
}
