/*
 * Process-wide singleton that holds the greenDAO session of the VOD database. It is opened lazily
 * on the first getInstance, used by the loaders for queries and updates, cleared with flush and
 * closed with release.
 */
package app.vod.data;

import com.models.vod.datas.SrcName2Oth;
import com.models.vod.datas.SrcName2OthDao;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovieUrl;
import com.utils.AppMain;

import org.greenrobot.greendao.query.Query;

import app.db.DbManager;

/**
 * The one holder of the VOD database.
 */
public class DataCenter {
    public static DataCenter instance;

    public DbManager dbManager;

    public static synchronized DataCenter getInstance() {
        if (instance == null) {
            instance = new DataCenter();
            // The DbManager is created only on the first call; every later caller shares this one
            // session.
            instance.dbManager = new DbManager(AppMain.ctx());
        }
        return instance;
    }

    /** The translation row of a name: set its name with setParameter(0, name), then unique(). */
    public Query<SrcName2Oth> queryFilters(String name) {
        // The query is built once with its parameter; the caller rebinds the name before each
        // unique() call instead of building a new query.
        return dbManager.session.getSrcName2OthDao().queryBuilder()
                .where(SrcName2OthDao.Properties.SrcName.eq(name)).build();
    }

    /** Saves the kind's paging; a kind that is not stored (the filter's, a search's) has none to save. */
    public void updateKind(VODKind kind) {
        // Only rows that carry an id are written; a kind object that was never inserted is left
        // alone.
        if (kind.getId() != null) {
            dbManager.session.getVODKindDao().update(kind);
        }
    }

    /** Saves the play progress of the address. */
    public void updateMovieUrl(VODMovieUrl url) {
        if (url.getId() != null) {
            dbManager.session.getVODMovieUrlDao().update(url);
        }
    }

    public void flush() {
        // Clearing the session's identity scope makes later queries read rows from the database
        // instead of returning entities already cached.
        dbManager.session.clear();
    }

    public void release() {
        // After release, the next getInstance opens a new DbManager.
        if (instance != null) {
            instance.dbManager.close();
            instance = null;
        }
    }
}
