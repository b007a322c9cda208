/*
 * Creates the SQLite schema for four statistics tables, whose CREATE statements come from the
 * table classes, and handles version changes. It handles a version change by dropping the tables
 * listed in getTableNames and rerunning onCreate, so stored rows are discarded rather than
 * migrated.
 */
package com.zaltavia.statistics.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltavia.statistics.util.Logger;
import com.zaltavia.statistics.data.table.ActivityTable;
import com.zaltavia.statistics.data.table.AppEventTable;
import com.zaltavia.statistics.data.table.ErrorReportTable;
import com.zaltavia.statistics.data.table.SessionTable;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AppEventTable.getCreateSql());
        db.execSQL(SessionTable.getCreateSql());
        db.execSQL(ErrorReportTable.getCreateSql());
        db.execSQL(ActivityTable.getCreateSql());
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log(TAG, Logger.describe("onUpgrade") + "oldVersion = " + oldVersion + " newVersion = " + newVersion);
        try {
            // Only an upgrade that crosses version 4 drops tables first: 3 to 5 drops them, while
            // 4 to 5 goes straight to onCreate with the existing tables kept.
            if (oldVersion < 4 && newVersion >= 4) {
                deleteAllTables(db);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            deleteAllTables(db);
        }
        onCreate(db);
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log(TAG, Logger.describe("onDowngrade") + "oldVersion = " + oldVersion + " newVersion = " + newVersion);
        // Every downgrade discards all rows and rebuilds the schema from scratch.
        deleteAllTables(db);
        onCreate(db);
    }

    private void deleteAllTables(SQLiteDatabase db) {
        Logger.log(TAG, "delete all tables");
        try {
            String[] tableNames = getTableNames();
            for (String tableName : tableNames) {
                // IF EXISTS lets a missing table pass without error; any exception ends the loop,
                // so later names stay undropped, and is only printed.
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These names drive deleteAllTables, so a table added in onCreate also needs adding here to be
     * dropped.
     */
    public String[] getTableNames() {
        return (new String[]{
                "activity",
                "app_event",
                "error_report",
                "session",
        });
    }
}
