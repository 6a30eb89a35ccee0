/*
 * Drives DataLoader directly, with no screen involved. Each load is given a Handler whose
 * sendMessageAtTime is overridden to put every message into a queue, and reply() takes the
 * messages off in order and checks each one's what code. page() and titles() turn a MSG_MOVIES
 * reply into the page's titles followed by the page text and the kind text, so a whole page can be
 * compared as one list. Each test first logs in as paid, then checks paging, cache page counts and
 * how many requests reached the provider's server, as well as favourites, history and deletion.
 */
package app.vod.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.utils.AppMain;
import com.whaletv.three2one.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.core.AppService;
import standin.Provider;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {
    @Rule
    public Provider provider = new Provider();
    Context ctx = AppMain.ctx();
    DataLoader loader;
    /**
     * The loader sends from its own threads, and a LinkedBlockingQueue lets the test thread block
     * in poll until a reply arrives.
     */
    BlockingQueue<Message> replies = new LinkedBlockingQueue<>();
    /** Takes the loaders' messages as they are sent. */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            // A copy made with Message.obtain is queued, and because super is never called the
            // message never reaches the main looper, so nothing is dispatched to handleMessage.
            return replies.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        provider.loginPaid();
        loader = DataLoader.getInstance();
    }

    Message reply(int what) throws InterruptedException {
        // poll gives null after 20 seconds, so a reply that never comes shows up as a
        // NullPointerException on msg.what instead of a hang.
        Message msg = replies.poll(20, TimeUnit.SECONDS);
        assertEquals(what, msg.what);
        return msg;
    }

    /** The titles of a movie page, then "page/pages" and the kind's line. */
    List<String> page(VODKind kind, boolean prev) throws InterruptedException {
        // prev picks the page before instead of the next one, and every call here passes false as
        // the last flag.
        loader.loadMovies(ctx, handler, kind, prev, false);
        return titles(reply(DataLoader.MSG_MOVIES));
    }

    List<String> titles(Message msg) {
        List<String> titles = new ArrayList<>();
        for (VODMovie movie : msg.getData().<VODMovie>getParcelableArrayList(ctx.getString(R.string.load_datas))) {
            titles.add(movie.getTitle());
        }
        // The page text and the kind text go last, so a page of n movies gives n + 2 strings: 10
        // titles, then "1/2", then "Action (12)" makes 12.
        titles.add(msg.getData().getString(ctx.getString(R.string.page_info_key)));
        titles.add(msg.getData().getString(ctx.getString(R.string.kind_info_key)));
        return titles;
    }

    static VODKind kind(int pid, int kid, String name) {
        VODKind kind = new VODKind();
        kind.setPid(pid);
        kind.setKid(kid);
        kind.setName(name);
        // With the index at -1, the first forward load here gives page "1/2".
        kind.setUiPageIndex(-1);
        return kind;
    }

    VODMovie movie(int mid) {
        VODMovie movie = new VODMovie();
        movie.setMid(mid);
        movie.setTitle("M" + mid);
        // -1 keeps a movie out of the history: the second test expects the position to become 0
        // once the movie is played, and keep() in the favourites test uses the same values.
        movie.setPlayPos(-1);
        return movie;
    }


    @Test
    public void moviesComePageByPage() throws Exception {
        // pages of 10 out of a server page of 100
        VODKind action = kind(1, 11, "Action");
        List<String> first = page(action, false);
        assertEquals(12, first.size());
        // 12 movies at 10 a page: page 1 holds A1 to A10 and reads "1/2", and page 2 holds the
        // remaining two.
        assertEquals(Arrays.asList("A1", "A10", "1/2", "Action (12)"), Arrays.asList(first.get(0), first.get(9), first.get(10), first.get(11)));
        assertEquals(Arrays.asList("A11", "A12", "2/2", "Action (12)"), page(action, false));
        // A third forward load goes past page 2 and wraps to page 1.
        assertEquals("1/2", page(action, false).get(10));
        // Three pages were shown but kind 11 was requested only once, because all 12 movies fit in
        // one server page of 100 and the later pages came from the cache.
        assertEquals(1, provider.server.requestsTo("/vod/list/1/11/").size());
        assertEquals(2, action.getUiPageTotalNum());
        assertEquals(1, action.getCachePageTotalNum());

        // kind -1: pages of 8 out of server pages of 80; the page before the first is the last
        VODKind picks = kind(0, -1, "Picks");
        assertEquals("1/12", page(picks, false).get(8));
        // 90 movies in server pages of 80 give two cache pages, the second holding 90 − 80 = 10
        // movies; 90 / 8 rounded up gives the 12 UI pages.
        assertEquals(Arrays.asList(2, 10, 90), Arrays.asList(picks.getCachePageTotalNum(), picks.getCachePageMod(), picks.getTotalMovieNum()));
        // Going back from page 1 wraps to page 12, which holds the movies after 8 × 11 = 88, that
        // is P89 and P90.
        assertEquals(Arrays.asList("P89", "P90", "12/12", "Picks (90)"), page(picks, true));
        assertEquals("P81", page(picks, true).get(0));
        // Page 11 (P81 to P88) still lies in server page 2, so that page was fetched only once.
        assertEquals(1, provider.server.requestsTo("/vod/list/0/-1/2.json").size());
        // P73 is on page 10, inside server page 1 (movies 1 to 80), and the second request to
        // 1.json shows it was fetched again for this page.
        assertEquals("P73", page(picks, true).get(0));
        assertEquals(2, provider.server.requestsTo("/vod/list/0/-1/1.json").size());

        // the filter's kind asks for its choice
        VODKind filter = kind(-4, -4, "All|US|All|All");
        // The extra string is the filter choice, with US as the area and 0 for the other fields;
        // the kind's name spells out the same choice with All.
        loader.loadMovies(ctx, handler, filter, "0/US/0/0", false, false);
        assertEquals(Arrays.asList("F7", "1/1", "All|US|All|All (1)"), titles(reply(DataLoader.MSG_MOVIES)));
    }


    @Test
    public void favouritesAndHistoryAreKept() throws Exception {
        // Both kinds have pid 0 and kid 0, so only the name taken from resources tells favourites
        // from history.
        VODKind favs = kind(0, 0, ctx.getString(R.string.fav_jl));
        VODKind history = kind(0, 0, ctx.getString(R.string.history_jl));
        loader.updateFavorite(ctx, null, movie(7), true, false, null);
        loader.updateFavorite(ctx, null, movie(8), true, false, null);
        // Adding movie 8 and then removing it leaves only movie 7.
        loader.updateFavorite(ctx, null, movie(8), false, false, null);
        assertEquals(Arrays.asList("M7", "1/1", "Favourites (1)"), page(favs, false));

        // a movie played goes into the history with its episode
        VODMovie played = movie(9);
        // The detail task is submitted straight to the service; its MSG_PLAY_URL reply holds
        // nothing under load_datas, yet movie 9 still lands in the history at play position 0.
        AppService.getInstance().submit(new DataLoader.DetailLoadTask(loader, ctx, played, null, handler));
        assertNull(reply(DataLoader.MSG_PLAY_URL).getData().getParcelable(ctx.getString(R.string.load_datas)));
        assertEquals(Arrays.asList("M9", "1/1", "History (1)"), page(history, false));
        assertEquals(0, DataLoader.findMovie(9).getPlayPos());

        // Deleting with a movie removes just that movie, and passing null at the later call
        // empties the list. Each delete replies with a toast first, then the refreshed page, and
        // an empty page still reads "1/1".
        loader.deleteMovies(ctx, favs, movie(7), false, false, handler);
        assertEquals("1 taken out of Favourites", reply(DataLoader.MSG_TOAST).getData().getString(ctx.getString(R.string.info_key)));
        assertEquals(Arrays.asList("1/1", "Favourites (0)"), titles(reply(DataLoader.MSG_MOVIES)));
        loader.deleteMovies(ctx, history, null, false, false, handler);
        reply(DataLoader.MSG_TOAST);
        assertEquals(Arrays.asList("1/1", "History (0)"), titles(reply(DataLoader.MSG_MOVIES)));
    }

}
