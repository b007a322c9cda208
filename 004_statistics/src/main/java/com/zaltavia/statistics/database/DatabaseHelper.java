/*
 * Defines the SQLite schema for the statistics store: onCreate builds four tables (session,
 * activity, app_event, error_report), and onUpgrade drops them and builds them again.
 * SQLiteOpenHelper calls these when the database is first opened, or when the requested version
 * differs from the stored one.
 */
package com.zaltavia.statistics.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DatabaseHelper是SQLiteOpenHelper的子类，DatabaseHelper用于创建SQLiteOpenHelper接口类
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * 调用父构造方法
     *
     * @param context context
     * @param name name
     * @param factory factory
     * @param version version
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        // Passing a name gives a file-backed database. The file is not opened until
        // getReadableDatabase or getWritableDatabase is first called, and that is when onCreate or
        // onUpgrade runs.
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table gets an autoincrement _id primary key, and the provider builds its single-row
        // Uris on that column. Declared types such as LONG fall under SQLite's NUMERIC affinity,
        // which still stores whole-number timestamps as integers.
        String sqlString = "CREATE TABLE IF NOT EXISTS session ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "session_id TEXT NOT NULL,"
                + "start_time LONG,"
                + "duration INTEGER,"
                + "is_launch INTEGER,"
                + "interval LONG,"
                + "is_connected INTEGER"
                + ");";
        db.execSQL(sqlString);

        sqlString = "CREATE TABLE IF NOT EXISTS activity ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT NOT NULL,"
                + "start_time LONG,"
                + "duration INTEGER,"
                + "session_id TEXT NOT NULL,"
                + "refer TEXT NOT NULL,"
                + "realtime LONG"
                + ");";
        db.execSQL(sqlString);

        sqlString = "CREATE TABLE IF NOT EXISTS app_event ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "event_id TEXT NOT NULL,"
                + "event_label TEXT NOT NULL,"
                + "session_id TEXT NOT NULL,"
                + "occur_time LONG,"
                + "para_map TEXT NOT NULL"
                + ");";
        db.execSQL(sqlString);

        sqlString = "CREATE TABLE IF NOT EXISTS error_report ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "error_time LONG,"
                + "message TEXT NOT NULL,"
                + "repeat INTERGER,"
                + "short_hash_code TEXT NOT NULL"
                + ");";
        db.execSQL(sqlString);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 删除所有表后重新创建
        db.execSQL("DROP TABLE IF EXISTS session");
        db.execSQL("DROP TABLE IF EXISTS activity");
        db.execSQL("DROP TABLE IF EXISTS app_event");
        db.execSQL("DROP TABLE IF EXISTS error_report");
        // The IF NOT EXISTS clauses let onCreate be reused here. Every stored row is lost,
        // whatever oldVersion and newVersion are.
        onCreate(db);
    }
}
