/*
 * Background data layer for the VOD screens. Every load runs as a task submitted to AppService's
 * executor, reads or writes through DataCenter's greenDAO session and reports back by sending a
 * numbered message to the Handler it was given. Each task keeps this loader in owner; stop() nulls
 * it, and the task checks it after each slow step, so a cancelled load sends nothing. Movie list
 * loads share one slot, so starting a new one cancels the previous. One page of the server's list
 * is cached in vodList, and screen pages are cut from it.
 */
package app.vod.data;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.models.vod.datas.DaoSession;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODKindDao;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDao;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.models.vod.datas.VODMovieUrlDao;
import com.rendara.utils.HostUtil;
import com.rendara.utils.OKHttpUtils;
import com.rendara.interfaces.OnSpeedListener;
import com.rendara.utils.Utils;
import com.whaletv.three2one.R;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

import app.core.AppService;
import app.vod.parser.FilterParser;
import app.vod.parser.KindParser;
import app.vod.parser.MovieDetailParser;
import app.vod.parser.MovieListParser;

/**
 * Loads the VOD data from the VOD address (with the token headers) on the service's executor and
 * hands it to the screens' handlers: the kinds and filters (LoadTask, message 1), a kind's movies
 * page by page (message 3), a movie's detail (InfoLoadTask, message 7) and play address
 * (DetailLoadTask, message 8), the download speed (SpeedTask, message 10). It keeps the
 * favourites and the history.
 */
public class DataLoader {
    /**
     * The message codes passed to Utils.sendMsg; MSG_TOAST carries the text and the gravity,
     * offsets and length of a toast.
     */
    public static final int MSG_KINDS = 1, MSG_MOVIES = 3, MSG_TOAST = 6, MSG_DETAIL = 7, MSG_PLAY_URL = 8, MSG_SPEED = 10;

    public static DataLoader instance;

    /** The kinds and filter rows last loaded. */
    public List<VODKind> kindList;
    /** The page of the server's list last loaded: page vodPage of vodKind's list. */
    public List<VODMovie> vodList;
    /**
     * vodKind is compared by reference, so the same kind reloaded as a new object counts as a
     * different kind and forces a new request.
     */
    public VODKind vodKind;
    /**
     * vodPage is the 1-based number of the server page held in vodList.
     */
    public int vodPage;

    /**
     * Each task is paired with its Future: stop() silences the task at its next owner check, and
     * cancel(true) interrupts its thread if it is still running.
     */
    public LoadTask loadTask;
    public Future<?> loadFuture;
    public MoviesTask moviesTask;
    public Future<?> moviesFuture;
    public InfoLoadTask infoTask;
    public Future<?> infoFuture;
    public SpeedTask speedTask;
    public Future<?> speedFuture;
    public DetailLoadTask detailTask;
    public Future<?> detailFuture;

    public static synchronized DataLoader getInstance() {
        if (instance == null) {
            instance = new DataLoader();
        }
        return instance;
    }

    static DaoSession session() {
        // Goes through DataCenter.getInstance() on every call, so after a release the next call
        // opens a new database.
        return DataCenter.getInstance().dbManager.session;
    }

    /** The reply to a GET of the path under the VOD address; "" when there is none. */
    static String request(String path) {
        // The token is read on every request, so a changed token applies to the next load.
        String reply = OKHttpUtils.getIns().getUrlStr(HostUtil.Ins().getVodUrl() + path,
                AppService.getInstance().tokenHolder.token);
        return reply == null ? "" : reply;
    }

    /** The favourites' kind, by its name; the other kind of FavHistoryFragment is the history. */
    static boolean isFavKind(Context ctx, VODKind kind) {
        return ctx.getString(R.string.fav_jl).equals(kind.getName());
    }

    static boolean isLocalKind(Context ctx, VODKind kind) {
        // Local kinds are always served from the database in MoviesTask, never from the server.
        return isFavKind(ctx, kind) || ctx.getString(R.string.history_jl).equals(kind.getName());
    }

    /** The favourites (fav) or the movies played (the history). */
    static QueryBuilder<VODMovie> keptMovies(boolean fav) {
        return session().getVODMovieDao().queryBuilder()
                .where(fav ? VODMovieDao.Properties.IsFav.eq(true) : VODMovieDao.Properties.PlayPos.ge(0));
    }

    public static VODMovie findMovie(int mid) {
        return session().getVODMovieDao().queryBuilder().where(VODMovieDao.Properties.Mid.eq(mid)).unique();
    }

    /** The movie's row, added when it has none. */
    public static VODMovie storedMovie(VODMovie movie) {
        // Looks the row up by mid; a new row copies only the list fields and starts outside the
        // history, with playPos -1.
        VODMovie row = findMovie(movie.getMid());
        if (row == null) {
            row = new VODMovie();
            row.setMid(movie.getMid());
            row.setKid(movie.getKid());
            row.setPid(movie.getPid());
            row.setTitle(movie.getTitle());
            row.setImg(movie.getImg());
            row.setPlayPos(-1);
            session().getVODMovieDao().insert(row);
        }
        return row;
    }

    static List<VODMovieUrl> movieUrls(int mid) {
        return session().getVODMovieUrlDao().queryBuilder().where(VODMovieUrlDao.Properties.Mid.eq(mid)).list();
    }

    /** Loads the kind's previous, current or next page of movies into the handler (message 3). */
    public void loadMovies(Context ctx, Handler handler, VODKind kind, boolean prevPage, boolean reloadCurrent) {
        loadMovies(ctx, handler, kind, null, prevPage, reloadCurrent);
    }

    /** The same for the filter's kind, filter being "kind id/area/language/year" ("0" for all). */
    public void loadMovies(Context ctx, Handler handler, VODKind kind, String filter, boolean prevPage,
                           boolean reloadCurrent) {
        // Cancelling first means a list load that is still running sends no result and cannot
        // overwrite this one's page.
        cancel();
        moviesFuture = AppService.getInstance().submit(
                moviesTask = new MoviesTask(this, ctx, handler, kind, filter, prevPage, reloadCurrent));
    }

    /**
     * Asks the server for the movies whose titles hold the typed keys (a T9 key's digit stands for
     * its letters too) and hands them to the handler (message 3); a later call or cancel() drops it.
     */
    public void searchMovies(final Context ctx, final Handler handler, final String keys) {
        cancel();
        // This MoviesTask only holds the slot and the owner flag; its run() is never called here,
        // the anonymous Runnable does the work.
        final MoviesTask task = moviesTask = new MoviesTask(this, ctx, handler, new VODKind(), null, false, false);
        moviesFuture = AppService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                MovieListParser parser = new MovieListParser();
                parser.parseMovies(ctx, request("/search?keys=" + Uri.encode(keys)), task.kind, true);
                // task.owner is checked after the request, so a search replaced by a newer one, or
                // cancelled, is dropped even if its reply arrived.
                if (task.owner == null) return;
                Bundle data = new Bundle();
                data.putParcelableArrayList(ctx.getString(R.string.load_datas),
                        parser.movies == null ? new ArrayList<VODMovie>() : parser.movies);
                Utils.sendMsg(handler, data, MSG_MOVIES);
            }
        });
    }

    /** Ends the movie list load that still runs. */
    public void cancel() {
        // Both the task and its future are dropped, so the cancelled load fails its owner check
        // and its thread is interrupted.
        if (moviesTask != null) {
            moviesTask.stop();
            moviesTask = null;
        }
        if (moviesFuture != null) {
            moviesFuture.cancel(true);
            moviesFuture = null;
        }
    }

    /** Ends the speed and detail info tasks. */
    public void cancelTasks() {
        // The list load and DetailLoadTask keep running; SpeedTask.stop also unregisters the
        // listener and ends the service's speed check.
        if (speedTask != null) {
            speedTask.stop();
            speedTask = null;
        }
        if (speedFuture != null) {
            speedFuture.cancel(true);
            speedFuture = null;
        }
        if (infoTask != null) {
            infoTask.stop();
            infoTask = null;
        }
        if (infoFuture != null) {
            infoFuture.cancel(true);
            infoFuture = null;
        }
    }

    /** Keeps the movie's favourite mark; with a handler, the kind's list is then shown again. */
    public void updateFavorite(final Context ctx, final VODKind kind, final VODMovie movie, final boolean fav,
                               boolean inBackground, final Handler handler) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Writes the mark to the movie's database row (created if missing) and copies it
                // onto the caller's object, so the object in hand agrees with the row.
                VODMovie row = storedMovie(movie);
                row.setIsFav(fav);
                session().getVODMovieDao().update(row);
                movie.setIsFav(fav);
                if (handler != null) {
                    // reloadCurrent keeps the same page; going through loadMovies also cancels any
                    // list load still running.
                    loadMovies(ctx, handler, kind, false, true);
                }
            }
        };
        if (inBackground) {
            AppService.getInstance().submit(task);
        } else {
            // Run inline, the database work happens on the caller's thread.
            task.run();
        }
    }

    /**
     * Takes the movie (null: all of them) out of the favourites' or the history's kind, tells how
     * many went (message 6), then shows the kind's list again from its first page.
     */
    public void deleteMovies(final Context ctx, final VODKind kind, final VODMovie movie, final boolean prevPage,
                             final boolean reloadCurrent, final Handler handler) {
        // Cancelling first keeps an older list load from sending its page after the deletion.
        cancel();
        AppService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                boolean fav = isFavKind(ctx, kind);
                // With a movie, only its row changes (created first if it had none); with null,
                // every row this kind keeps.
                List<VODMovie> rows = movie != null ? Collections.singletonList(storedMovie(movie))
                        : keptMovies(fav).list();
                for (VODMovie row : rows) {
                    // No row leaves the table: a favourite loses its mark and a history entry gets
                    // playPos -1, so a movie in both lists stays in the other one.
                    if (fav) {
                        row.setIsFav(false);
                    } else {
                        row.setPlayPos(-1);
                    }
                }
                session().getVODMovieDao().updateInTx(rows);
                Bundle toast = new Bundle();
                toast.putString(ctx.getString(R.string.info_key),
                        ctx.getString(R.string.deleted_fmt, rows.size(), kind.getName()));
                toast.putIntArray(ctx.getString(R.string.toast_params_key), new int[]{Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT});
                Utils.sendMsg(handler, toast, MSG_TOAST);
                // -1 marks the kind as unpaged, so a following next or current load lands on page
                // 0.
                kind.setUiPageIndex(-1);
                // Run inline on this worker and not stored in moviesTask, so cancel() cannot stop
                // it.
                new MoviesTask(DataLoader.this, ctx, handler, kind, null, prevPage, reloadCurrent).run();
            }
        });
    }

    /**
     * Loads the kinds and the filter rows into the handler (message 1, the list). A new list
     * replaces the stored one; without an answer the stored one is shown.
     */
    public static class LoadTask implements Runnable {
        public DataLoader owner;
        public Context context;
        public Handler handler;

        public LoadTask(DataLoader owner, Context context, Handler handler) {
            this.owner = owner;
            this.context = context;
            this.handler = handler;
        }

        public void stop() {
            owner = null;
        }

        @Override
        public void run() {
            // Both files are fetched before the owner check, so a stopped task still makes the two
            // requests but writes nothing.
            String kinds = request("/kinds.json");
            String filters = request("/filters.json");
            if (owner == null) return;
            VODKindDao dao = session().getVODKindDao();
            // Only a non-empty kinds reply clears and reparses the table; the filters are parsed
            // only then, even when their own reply is empty.
            if (!TextUtils.isEmpty(kinds)) {
                dao.deleteAll();
                new KindParser().parseKinds(context, kinds);
                new FilterParser().parseFilters(context, filters);
            }
            // The list is read back from the database in Sort order either way, so the handler
            // gets the same shape whether or not the server answered.
            List<VODKind> list = dao.queryBuilder().orderAsc(VODKindDao.Properties.Sort).list();
            // owner is read once into a local, so a stop() between the check and the assignment
            // cannot cause a null dereference.
            DataLoader loader = owner;
            if (loader == null) return;
            loader.kindList = list;
            Utils.sendMsg(handler, list, MSG_KINDS);
        }
    }

    /**
     * Loads a page of a kind's movies. The server's list comes in pages of 100 (kind -1: 80) and
     * is shown in pages of 10 (8); a page of the server's list is asked for when the page shown
     * lies outside the one held. The favourites and the history come from the database. The reply
     * (message 3) holds the movies, the kind's name with its number of movies and "page/pages".
     */
    public static class MoviesTask implements Runnable {
        public DataLoader owner;
        public Context context;
        public Handler handler;
        public VODKind kind;
        public String filter;
        public boolean prevPage, reloadCurrent;

        public MoviesTask(DataLoader owner, Context context, Handler handler, VODKind kind, String filter,
                          boolean prevPage, boolean reloadCurrent) {
            this.owner = owner;
            this.context = context;
            this.handler = handler;
            this.kind = kind;
            this.filter = filter;
            this.prevPage = prevPage;
            this.reloadCurrent = reloadCurrent;
        }

        public void stop() {
            owner = null;
        }

        /**
         * Server pages are 1-based, e.g. pid 2, kid 5 and page 3 give /list/2/5/3.json; with a
         * filter the path is /filter/ plus the filter plus /3.json.
         */
        String path(int cachePage) {
            return filter != null ? "/filter/" + filter + "/" + cachePage + ".json"
                    : "/list/" + kind.getPid() + "/" + kind.getKid() + "/" + cachePage + ".json";
        }

        @Override
        public void run() {
            DataLoader loader = owner;
            if (loader == null) return;
            // Kind -1 uses screen pages of 8 and server pages of 80; every other kind uses 10 and
            // 100.
            int size = kind.getKid() == -1 ? 8 : 10;
            int page = kind.getUiPageIndex();
            int pages = kind.getUiPageTotalNum();
            // reloadCurrent keeps the page (at least 0); prevPage steps back and wraps from 0 to
            // the last page; otherwise the page steps forward, wraps to 0 after the last and moves
            // from -1 to 0. With 5 pages, next from 4 gives 0 and prev from 0 gives 4.
            if (reloadCurrent) {
                page = Math.max(page, 0);
            } else if (prevPage) {
                page = page > 0 ? page - 1 : pages - 1;
            } else {
                page = page + 1 < pages || page < 0 ? page + 1 : 0;
            }
            // With 0 pages known, prev from 0 gives -1, which this lifts to 0.
            page = Math.max(page, 0);
            List<VODMovie> movies;
            if (isLocalKind(context, kind)) {
                QueryBuilder<VODMovie> query = keptMovies(isFavKind(context, kind));
                int total = (int) query.count();
                kind.setTotalMovieNum(total);
                // Pages round up: 23 kept movies in pages of 10 give 3 pages, and a page past them
                // is clamped to the last, here 2.
                kind.setUiPageTotalNum((total + size - 1) / size);
                page = Math.min(page, Math.max(kind.getUiPageTotalNum() - 1, 0));
                // The database pages with offset and limit and never touches the server cache;
                // page 2 reads rows 20 to 29.
                movies = query.offset(page * size).limit(size).list();
            } else {
                int cacheSize = size * 10;
                // The screen page is mapped to a server page: with size 10, page 23 starts at item
                // 230, which lies in server page 230/100+1 = 3.
                int cachePage = page * size / cacheSize + 1;
                // fresh comes from the page index the caller left, read before any change to the
                // kind.
                boolean fresh = kind.getUiPageIndex() < 0;
                // The server is asked again when the kind is fresh or reloaded, nothing is held,
                // another kind object is held or the page lies in another server page; moving
                // within one server page reuses vodList.
                if (fresh || reloadCurrent || loader.vodList == null || loader.vodKind != kind || loader.vodPage != cachePage) {
                    // The requested server page is stored on the kind before the parse; the branch
                    // below reads it back, with uiPageIndex, after the parse.
                    kind.setCachePageIndex(cachePage);
                    MovieListParser parser = new MovieListParser();
                    parser.parseMovies(context, request(path(cachePage)), kind, fresh);
                    // When the parser reports usingCachedPage, the kind's page and server page are
                    // read back from the kind and that server page is requested again, with fresh
                    // false.
                    if (parser.usingCachedPage) {
                        // the list became shorter than this page: its last page instead
                        page = Math.max(kind.getUiPageIndex(), 0);
                        cachePage = kind.getCachePageIndex();
                        parser.parseMovies(context, request(path(cachePage)), kind, false);
                    }
                    // A stop during the requests leaves the shared cache untouched.
                    if (owner == null) return;
                    loader.vodList = parser.movies;
                    // A failed parse stores a null list and a null kind, so the next load asks the
                    // server again.
                    loader.vodKind = parser.movies == null ? null : kind;
                    loader.vodPage = cachePage;
                }
                List<VODMovie> held = loader.vodList == null ? new ArrayList<VODMovie>() : loader.vodList;
                // The screen page's offset inside the held server page, clamped into the list:
                // page 23 in server page 3 gives 230-200 = 30, the slice 30 to 39; for kind -1,
                // page 12 gives 96-80 = 16. A short list gives a shorter or empty slice rather
                // than an error.
                int from = Math.min(Math.max(page * size - (cachePage - 1) * cacheSize, 0), held.size());
                movies = held.subList(from, Math.min(from + size, held.size()));
            }
            if (owner == null) return;
            // Written only after the owner check, so a stopped load leaves the kind's page index
            // as it was.
            kind.setUiPageIndex(page);
            Bundle data = new Bundle();
            // The slice is copied because subList is a view over vodList, which a later load
            // replaces.
            data.putParcelableArrayList(context.getString(R.string.load_datas), new ArrayList<>(movies));
            data.putString(context.getString(R.string.kind_info_key),
                    context.getString(R.string.kind_info_fmt, kind.getName(), kind.getTotalMovieNum()));
            data.putString(context.getString(R.string.page_info_key),
                    (page + 1) + "/" + Math.max(kind.getUiPageTotalNum(), 1));
            Utils.sendMsg(handler, data, MSG_MOVIES);
        }
    }

    /**
     * Loads the movie's detail and play addresses into the database (the addresses keep the
     * progress of the ones they replace), takes the movie's favourite mark and last episode from
     * its row, and tells the handler (message 7).
     */
    public static class InfoLoadTask implements Runnable {
        public DataLoader owner;
        public Context context;
        public VODMovie movie;
        public Handler handler;

        public InfoLoadTask(DataLoader owner, Context context, VODMovie movie, Handler handler) {
            this.owner = owner;
            this.context = context;
            this.movie = movie;
            this.handler = handler;
        }

        public void stop() {
            owner = null;
        }

        @Override
        public void run() {
            String reply = request("/detail/" + movie.getMid() + ".json");
            if (owner == null) return;
            DaoSession session = session();
            // The old address rows are read before parsing, so they can be told apart from the
            // rows the parse adds for the same mid.
            List<VODMovieUrl> old = movieUrls(movie.getMid());
            // Only one movie's detail is held: the whole detail table is cleared for each movie.
            session.getVODMovieDetailDao().deleteAll();
            new MovieDetailParser().parseMovieDetail(context, movie, reply);
            // A detail row after parsing counts as success; otherwise the old addresses, with
            // their progress, are kept.
            if (session.getVODMovieDetailDao().count() > 0) {
                session.getVODMovieUrlDao().deleteInTx(old);
                List<VODMovieUrl> urls = movieUrls(movie.getMid());
                for (VODMovieUrl url : urls) {
                    for (VODMovieUrl o : old) {
                        // Progress is matched by urlIndex, so episode 3 keeps its position even
                        // when its address changed.
                        if (o.getUrlIndex() == url.getUrlIndex()) {
                            url.setPlayProgress(o.getPlayProgress());
                            url.setPlayTotalProgress(o.getPlayTotalProgress());
                        }
                    }
                }
                session.getVODMovieUrlDao().updateInTx(urls);
            }
            VODMovie row = findMovie(movie.getMid());
            if (row != null) {
                movie.setIsFav(row.getIsFav());
                // A play position already on the object wins; the row's is used only when the
                // object's is below 0.
                if (movie.getPlayPos() < 0) movie.setPlayPos(row.getPlayPos());
            }
            // Message 7 carries no data; the results are in the database and on the movie object.
            if (owner != null) Utils.sendMsg(handler, MSG_DETAIL);
        }
    }

    /**
     * Sends the play address of the movie's episode playPos (the first when none was played; the
     * Bundle's load_datas, message 8) and keeps the movie in the history with that episode.
     */
    public static class DetailLoadTask implements Runnable {
        public DataLoader owner;
        public Context context;
        public VODMovie movie;
        public VODMovieDetail detail;
        public Handler handler;

        public DetailLoadTask(DataLoader owner, Context context, VODMovie movie, VODMovieDetail detail, Handler handler) {
            this.owner = owner;
            this.context = context;
            this.movie = movie;
            this.detail = detail;
            this.handler = handler;
        }

        public void stop() {
            owner = null;
        }

        @Override
        public void run() {
            if (owner == null) return;
            int pos = movie.getPlayPos();
            // The episode falls back to 0 when none was played or, with a detail, when playPos is
            // past its address count; playPos 12 with 10 addresses plays episode 0.
            if (pos < 0 || (detail != null && pos >= detail.getPlayUrlNum())) pos = 0;
            movie.setPlayPos(pos);
            // unique() gives null when no address has this index, and that null is what goes into
            // the Bundle.
            VODMovieUrl url = session().getVODMovieUrlDao().queryBuilder()
                    .where(VODMovieUrlDao.Properties.Mid.eq(movie.getMid()), VODMovieUrlDao.Properties.UrlIndex.eq(pos))
                    .unique();
            // Setting a playPos of 0 or more puts the movie into the history that keptMovies
            // reads.
            VODMovie row = storedMovie(movie);
            row.setPlayPos(pos);
            session().getVODMovieDao().update(row);
            Bundle data = new Bundle();
            data.putParcelable(context.getString(R.string.load_datas), url);
            if (owner != null) Utils.sendMsg(handler, data, MSG_PLAY_URL);
        }
    }

    /** Sends the service's download speed ("12KB/s", message 10) while its check runs, until stopped. */
    public static class SpeedTask implements Runnable, OnSpeedListener {
        public DataLoader owner;
        public Handler handler;

        public SpeedTask(DataLoader owner, Handler handler) {
            this.owner = owner;
            this.handler = handler;
        }

        public void stop() {
            // Unregistering comes before stopping the check; clearing owner first also stops any
            // onSpeed call already under way from sending.
            owner = null;
            AppService.getInstance().delSpeedListener(this);
            AppService.getInstance().stopSpeedCheck();
        }

        @Override
        public void run() {
            if (owner == null) return;
            // run only registers and starts the check; the speeds arrive later through onSpeed.
            AppService.getInstance().addSpeedListener(this);
            AppService.getInstance().startSpeedCheck();
        }

        @Override
        public void onSpeed(String speed) {
            // Messages stop once owner is null, even if the service still calls back.
            if (owner != null) Utils.sendMsg(handler, speed, MSG_SPEED);
        }
    }
}
