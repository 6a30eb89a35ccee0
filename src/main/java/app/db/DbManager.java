/*
 * Opens vod.db at version 1 and builds the greenDAO session over its writable connection as soon
 * as it is constructed.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.models.vod.datas.DaoSession;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * The VOD database, opened through Android's SQLite, and its greenDAO session.
 */
public class DbManager extends SQLiteOpenHelper {
    public static final String DB_NAME = "vod.db";
    public static final int DB_VERSION = 1;

    public DaoSession session;

    public DbManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // getWritableDatabase opens or creates the file on the calling thread, and runs onCreate
        // on first use, so the tables exist before the session is built.
        session = new DaoSession(new StandardDatabase(getWritableDatabase()));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a new database; false means the create statements have no IF NOT EXISTS,
        // which suits an empty file.
        DaoSession.createAllTables(new StandardDatabase(db), false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
