/*
 * Storage table named app_event, using the default priority and the checked insert.
 */
package com.zaltavia.statistics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltavia.statistics.storage2.InsertPolicy;

public class AppEventTable extends BaseTable {

	protected AppEventTable(SQLiteDatabase db) {
		super("app_event", db);
	}

	/**
	 * No enable switch is checked here, so the result is 1 or 3 depending on the count alone.
	 */
	@Override
	protected int getInsertPolicy(Context context, long count) {
		return InsertPolicy.getDefaultPriority(context, count);
	}

	@Override
	protected long insert(String nullColumnHack, ContentValues values) {
		return insertChecked(nullColumnHack, values);
	}
}
