/*
 * Covers the favourites-and-history screen and the search screen, both reached from the VOD menu.
 * keep() writes favourite or history rows straight into the database through
 * DataLoader.storedMovie and the DAO before any screen opens. openMenu() builds MainActivity,
 * waits for the home grid, moves down to a menu entry, and returns the fragment on top of the
 * EventBus stack as whatever type the caller assigns it to. focused() reads the text of the
 * focused view, looking inside a search result cell for its title, and confirm() presses the
 * positive button of the latest alert dialog, which every delete asks for.
 */
package com.models.vod.newvod;

import static com.models.vod.newvod.VodHomeTest.press;
import static com.models.vod.newvod.VodHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.models.vod.datas.VODMovie;
import com.utils.AppMain;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.vod.data.DataCenter;
import app.vod.data.DataLoader;
import app.vod.detail.FavHistoryFragment;
import app.vod.detail.SearchFragment;
import app.vod.detail.VodDetailFragment;
import gesture.EventBus;
import standin.Provider;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class VodFavSearchTest {
    @Rule
    public Provider provider = new Provider();
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        provider.loginPaid();
    }

    /** Keeps the movie as a favourite, or in the history. */
    static void keep(int mid, boolean fav) {
        VODMovie movie = new VODMovie();
        movie.setMid(mid);
        movie.setTitle("M" + mid);
        movie.setPlayPos(-1);
        // The row that storedMovie returns is the one updated through the DAO.
        VODMovie row = DataLoader.storedMovie(movie);
        row.setIsFav(fav);
        row.setPlayPos(fav ? -1 : 0);
        DataCenter.getInstance().dbManager.session.getVODMovieDao().update(row);
    }

    /** Opens VOD and the menu's entry (2: favourites and history, 3: search). */
    <T> T openMenu(int entry) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(AppMain.ctx(), MainActivity.class)).setup().get();
        waitFor(() -> activity.mainKindFragment.itemAdapter.getItemCount() > 0);
        // From the first kind, entry + 2 downs are needed: 4 downs reach favourites and 5 reach
        // search, just past Filter and Language.
        for (int i = 0; i < 2 + entry; i++) press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The cast is unchecked, so a wrong type only fails at the caller's assignment.
        return (T) EventBus.getInstance().fragments.get(1);
    }

    String focused() {
        View view = activity.getWindow().getDecorView().findFocus();
        // Search result cells are not TextViews, so the title view inside them is read instead.
        TextView text = view instanceof TextView ? (TextView) view : view.findViewById(com.whaletv.three2one.R.id.search_movie_text_v);
        return text.getText().toString();
    }

    static List<String> titles(List<VODMovie> movies, int count) {
        List<String> titles = new ArrayList<>();
        // count must not be larger than the list's size.
        for (int i = 0; i < count; i++) titles.add(movies.get(i).getTitle());
        return titles;
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void favouritesAndHistoryPageDeleteAndEmpty() throws Exception {
        // 12 favourites at 10 a page give "1/2", while the single history movie is counted on its
        // own.
        for (int i = 1; i <= 12; i++) keep(i, true);
        keep(20, false);
        FavHistoryFragment fav = openMenu(2);
        waitFor(() -> fav.contentAdapter.getItemCount() == 10);
        assertEquals("Favourites", focused());
        assertEquals("Favourites (12)", fav.kindText.getText().toString());
        assertEquals("1/2", fav.pageText.getText().toString());

        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Empty all", focused());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // The second right enters the grid on index 0, which is M1.
        assertEquals(0, fav.contentAdapter.selIndex);
        // the menu key deletes the movie focused
        press(KeyEvent.KEYCODE_MENU);
        confirm();
        waitFor(() -> "Favourites (11)".equals(fav.kindText.getText().toString()));
        assertEquals("1 taken out of Favourites", ShadowToast.getTextOfLatestToast());
        assertEquals("M2", fav.contentAdapter.movies.get(0).getTitle());

        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Down from index 0 lands on 5, since rows hold 5 posters.
        assertEquals(5, fav.contentAdapter.selIndex);
        // Down from the second row goes to page 2, where the 11 remaining favourites leave only
        // M12.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> "2/2".equals(fav.pageText.getText().toString()));
        assertEquals("M12", fav.contentAdapter.movies.get(0).getTitle());

        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Empty all", focused());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        confirm();
        waitFor(() -> "Favourites (0)".equals(fav.kindText.getText().toString()));
        assertEquals(0, fav.contentAdapter.getItemCount());

        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // Left returns to the kind list, and down there switches to History and reloads the grid.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("History", focused());
        waitFor(() -> "History (1)".equals(fav.kindText.getText().toString()));
        assertEquals("M20", fav.contentAdapter.movies.get(0).getTitle());

        // a poster opens its detail
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(20, ((VodDetailFragment) EventBus.getInstance().fragments.get(2)).movie.getMid());
    }

    @Test
    public void upWrapsToTheLastPageAndAnEmptiedGridGivesTheFocusBack() throws Exception {
        for (int i = 1; i <= 11; i++) keep(i, true);
        keep(20, false);
        FavHistoryFragment fav = openMenu(2);
        waitFor(() -> fav.contentAdapter.getItemCount() == 10);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Up on page 1's first row wraps to the last page, which holds M11 alone out of 11.
        press(KeyEvent.KEYCODE_DPAD_UP);
        waitFor(() -> "2/2".equals(fav.pageText.getText().toString()));
        assertEquals("M11", fav.contentAdapter.movies.get(0).getTitle());

        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> "History (1)".equals(fav.kindText.getText().toString()));
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Deleting the only history movie empties the grid, sends the focus to Empty all, and sets
        // the stored movie's play position back to -1.
        press(KeyEvent.KEYCODE_MENU);
        confirm();
        waitFor(() -> "History (0)".equals(fav.kindText.getText().toString()));
        assertEquals("Empty all", focused());
        assertEquals(-1, DataLoader.findMovie(20).getPlayPos());
    }

    @Test
    public void typedKeysOnEitherKeyboardFindMovies() throws Exception {
        SearchFragment search = openMenu(3);
        assertEquals("A", focused());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Typing "A" gives 12 results.
        waitFor(() -> search.movieAdapter.getItemCount() == 12);
        for (int i = 0; i < 4; i++) press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Keys run in rows of 6 with 26 letters first, so 4 downs and 3 rights reach index 4 × 6 +
        // 3 = 27, which is "1".
        for (int i = 0; i < 3; i++) press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("1", focused());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> search.movieAdapter.getItemCount() == 4);
        assertEquals("A1", search.inputText.getText().toString());
        assertEquals("[A1, A10, A11, A12]", titles(search.movieAdapter.movies, 4).toString());
        // The search request carries the user token header.
        assertTrue(provider.server.requestsTo("/vod/search?keys=A1").get(0).header("X-User-Token").startsWith("u-"));

        // right past the keyboard's last column: the results
        for (int i = 0; i < 3; i++) press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("A1", focused());

        // the T9 keyboard: its empty key, then 7 (PQRS) and 9
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // Left from the results lands back on index 29 (row 4, column 5), which is "3".
        assertEquals("3", focused());
        // Five ups from row 4 reach the keyboard switch above the keys.
        for (int i = 0; i < 5; i++) press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("T9 keyboard", focused());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("1", focused());
        for (int i = 0; i < 3; i++) press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> search.movieAdapter.getItemCount() == 0);
        assertEquals("", search.inputText.getText().toString());
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("9 WXYZ", focused());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> search.movieAdapter.getItemCount() == 3);
        // Results of the T9 input are matched on the typed keys.
        assertEquals("[P9, P79, P90]", titles(search.movieAdapter.movies, 3).toString());

        // a result opens its detail
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("P9", focused());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(9, ((VodDetailFragment) EventBus.getInstance().fragments.get(2)).movie.getMid());
    }

    @Test
    public void delTakesTheKeyBackRightWithoutResultsStaysAndBackLeaves() throws Exception {
        SearchFragment search = openMenu(3);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> search.movieAdapter.getItemCount() == 12);
        for (int i = 0; i < 6; i++) press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Six downs from "A" reach 6 × 6 = 36, the key after A to Z and 0 to 9, which deletes the
        // last typed key.
        assertEquals(36, search.keyAdapter.focusedPosition);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("", search.inputText.getText().toString());
        assertEquals(0, search.movieAdapter.getItemCount());
        // Clearing the input empties the results without a second search request.
        assertEquals(1, provider.server.requestsTo("/vod/search").size());
        press(KeyEvent.KEYCODE_DPAD_UP);
        // Six rights stop on the last column, index 35 ("9"), because with no results there is
        // nowhere further to go.
        for (int i = 0; i < 6; i++) press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("9", focused());

        // Back: the VOD home again
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(1, EventBus.getInstance().count);
        assertTrue(activity.mainKindFragment.isVisible());
    }
}
