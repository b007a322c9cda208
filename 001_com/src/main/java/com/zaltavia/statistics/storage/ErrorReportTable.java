/*
 * Stores error reports keyed by short_hash_code, folding a repeated report into its existing row
 * by raising the repeat column instead of adding another row. The policy comes from
 * InsertPolicy.getThresholdPriority. On the delete-oldest path, this class removes a row and then
 * updates the row with the matching hash rather than inserting.
 */
package com.zaltavia.statistics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltavia.statistics.storage2.InsertPolicy;
import com.zaltavia.statistics.util.CursorUtils;

public class ErrorReportTable extends BaseTable {

	protected ErrorReportTable(SQLiteDatabase db) {
		super("error_report", db);
	}

	@Override
	protected long insertDeletingOldest(String nullColumnHack,
			ContentValues values) {
		try {
			db.beginTransaction();
			deleteOldest();
			updateByHashCode(values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Returns 0 whatever the update changed.
		return 0;
	}

	/**
	 * Returns the number of rows updateWhere changed, not a row id.
	 */
	protected long updateByHashCode(ContentValues values) {
		String shortHashCode = values.getAsString("short_hash_code");
		String whereClause = "short_hash_code = ?";
		String[] whereArgs = { shortHashCode };
		return updateWhere(values, whereClause, whereArgs);
	}

	@Override
	protected int getInsertPolicy(Context context, long count) {
		return InsertPolicy.getThresholdPriority(context, count);
	}

	@Override
	protected long insert(String nullColumnHack, ContentValues values) {
		String shortHashCode = values.getAsString("short_hash_code");
		String whereClause = "short_hash_code = ?";
		String[] whereArgs = { shortHashCode };
		Cursor cursor = null;
		long rowId = -1;
		try {
			cursor = db.query("error_report", null, whereClause, whereArgs, null,
					null, null);
			if (CursorUtils.hasFirstRow(cursor)) {
				// For example, a stored repeat of 2 becomes 3. values is cleared, so only repeat
				// and short_hash_code are written and the row's other columns stay as they were.
				// This path returns a changed-row count and leaves the cached count unchanged.
				int repeat = cursor.getInt(cursor.getColumnIndex("repeat"));
				repeat++;
				values.clear();
				values.put("repeat", repeat);
				values.put("short_hash_code", shortHashCode);
				rowId = updateWhere(values, whereClause, whereArgs);
			} else {
				// A hash not seen before goes through the counted insertChecked path.
				rowId = insertChecked(nullColumnHack, values);
			}
		} finally {
			CursorUtils.closeCursor(cursor);
		}
		return rowId;
	}
}
