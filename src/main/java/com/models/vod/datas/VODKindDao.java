/*
 * Maps VODKind to and from the VODKIND table for greenDAO's AbstractDao. bindValues writes the
 * eleven fields into an insert or update statement, readEntity reads them back from a cursor row
 * at an offset, and the key methods let the base class track rows by _id. Property ordinals, the
 * column order in createTable, the bind indexes and the cursor offsets must all agree; adding a
 * field means changing all four together.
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
 * DAO for table "VODKIND", as greenDAO's generator makes it.
 */
public class VODKindDao extends AbstractDao<VODKind, Long> {

    public static final String TABLENAME = "VODKIND";

    /**
     * Properties of entity VODKind.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 10 follow the column order of createTable and the offsets in
         * readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Pid = new Property(1, int.class, "pid", false, "PID");
        public final static Property Kid = new Property(2, int.class, "kid", false, "KID");
        public final static Property Sort = new Property(3, int.class, "sort", false, "SORT");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property UiPageIndex = new Property(5, int.class, "uiPageIndex", false, "UI_PAGE_INDEX");
        public final static Property UiPageTotalNum = new Property(6, int.class, "uiPageTotalNum", false, "UI_PAGE_TOTAL_NUM");
        public final static Property CachePageIndex = new Property(7, int.class, "cachePageIndex", false, "CACHE_PAGE_INDEX");
        public final static Property CachePageMod = new Property(8, int.class, "cachePageMod", false, "CACHE_PAGE_MOD");
        public final static Property CachePageTotalNum = new Property(9, int.class, "cachePageTotalNum", false, "CACHE_PAGE_TOTAL_NUM");
        public final static Property TotalMovieNum = new Property(10, int.class, "totalMovieNum", false, "TOTAL_MOVIE_NUM");
    }

    public VODKindDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when VODKIND exists already.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every int field maps to an INTEGER NOT NULL column, since a Java int cannot be null;
        // only _id and NAME may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"VODKIND\" (" + // 0: id
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"PID\" INTEGER NOT NULL ," +
                "\"KID\" INTEGER NOT NULL ," +
                "\"SORT\" INTEGER NOT NULL ," +
                "\"NAME\" TEXT ," +
                "\"UI_PAGE_INDEX\" INTEGER NOT NULL ," +
                "\"UI_PAGE_TOTAL_NUM\" INTEGER NOT NULL ," +
                "\"CACHE_PAGE_INDEX\" INTEGER NOT NULL ," +
                "\"CACHE_PAGE_MOD\" INTEGER NOT NULL ," +
                "\"CACHE_PAGE_TOTAL_NUM\" INTEGER NOT NULL ," +
                "\"TOTAL_MOVIE_NUM\" INTEGER NOT NULL);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODKind entity) {
        // The statement is reused, so clearing stops a null id or name from keeping the value
        // bound for the entity before.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The ints are always bound, widened to long; a filter row with pid -4 is stored as -4.
        stmt.bindLong(2, entity.getPid());
        stmt.bindLong(3, entity.getKid());
        stmt.bindLong(4, entity.getSort());

        String name = entity.getName();
        // A null name stays unbound and is stored as NULL.
        if (name != null) {
            stmt.bindString(5, name);
        }
        stmt.bindLong(6, entity.getUiPageIndex());
        stmt.bindLong(7, entity.getUiPageTotalNum());
        stmt.bindLong(8, entity.getCachePageIndex());
        stmt.bindLong(9, entity.getCachePageMod());
        stmt.bindLong(10, entity.getCachePageTotalNum());
        stmt.bindLong(11, entity.getTotalMovieNum());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODKind entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 of this entity's part of the row holds the key; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VODKind readEntity(Cursor cursor, int offset) {
        VODKind entity = new VODKind();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VODKind entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // These columns are NOT NULL, so the int reads need no null check, unlike id and name.
        entity.setPid(cursor.getInt(offset + 1));
        entity.setKid(cursor.getInt(offset + 2));
        entity.setSort(cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUiPageIndex(cursor.getInt(offset + 5));
        entity.setUiPageTotalNum(cursor.getInt(offset + 6));
        entity.setCachePageIndex(cursor.getInt(offset + 7));
        entity.setCachePageMod(cursor.getInt(offset + 8));
        entity.setCachePageTotalNum(cursor.getInt(offset + 9));
        entity.setTotalMovieNum(cursor.getInt(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(VODKind entity, long rowId) {
        // Copying the rowId into the entity lets later update and delete calls find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VODKind entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VODKind entity) {
        // The base class's save() uses this to choose between update, if an id is set, and insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls on this table.
        return true;
    }
}
