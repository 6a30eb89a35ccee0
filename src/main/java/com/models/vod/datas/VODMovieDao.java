/*
 * Maps VODMovie to and from the VODMOVIE table for greenDAO's AbstractDao. createTable also builds
 * a unique index on MID, so the database enforces one row per movie id. bindValues writes the
 * fields into an insert or update statement, readEntity reads them back from a cursor row at an
 * offset, and the key methods let the base class track rows by _id. Property ordinals,
 * createTable's column order, bind indexes and cursor offsets must agree.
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
 * DAO for table "VODMOVIE", as greenDAO's generator makes it.
 */
public class VODMovieDao extends AbstractDao<VODMovie, Long> {

    public static final String TABLENAME = "VODMOVIE";

    /**
     * Properties of entity VODMovie.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 7 are the column places in a row; bind indexes are one higher because
         * statement parameters count from 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, int.class, "mid", false, "MID");
        public final static Property Kid = new Property(2, int.class, "kid", false, "KID");
        public final static Property Pid = new Property(3, int.class, "pid", false, "PID");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Img = new Property(5, String.class, "img", false, "IMG");
        public final static Property PlayPos = new Property(6, int.class, "playPos", false, "PLAY_POS");
        public final static Property IsFav = new Property(7, boolean.class, "isFav", false, "IS_FAV");
    }

    public VODMovieDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the table and IDX_VODMOVIE_MID are both skipped when they exist
        // already.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The unique index on MID makes a plain insert of a second row with the same mid fail with
        // a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"VODMOVIE\" (" + // 0: id
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"MID\" INTEGER NOT NULL ," +
                "\"KID\" INTEGER NOT NULL ," +
                "\"PID\" INTEGER NOT NULL ," +
                "\"TITLE\" TEXT ," +
                "\"IMG\" TEXT ," +
                "\"PLAY_POS\" INTEGER NOT NULL ," +
                "\"IS_FAV\" INTEGER NOT NULL);");
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_VODMOVIE_MID ON \"VODMOVIE\"" +
                " (\"MID\" ASC);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODMovie entity) {
        // The statement is reused, so clearing stops a null id, title or img from keeping the
        // value bound for the entity before.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMid());
        stmt.bindLong(3, entity.getKid());
        stmt.bindLong(4, entity.getPid());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(6, img);
        }
        stmt.bindLong(7, entity.getPlayPos());
        // SQLite has no boolean type, so isFav is stored as 1 or 0 in an INTEGER column.
        stmt.bindLong(8, entity.getIsFav() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODMovie entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VODMovie readEntity(Cursor cursor, int offset) {
        VODMovie entity = new VODMovie();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VODMovie entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.getInt(offset + 1));
        entity.setKid(cursor.getInt(offset + 2));
        entity.setPid(cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPlayPos(cursor.getInt(offset + 6));
        // Any nonzero stored value reads as true, the reverse of the 1/0 written above.
        entity.setIsFav(cursor.getShort(offset + 7) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(VODMovie entity, long rowId) {
        // Copying the rowId into the entity lets later update and delete calls find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VODMovie entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VODMovie entity) {
        // The base class's save() uses this to choose between update, if an id is set, and insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
