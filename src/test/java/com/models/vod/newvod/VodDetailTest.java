/*
 * Drives the movie detail screen inside MainActivity with remote keys, on a 1280x720 landscape
 * configuration. openP7 moves the focus through the home grid to the seventh movie and opens it,
 * and openFocused waits until the EventBus fragment stack holds two entries and the second has its
 * detail loaded. key() presses through VodHomeTest.press and then moves the main looper's clock on
 * by 100 ms, while idle() moves it on by whole seconds; this is how playback time passes in these
 * tests. The tests check the shown text, a favourite kept after leaving, episode pages, stream
 * requests and their headers, resuming after a stop, seeking by keys and by drag, and retries of a
 * next episode that does not load.
 */
package com.models.vod.newvod;

import static com.models.vod.newvod.VodHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rendara.utils.AppAdapter;
import com.utils.AppMain;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import app.vod.data.DataLoader;
import app.vod.detail.VodDetailFragment;
import gesture.EventBus;
import standin.Provider;
import standin.ProviderServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class VodDetailTest {
    @Rule
    public Provider provider = new Provider();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    VodDetailFragment detail;

    @Before
    public void setUp() throws Exception {
        provider.loginPaid();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(AppMain.ctx(), MainActivity.class)).setup();
        activity = controller.get();
    }

    /** Moves to the seventh movie of the grid, "P7", and opens it with OK. */
    void openP7() throws Exception {
        // The grid loads off the main thread, so keys are only sent once it has items.
        waitFor(() -> activity.mainKindFragment.itemAdapter.getItemCount() > 0);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        openFocused();
    }

    void openFocused() throws Exception {
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        EventBus stack = EventBus.getInstance();
        // A count of 2 means home plus detail, and movieDetail is set only once the detail load
        // has finished.
        waitFor(() -> stack.count == 2 && ((VodDetailFragment) stack.fragments.get(1)).movieDetail != null);
        detail = (VodDetailFragment) stack.fragments.get(1);
    }

    /** A key of the remote, then a tenth of a second for the screen to draw. */
    static void key(int keyCode) {
        VodHomeTest.press(keyCode);
        // idleFor moves the paused main looper's clock forward, so delayed posts such as focus
        // changes and hide timers run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void detailShowsTheMovieAndKeepsTheFavouriteOnLeaving() throws Exception {
        openP7();
        assertEquals(View.VISIBLE, detail.scrollRoot.getVisibility());
        assertEquals("Welcome to the new season", detail.scrollView.content);
        assertEquals("Seven US | English | 2020 | 95 min", detail.mainTitleView.getText().toString());
        assertEquals("Director: Dee", detail.directorView.getText().toString());
        assertEquals("Actors: Ann", detail.actorView.getText().toString());
        assertEquals("Synopsis: Seven days.", detail.overviewView.getText().toString());
        assertTrue(detail.playButton.hasFocus());
        // After 30 seconds with no key, the info panel hides itself.
        idle(30);
        assertEquals(View.GONE, detail.scrollRoot.getVisibility());

        // Two steps right from the focused play button reach the favourite button, and OK flips
        // its label.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Unfavourite", detail.favButton.getText().toString());
        key(KeyEvent.KEYCODE_BACK);
        // Back closes the detail, leaving the stack at 1, and the favourite is then found on the
        // stored movie 7.
        waitFor(() -> EventBus.getInstance().count == 1 && DataLoader.findMovie(7) != null && DataLoader.findMovie(7).getIsFav());
    }

    @Test
    public void episodesShowInPagesAndAClickPlaysThatEpisode() throws Exception {
        openP7();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(detail.episodeButton.hasFocus());
        // 42 episodes are split into ranges of 40, giving "1-40" and "41-42", and the first range
        // fills the lower list with 40.
        assertEquals(Arrays.asList("1-40", "41-42"), detail.upAdapter.items);
        assertEquals(40, detail.episodeAdapter.getItemCount());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Moving right in the upper list picks the second range, so the lower list refills with 2
        // episodes.
        assertEquals(2, detail.episodeAdapter.getItemCount());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("41", ((TextView) detail.downList.findFocus()).getText().toString());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> detail.isPrepared);
        // The episode 42 request is checked for its full URL and for the user token header.
        ProviderServer.Request request = provider.server.requestsTo("/v/7/42.m3u8").get(0);
        assertEquals("http://media1.streamhost.example/v/7/42.m3u8", request.url);
        assertTrue(request.header("X-User-Token").startsWith("u-"));
        // the playing episode goes full screen, and back from there it has the focus again
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // contentRoot hidden means the video fills the screen.
        assertEquals(View.GONE, detail.contentRoot.getVisibility());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals("42", ((TextView) detail.downList.findFocus()).getText().toString());
        // the last episode ends with the tip
        idle(60);
        // After 60 seconds on the last episode the tip view is shown, since no episode follows.
        assertEquals(View.VISIBLE, detail.playTipsView.getVisibility());
    }

    @Test
    public void playingGoesOnWhereItStoppedWhenTheScreenComesBackFromHome() throws Exception {
        openP7();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> detail.isPrepared);
        idle(60);
        int position = detail.videoView.getCurrentPosition();
        // Pausing and stopping, then restarting and resuming, is what leaving to the home screen
        // and coming back does to the activity.
        controller.pause().stop();
        controller.restart().resume();
        // reopened at once, then reloaded with the headers that the restart hands on
        waitFor(() -> provider.server.requestsTo("/v/7/1.m3u8").size() == 3 && detail.videoView.isPlaying());
        int resumed = detail.videoView.getCurrentPosition();
        // The resumed position has to be at or past the stopped one, with 3000 ms allowed for
        // playing after the reload.
        assertTrue(resumed + "", resumed >= position && resumed < position + 3000);
    }

    @Test
    public void playFullScreenSeekPauseProgressKeptAndTheNextEpisode() throws Exception {
        openP7();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> detail.isPrepared);
        assertEquals(View.GONE, detail.loadRoot.getVisibility());
        // The 10-minute total is what the later idle(601 - resumed / 1000) counts against.
        assertEquals("00:10:00", detail.totalTimeView.getText().toString());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, detail.contentRoot.getVisibility());
        assertTrue(detail.videoView.hasFocus());

        idle(60);
        // The first right only shows the control bar; the next two seek. 60 s played plus two
        // steps gives 120 to 123 s, so each step is 30 s.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, detail.videoCtrlRoot.getVisibility());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        idle(1);
        int position = detail.videoView.getCurrentPosition();
        assertTrue(position + "", position >= 120000 && position < 123000);
        // OK pauses the video: the play icon shows and the position stays the same over 10
        // seconds.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, detail.playIcon.getVisibility());
        position = detail.videoView.getCurrentPosition();
        idle(10);
        assertEquals(position, detail.videoView.getCurrentPosition());
        // The first Back leaves full screen and shows the content again; the second one below
        // closes the detail.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, detail.contentRoot.getVisibility());

        // leaving keeps the progress, and the movie goes on from there next time
        key(KeyEvent.KEYCODE_BACK);
        waitFor(() -> EventBus.getInstance().count == 1);
        // the grid's first movie has the focus again
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // The movie reopened here is movie 7 again, as the later request for /v/7/2.m3u8 shows.
        openFocused();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> detail.isPrepared);
        int resumed = detail.videoView.getCurrentPosition();
        assertTrue(resumed + "", resumed >= position && resumed < position + 3000);

        // at the end the next episode loads; it doesn't come, so the overlay with the speed stays
        // and the load is tried again after 30 s
        idle(601 - resumed / 1000);
        waitFor(() -> !provider.server.requestsTo("/v/7/2.m3u8").isEmpty());
        waitFor(() -> detail.loadSpeedView.getText().toString().endsWith("KB/s"));
        assertEquals(View.VISIBLE, detail.loadRoot.getVisibility());
        // While the load overlay is still up, 30 more seconds bring a second request for episode
        // 2.
        idle(30);
        waitFor(() -> provider.server.requestsTo("/v/7/2.m3u8").size() == 2);
    }

    @Test
    public void seekKeysStopAtTheEndsADragSeeksAndThePlayingEpisodeOnlyGoesFullScreen() throws Exception {
        openP7();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> detail.isPrepared);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // 25 steps of 30 s would reach 750 s, but the position stops at 570 s, one step before the
        // 600 s end.
        for (int i = 0; i < 25; i++) key(KeyEvent.KEYCODE_DPAD_RIGHT);
        idle(1);
        assertEquals(570, detail.videoView.getCurrentPosition() / 1000);
        // Seeking left stops at 0.
        for (int i = 0; i < 25; i++) key(KeyEvent.KEYCODE_DPAD_LEFT);
        idle(1);
        assertEquals(0, detail.videoView.getCurrentPosition() / 1000);
        // a drag over a quarter of the screen's width seeks a quarter of the way
        long t = SystemClock.uptimeMillis();
        detail.videoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        detail.videoView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 130, 300, 0));
        // A drag of screenWidth / 4 from a 0 s position seeks to a quarter of 600 s, which is 150
        // s.
        detail.videoView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100 + detail.screenWidth / 4, 300, 0));
        detail.videoView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100 + detail.screenWidth / 4, 300, 0));
        idle(1);
        assertEquals(150, detail.videoView.getCurrentPosition() / 1000);
        // Back hides the bar first, then leaves full screen
        key(KeyEvent.KEYCODE_BACK);
        // Only the control bar hides; contentRoot stays gone, so the video is still full screen.
        assertEquals(View.GONE, detail.videoCtrlRoot.getVisibility());
        assertEquals(View.GONE, detail.contentRoot.getVisibility());
        key(KeyEvent.KEYCODE_BACK);

        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Right and two downs reach episode "1", which is the one already playing.
        assertEquals("1", ((TextView) detail.downList.findFocus()).getText().toString());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, detail.contentRoot.getVisibility());
        // OK on the playing episode only goes full screen, without reloading: episode 1 was
        // requested just once.
        assertEquals(1, provider.server.requestsTo("/v/7/1.m3u8").size());
    }
}
