/*
 * Storage table named activity. BaseTable calls its insert policy and then the checked insert.
 */
package com.zaltavia.statistics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltavia.statistics.storage2.InsertPolicy;

public class ActivityTable extends BaseTable {

	protected ActivityTable(SQLiteDatabase db) {
		super("activity", db);
	}

	/**
	 * Nothing is stored while the config disables activity statistics.
	 */
	@Override
	protected int getInsertPolicy(Context context, long count) {
		return InsertPolicy.getPriorityWithFallback(context, count);
	}

	/**
	 * Delegates to BaseTable.insertChecked, as AppEventTable does.
	 */
	@Override
	protected long insert(String nullColumnHack, ContentValues values) {
		return insertChecked(nullColumnHack, values);
	}
}
