/*
 * Builds a new table object on each call, and every table shares the given database.
 */
package com.zaltavia.statistics.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * One table per record type of TableIds.
 */
public class TableFactory {

    public static BaseTable create(int type, SQLiteDatabase db) {
        switch (type) {
            case 0:
                return new SessionTable(db);
            case 1:
                return new ActivityTable(db);
            case 2:
                return new AppEventTable(db);
            // The default handles type 3 and any unknown value, so both become an
            // ErrorReportTable.
            default:
                return new ErrorReportTable(db);
        }
    }
}
