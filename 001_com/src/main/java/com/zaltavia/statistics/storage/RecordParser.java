package com.zaltavia.statistics.storage;

import android.database.Cursor;

import com.zaltavia.statistics.event2.Record;

/**
 * Reads the record at the cursor's current row.
 */
public interface RecordParser {

    Record parse(Cursor cursor);
}
