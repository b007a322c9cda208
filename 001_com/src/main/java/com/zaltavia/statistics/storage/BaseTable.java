/*
 * Wraps one SQLite table, named at construction, and keeps an in-memory row count for it. The
 * count is first taken with a count query and is then moved by the counting insert and delete
 * helpers, each of which tells an optional RecordListener the new value. Subclasses supply the
 * plain insert and the policy choice, and insertWithPolicy sends each new row down one of the
 * insert paths. queryLatest and queryAll return open cursors that the caller must close.
 */
package com.zaltavia.statistics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltavia.statistics.callback.RecordListener;
import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.LogUtils;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseTable {
	private String tableName;
	/**
	 * The -1 here is replaced in the constructor by the counted rows.
	 */
	private AtomicInteger recordCount = new AtomicInteger(-1);
	protected SQLiteDatabase db;

	private RecordListener listener;

	protected BaseTable(String tableName, SQLiteDatabase db) {
		this.tableName = tableName;
		this.db = db;

		// countRecords queries the table during construction, so the table must already exist. If
		// the query fails, the count starts at 0.
		recordCount = new AtomicInteger(countRecords());
		LogUtils.debug(this.tableName, "record num = " + recordCount.get());
	}

	/**
	 * Returns 0 when the query throws or yields no row; the exception is printed and swallowed.
	 */
	private int countRecords() {
		int recordCount = 0;
		Cursor cursor = null;
		try {
			String sql = "select count(*) from " + tableName;
			cursor = db.rawQuery(sql, null);
			if (CursorUtils.hasFirstRow(cursor)) {
				recordCount = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtils.closeCursor(cursor);
		}
		return recordCount;
	}

	/**
	 * getInsertPolicy maps the cached count to a policy. 2 uses the subclass insert, 1 a checked insert,
	 * 3 deletes the oldest row first, and 4 calls insertDefault. Any other value inserts nothing
	 * and returns -1.
	 */
	protected long insertWithPolicy(Context context, String nullColumnHack,
			ContentValues values) {

		long rowId = -1;
		// The policy is chosen from the cached count rather than from a fresh count query.
		int policy = getInsertPolicy(context, getCount());
		switch (policy) {
		case 2:
			rowId = insert(nullColumnHack, values);
			break;
		case 1:
			rowId = insertChecked(nullColumnHack, values);
			break;
		case 3:
			rowId = insertDeletingOldest(nullColumnHack, values);
			break;
		case 4:
			rowId = insertDefault(values);
			break;
		}

		return rowId;
	}

	protected long insertDefault(ContentValues values) {
		return -1;
	}

	protected long insertDeletingOldest(String nullColumnHack,
			ContentValues values) {
		long rowId = -1;
		try {
			// The delete and the insert share one transaction. setTransactionSuccessful is reached
			// even when insert returns -1, so the delete is still committed in that case.
			db.beginTransaction();
			deleteOldest();
			rowId = db.insert(tableName, nullColumnHack, values);
			if (rowId <= 0) {
				LogUtils.debug(tableName, "deleteOldestWhenInsert insert failed ");
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return rowId;
	}

	protected void deleteOldest() {
		// With no ORDER BY, this removes whichever row the query returns first. An empty table
		// deletes nothing.
		String sql = " select _id from " + tableName + " LIMIT 1";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (CursorUtils.hasFirstRow(cursor)) {
				String id = CursorUtils.getString(cursor, "_id");
				String whereClause = "_id = ?";
				String[] whereArgs = { id };
				int rowCount = db.delete(tableName, whereClause, whereArgs);
				if (rowCount <= 0) {
					LogUtils.debug(tableName, "deleteOldest delete failed ");
				}
			}
		} finally {
			CursorUtils.closeCursor(cursor);
		}
	}

	protected abstract long insert(String nullColumnHack, ContentValues values);

	/**
	 * insertOrThrow throws instead of returning -1, and any Throwable is caught, leaving -1. The
	 * count rises only when a row id comes back.
	 */
	protected long insertChecked(String nullColumnHack, ContentValues values) {
		long rowId = -1;
		try {
			rowId = db.insertOrThrow(tableName, nullColumnHack, values);
			if (rowId != -1) {
				increaseCount(1);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return rowId;
	}

	protected int deleteWhere(String whereClause, String[] whereArgs) {
		// The count falls by the rows actually removed; for example, deleting 3 rows from a count
		// of 10 leaves 7, and then the listener is told.
		int rowCount = db.delete(tableName, whereClause, whereArgs);
		decreaseCount(rowCount);
		return rowCount;
	}

	protected int updateWhere(ContentValues values, String whereClause,
			String[] whereArgs) {
		return db.update(tableName, values, whereClause, whereArgs);
	}

	/**
	 * The listener receives the count after the change, not the delta.
	 */
	protected void increaseCount(int c) {
		recordCount.getAndAdd(c);
		notifyIncrease();
	}

	private void decreaseCount(int c) {
		recordCount.getAndAdd(-c);
		notifyDecrease();
	}

	protected int getCount() {
		return recordCount.get();
	}

	protected abstract int getInsertPolicy(Context context, long count);

	protected Cursor queryLatest() {
		// The highest _id is taken as the newest row.
		String sql = " SELECT * FROM " + tableName + "  ORDER BY " + "_id"
				+ " DESC LIMIT 1";
		return db.rawQuery(sql, null);

	}

	protected boolean deleteUpTo(long id) {
		// Ids of 0 or less are rejected without touching the database. Otherwise every row up to
		// and including the id is removed; for example, id 5 removes _id 1 to 5. Returns false
		// only when the delete throws.
		if (id <= 0) {
			return false;
		}
		try {
			String whereClause = "_id <= ?";
			String[] whereArgs = { String.valueOf(id) };
			deleteWhere(whereClause, whereArgs);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	protected void setListener(RecordListener listener) {
		this.listener = listener;
	}

	private void notifyIncrease() {
		if (listener != null) {
			listener.onIncrease(recordCount.get());
		}
	}

	private void notifyDecrease() {
		if (listener != null) {
			listener.onDecrease(recordCount.get());
		}
	}

	public void updateLatest(ContentValues values) {
		// 根据最后一条记录在sqlite中的ID来更新它
		long lastId = CursorUtils.getLastId(db, tableName);
		String whereClause = "_id = ?";
		String[] whereArgs = { String.valueOf(lastId) };
		db.update(tableName, values, whereClause, whereArgs);
	}

	public Cursor queryAll() {
		String sql = "select *  from " + tableName;
		return db.rawQuery(sql, null);
	}

	public void clearAll() {
		// The rows are recounted by query instead of being set to 0, so the cached value reflects
		// what the table really holds afterwards.
		db.execSQL("delete from " + tableName);
		recordCount.set(countRecords());
		LogUtils.debug(tableName,
				"deleteAllRecord now count = " + recordCount.get());
	}

}
