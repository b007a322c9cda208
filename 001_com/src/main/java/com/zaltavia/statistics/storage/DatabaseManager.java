/*
 * Implements EventStore on one writable SQLite database, statistics.db at version 5, which is
 * opened in the constructor. Each call picks the BaseTable and RecordParser built for its table
 * type by TableFactory and ParserFactory. Reads turn cursor rows into Record objects through the
 * parser and always close the cursor.
 */
package com.zaltavia.statistics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.zaltavia.statistics.core.TableIds;
import com.zaltavia.statistics.callback.RecordListener;
import com.zaltavia.statistics.event2.Record;
import com.zaltavia.statistics.storage2.EventStore;
import com.zaltavia.statistics.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one table and one parser per id in TableIds.TABLE_TYPES. addEvent, setMaxId, setListener,
 * getCount and updateRecord throw a NullPointerException for an unknown type.
 */
public class DatabaseManager implements EventStore {
	private Context context;
	private DatabaseHelper helper;
	private SQLiteDatabase database;

	private SparseArray<BaseTable> tables = new SparseArray<BaseTable>(4);
	private SparseArray<RecordParser> parsers = new SparseArray<RecordParser>(4);

	public DatabaseManager(Context context) {
		// Only the application context is kept, so the stored context is not tied to the component
		// that created the manager.
		this.context = context.getApplicationContext();
		helper = new DatabaseHelper(this.context, "statistics.db", null, 5);
		// Opening the database runs DatabaseHelper's onCreate or onUpgrade when needed, so the
		// tables exist before initTables counts their rows.
		database = helper.getWritableDatabase();

		initTables();
	}

	public void initTables() {
		for (int i = 0; i < TableIds.TABLE_TYPES.length; i++) {
			int tableId = TableIds.TABLE_TYPES[i];
			tables.put(tableId, TableFactory.create(tableId, database));
			parsers.put(tableId, ParserFactory.create(tableId));
		}
	}

	@Override
	public void addEvent(Record record) {
		ContentValues values = record.toContentValues();
		BaseTable table = tables.get(record.getTableType());
		// The row id is discarded. The null column hack is null, so a record with no values cannot
		// be inserted.
		table.insertWithPolicy(context, null, values);
	}

	@Override
	public boolean setMaxId(int type, long maxId) {
		BaseTable table = tables.get(type);
		return table.deleteUpTo(maxId);
	}

	@Override
	public Record getEvent(int type) {
		Cursor cursor = null;
		try {
			// Only the newest row is parsed. The method returns null when the table is empty or
			// anything throws.
			cursor = tables.get(type).queryLatest();
			if (!CursorUtils.hasFirstRow(cursor)) {
				return null;
			}
			RecordParser parser = parsers.get(type);
			return parser.parse(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtils.closeCursor(cursor);
		}
		return null;
	}

	@Override
	public void setListener(int tableType, RecordListener listener) {
		BaseTable table = tables.get(tableType);
		table.setListener(listener);
	}

	@Override
	public int getCount(int tableType) {
		return tables.get(tableType).getCount();
	}

	@Override
	public List<Record> getEventsByType(int type) {
		Cursor cursor = null;
		RecordParser parser = parsers.get(type);
		try {
			cursor = tables.get(type).queryAll();
			if (CursorUtils.hasFirstRow(cursor)) {
				// The list is sized from the cursor. A do-while is used so the row already reached
				// by hasFirstRow is parsed before moveToNext.
				List<Record> records = new ArrayList<Record>(cursor.getCount());
				do {
					Record record = parser.parse(cursor);
					records.add(record);
				} while (cursor.moveToNext());
				return records;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtils.closeCursor(cursor);
		}
		// Returns an empty list, never null, when there are no rows or an exception occurs.
		return new ArrayList<Record>(0);
	}

	@Override
	public void updateRecord(int tableType, ContentValues values) {
		tables.get(tableType).updateLatest(values);
	}

	@Override
	public void reset() {
		for (int i = 0; i < tables.size(); i++) {
			tables.get(i).clearAll();
		}
		// Clearing sqlite_sequence resets the AUTOINCREMENT counters, so new _id values start
		// over.
		database.execSQL("DELETE FROM sqlite_sequence");
	}
}
