/*
 * Maps SrcName2Oth to and from the SRC_NAME2_OTH table for greenDAO's AbstractDao. bindValues
 * fills an insert or update statement by parameter position, readEntity fills an entity from a
 * cursor row that starts at an offset, and the key methods let the base class find rows by _id.
 * Column positions in Properties, createTable, bindValues and readEntity must stay in step.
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
 * DAO for table "SRC_NAME2_OTH", as greenDAO's generator makes it.
 */
public class SrcName2OthDao extends AbstractDao<SrcName2Oth, Long> {

    public static final String TABLENAME = "SRC_NAME2_OTH";

    /**
     * Properties of entity SrcName2Oth.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's place in a row; bind indexes are that number plus one
         * because statement parameters count from 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SrcName = new Property(1, String.class, "srcName", false, "SRC_NAME");
        public final static Property OthName = new Property(2, String.class, "othName", false, "OTH_NAME");
    }

    public SrcName2OthDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists makes SQLite fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SRC_NAME2_OTH\" (" + // 0: id
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"SRC_NAME\" TEXT ," +
                "\"OTH_NAME\" TEXT);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SrcName2Oth entity) {
        // The statement is reused for many entities, so without clearing it, a null field would
        // keep the value bound for the entity before.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id unbound, which is NULL, so SQLite picks a new rowid for the INTEGER
        // PRIMARY KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String srcName = entity.getSrcName();
        if (srcName != null) {
            stmt.bindString(2, srcName);
        }

        String othName = entity.getOthName();
        if (othName != null) {
            stmt.bindString(3, othName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SrcName2Oth entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the base class read this entity from any place in a wider row; its
        // column 0 is the key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SrcName2Oth readEntity(Cursor cursor, int offset) {
        SrcName2Oth entity = new SrcName2Oth();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SrcName2Oth entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSrcName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOthName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(SrcName2Oth entity, long rowId) {
        // Copying the new rowId into the entity lets later update and delete calls find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SrcName2Oth entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(SrcName2Oth entity) {
        // The base class's save() uses this to choose between update, if an id is set, and insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
