/*
 * Builds one DAO for each of the five entity tables over a single Database and registers each DAO
 * under its entity class, so the session's generic calls reach the right table. Every DAO gets a
 * session-wide identity scope, which means that while this session lives, loading the same key
 * twice gives back the same object. createAllTables is static and must run on the Database before
 * the DAOs read or write it. clear empties every DAO's identity scope. The getters always return
 * the instances built in the constructor.
 */
package com.models.vod.datas;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The DAOs of the VOD database, with an identity scope per session, as greenDAO's generator makes
 * it.
 */
public class DaoSession extends AbstractDaoSession {

    private final VODKindDao vODKindDao;
    private final VODMovieDao vODMovieDao;
    private final VODMovieDetailDao vODMovieDetailDao;
    private final VODMovieUrlDao vODMovieUrlDao;
    private final SrcName2OthDao srcName2OthDao;

    /**
     * All DAOs share the one Database, so a transaction opened on it covers writes through any of
     * them.
     */
    public DaoSession(Database db) {
        super(db);
        vODKindDao = new VODKindDao(config(db, VODKindDao.class), this);
        vODMovieDao = new VODMovieDao(config(db, VODMovieDao.class), this);
        vODMovieDetailDao = new VODMovieDetailDao(config(db, VODMovieDetailDao.class), this);
        vODMovieUrlDao = new VODMovieUrlDao(config(db, VODMovieUrlDao.class), this);
        srcName2OthDao = new SrcName2OthDao(config(db, SrcName2OthDao.class), this);
        // Registering maps each entity class to its DAO, so the base session's insert, update or
        // load of a VODKind goes through vODKindDao.
        registerDao(VODKind.class, vODKindDao);
        registerDao(VODMovie.class, vODMovieDao);
        registerDao(VODMovieDetail.class, vODMovieDetailDao);
        registerDao(VODMovieUrl.class, vODMovieUrlDao);
        registerDao(SrcName2Oth.class, srcName2OthDao);
    }

    /**
     * A Session identity scope caches entities by key, so an edit to a loaded entity is seen by
     * every holder until clear() detaches it.
     */
    static DaoConfig config(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        config.initIdentityScope(IdentityScopeType.Session);
        return config;
    }

    /** Creates the tables that are missing. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // The order of creation does not matter, because no table declares a reference to another.
        VODKindDao.createTable(db, ifNotExists);
        VODMovieDao.createTable(db, ifNotExists);
        VODMovieDetailDao.createTable(db, ifNotExists);
        VODMovieUrlDao.createTable(db, ifNotExists);
        SrcName2OthDao.createTable(db, ifNotExists);
    }

    /** Forgets the entities that the DAOs hold, so that the next queries read the rows again. */
    public void clear() {
        for (AbstractDao<?, ?> dao : getAllDaos()) {
            dao.detachAll();
        }
    }

    public VODKindDao getVODKindDao() {
        return vODKindDao;
    }

    public VODMovieDao getVODMovieDao() {
        return vODMovieDao;
    }

    public VODMovieDetailDao getVODMovieDetailDao() {
        return vODMovieDetailDao;
    }

    public VODMovieUrlDao getVODMovieUrlDao() {
        return vODMovieUrlDao;
    }

    public SrcName2OthDao getSrcName2OthDao() {
        return srcName2OthDao;
    }
}
