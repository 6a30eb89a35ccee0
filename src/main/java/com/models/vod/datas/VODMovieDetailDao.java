/*
 * Maps VODMovieDetail to and from the VODMOVIE_DETAIL table for greenDAO's AbstractDao. bindValues
 * writes the twelve fields into an insert or update statement, joining pageTitles into one string
 * through the converter. readEntity reads a cursor row at an offset and splits that string back
 * into a list. The key methods let the base class track rows by _id. Property ordinals,
 * createTable's column order, bind indexes and cursor offsets must agree, so a new field has to be
 * added to all four.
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

import java.util.List;

/**
 * DAO for table "VODMOVIE_DETAIL", as greenDAO's generator makes it.
 */
public class VODMovieDetailDao extends AbstractDao<VODMovieDetail, Long> {

    public static final String TABLENAME = "VODMOVIE_DETAIL";

    /**
     * Properties of entity VODMovieDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 11 are the column places in a row; bind indexes are one higher because
         * statement parameters count from 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Area = new Property(2, String.class, "area", false, "AREA");
        public final static Property Language = new Property(3, String.class, "language", false, "LANGUAGE");
        public final static Property Year = new Property(4, String.class, "year", false, "YEAR");
        public final static Property Director = new Property(5, String.class, "director", false, "DIRECTOR");
        public final static Property Actor = new Property(6, String.class, "actor", false, "ACTOR");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property ImgUrl = new Property(8, String.class, "imgUrl", false, "IMG_URL");
        public final static Property Duration = new Property(9, String.class, "duration", false, "DURATION");
        public final static Property PlayUrlNum = new Property(10, int.class, "playUrlNum", false, "PLAY_URL_NUM");
        /**
         * Declared as String because the column holds the joined text, not the list.
         */
        public final static Property PageTitles = new Property(11, String.class, "pageTitles", false, "PAGE_TITLES");
    }

    /**
     * The converter keeps no state, so this one instance serves both binding and reading.
     */
    private final VODMovieDetail.PageTitlesConverter pageTitlesConverter = new VODMovieDetail.PageTitlesConverter();

    public VODMovieDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when VODMOVIE_DETAIL exists already.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only PLAY_URL_NUM is NOT NULL; every other column, _id included, accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"VODMOVIE_DETAIL\" (" + // 0: id
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"TITLE\" TEXT ," +
                "\"AREA\" TEXT ," +
                "\"LANGUAGE\" TEXT ," +
                "\"YEAR\" TEXT ," +
                "\"DIRECTOR\" TEXT ," +
                "\"ACTOR\" TEXT ," +
                "\"CONTENT\" TEXT ," +
                "\"IMG_URL\" TEXT ," +
                "\"DURATION\" TEXT ," +
                "\"PLAY_URL_NUM\" INTEGER NOT NULL ," +
                "\"PAGE_TITLES\" TEXT);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODMovieDetail entity) {
        // The statement is reused, so without clearing, a null field would keep the value bound
        // for the entity before.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // A null text field stays unbound and is stored as NULL; the same holds for each string
        // below.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(3, area);
        }

        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(4, language);
        }

        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(5, year);
        }

        String director = entity.getDirector();
        if (director != null) {
            stmt.bindString(6, director);
        }

        String actor = entity.getActor();
        if (actor != null) {
            stmt.bindString(7, actor);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(9, imgUrl);
        }

        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(10, duration);
        }
        // Always bound, because an int cannot be null.
        stmt.bindLong(11, entity.getPlayUrlNum());

        List<String> pageTitles = entity.getPageTitles();
        // A null list is stored as NULL, while an empty list is stored as "", so the two stay
        // distinct when read back.
        if (pageTitles != null) {
            stmt.bindString(12, pageTitlesConverter.convertToDatabaseValue(pageTitles));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODMovieDetail entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 of this entity's part of the row holds the key; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VODMovieDetail readEntity(Cursor cursor, int offset) {
        VODMovieDetail entity = new VODMovieDetail();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VODMovieDetail entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArea(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLanguage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setYear(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDirector(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setActor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setImgUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDuration(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPlayUrlNum(cursor.getInt(offset + 10));
        // Checking for NULL first keeps the converter from turning a null list into an empty one;
        // a stored "" still becomes an empty list.
        entity.setPageTitles(cursor.isNull(offset + 11) ? null : pageTitlesConverter.convertToEntityProperty(cursor.getString(offset + 11)));
    }

    @Override
    protected final Long updateKeyAfterInsert(VODMovieDetail entity, long rowId) {
        // Copying the rowId into the entity lets later update and delete calls find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VODMovieDetail entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VODMovieDetail entity) {
        // The base class's save() uses this to choose between update, if an id is set, and insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls on this table.
        return true;
    }
}
