/*
 * Stores sessions, each added through the counted insertChecked. deleteUpTo is overridden so that
 * when maxId is the newest row, that row is kept and only marked with has_uploaded = 1, while
 * older rows are deleted. The update and the delete run in one transaction.
 */
package com.zaltavia.statistics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltavia.statistics.storage2.InsertPolicy;
import com.zaltavia.statistics.util.CursorUtils;

public class SessionTable extends BaseTable {

	protected SessionTable(SQLiteDatabase db) {
		super("session", db);
	}

	@Override
	protected int getInsertPolicy(Context context, long count) {
		return InsertPolicy.getPriority(context, count);
	}

	@Override
	protected long insert(String nullColumnHack, ContentValues values) {
		return insertChecked(nullColumnHack, values);
	}

	@Override
	protected boolean deleteUpTo(long maxId) {
		// Unlike the base method, a non-positive id returns true.
		if (maxId <= 0) {
			return true;
		}

		try {
			db.beginTransaction();
			long lastUploadedId = CursorUtils.getLastId(db, "session");
			String whereClause = "_id <= ?";
			String[] whereArgs = { String.valueOf(maxId) };
			// 最新一条会话只标记为已上传，不删除
			if (lastUploadedId == maxId) {
				ContentValues values = new ContentValues();
				values.put("has_uploaded", 1);
				String newWhereClause = "_id = ?";
				db.update("session", values, newWhereClause, whereArgs);
				// For example, with rows 1 to 5 and maxId 5, row 5 is marked and rows 1 to 4 are
				// deleted; with maxId 3, rows 1 to 3 are deleted.
				whereClause = "_id < ?";
			}
			// Calls db.delete directly, so the cached count and the listener are not updated here.
			db.delete("session", whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}
}
