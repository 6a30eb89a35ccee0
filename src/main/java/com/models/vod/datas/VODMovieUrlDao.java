/*
 * Maps VODMovieUrl to one SQLite table through greenDAO's AbstractDao. createTable builds the
 * schema, bindValues turns an entity into statement parameters for insert and update, and
 * readEntity turns a cursor row back into an entity. The column order is shared by the Properties
 * ordinals, the CREATE TABLE text, the 1-based bind indexes and the 0-based cursor offsets, so all
 * four must change together. Rows are keyed by the nullable Long id, which SQLite fills on insert.
 */
package com.models.vod.datas;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VODMOVIE_URL", as greenDAO's generator makes it.
 */
public class VODMovieUrlDao extends AbstractDao<VODMovieUrl, Long> {

    public static final String TABLENAME = "VODMOVIE_URL";

    /**
     * Properties of entity VODMovieUrl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's ordinal is its column position in the table and in the cursor that
         * readEntity reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property UrlIndex = new Property(2, int.class, "urlIndex", false, "URL_INDEX");
        public final static Property Kid = new Property(3, int.class, "kid", false, "KID");
        public final static Property Pid = new Property(4, int.class, "pid", false, "PID");
        public final static Property Mid = new Property(5, int.class, "mid", false, "MID");
        public final static Property PlayProgress = new Property(6, int.class, "playProgress", false, "PLAY_PROGRESS");
        public final static Property PlayTotalProgress = new Property(7, int.class, "playTotalProgress", false, "PLAY_TOTAL_PROGRESS");
    }

    public VODMovieUrlDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table; with false it fails if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring _id as INTEGER PRIMARY KEY makes it the SQLite row id, so an insert with no id
        // bound gets the next one; URL is the only data column allowed to be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"VODMOVIE_URL\" (" + // 0: id
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"URL\" TEXT ," +
                "\"URL_INDEX\" INTEGER NOT NULL ," +
                "\"KID\" INTEGER NOT NULL ," +
                "\"PID\" INTEGER NOT NULL ," +
                "\"MID\" INTEGER NOT NULL ," +
                "\"PLAY_PROGRESS\" INTEGER NOT NULL ," +
                "\"PLAY_TOTAL_PROGRESS\" INTEGER NOT NULL);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODMovieUrl entity) {
        // Bindings are cleared first, so a reused statement cannot keep the previous entity's id
        // or url where this entity has null.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
        // Bind positions are 1-based and equal the Property ordinal plus one.
        stmt.bindLong(3, entity.getUrlIndex());
        stmt.bindLong(4, entity.getKid());
        stmt.bindLong(5, entity.getPid());
        stmt.bindLong(6, entity.getMid());
        stmt.bindLong(7, entity.getPlayProgress());
        stmt.bindLong(8, entity.getPlayTotalProgress());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODMovieUrl entity) {
        // Wraps the Android statement so that both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 is _id, and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VODMovieUrl readEntity(Cursor cursor, int offset) {
        VODMovieUrl entity = new VODMovieUrl();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VODMovieUrl entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // The integer columns are NOT NULL, so they are read without an isNull check.
        entity.setUrlIndex(cursor.getInt(offset + 2));
        entity.setKid(cursor.getInt(offset + 3));
        entity.setPid(cursor.getInt(offset + 4));
        entity.setMid(cursor.getInt(offset + 5));
        entity.setPlayProgress(cursor.getInt(offset + 6));
        entity.setPlayTotalProgress(cursor.getInt(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(VODMovieUrl entity, long rowId) {
        // Writes the new row id back into the entity, so a later update or delete finds the same
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VODMovieUrl entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VODMovieUrl entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
