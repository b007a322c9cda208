/*
 * Creates the four statistics tables from each record type's create statement and handles schema
 * version changes. An upgrade from below version 4 drops every table, while the exact step from 4
 * to 5 adds gps_info and address TEXT columns to each table. onCreate then runs after every
 * upgrade. A downgrade drops all tables and recreates them, discarding the stored rows.
 */
package com.zaltavia.statistics.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltavia.statistics.event2.ActivityRecord;
import com.zaltavia.statistics.event2.AppEvent;
import com.zaltavia.statistics.event2.ErrorRecord;
import com.zaltavia.statistics.event2.SessionRecord;
import com.zaltavia.statistics.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Errors are printed and swallowed, and the first failing statement stops the tables after
		// it from being created.
		try {
			db.execSQL(SessionRecord.createTableSql());
			db.execSQL(ActivityRecord.createTableSql());
			db.execSQL(AppEvent.createTableSql());
			db.execSQL(ErrorRecord.createTableSql());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtils.debug("DatabaseHelper",
				LogUtils.formatCaller("onUpgrade")
						+ "oldVersion = " + oldVersion
						+ " newVersion = "
						+ newVersion);
		try {
			// For example, going from 3 to 5 takes only this branch, because the next one needs
			// oldVersion to be exactly 4; onCreate below then rebuilds the tables.
			if (oldVersion < 4 && newVersion >= 4) {
				dropAllTables(db);
			}
			if (oldVersion == 4 && newVersion == 5) {
				upgradeToV5(db);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Alter failures are caught inside executeStatements, so this fallback is reached only
			// by exceptions thrown elsewhere in the steps above.
			dropAllTables(db);
		}
		// Recreates any tables dropped above.
		onCreate(db);
	}

	private void upgradeToV5(SQLiteDatabase db) {
		List<String> alterSqls = new ArrayList<String>(2);
		buildAlterStatements(alterSqls);
		executeStatements(alterSqls, db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtils.debug("DatabaseHelper",
				LogUtils.formatCaller("onDowngrade")
						+ "oldVersion = " + oldVersion
						+ " newVersion = "
						+ newVersion);
		dropAllTables(db);
		onCreate(db);
	}

	private void dropAllTables(SQLiteDatabase db) {
		LogUtils.debug("DatabaseHelper", "delete all tables");
		try {
			for (String tableName : getTableNames()) {
				db.execSQL("DROP TABLE IF EXISTS " + tableName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * These names must match the names the table classes pass to BaseTable, such as "session" and
	 * "error_report". Both the drop step and the alter step iterate this array.
	 */
	public String[] getTableNames() {
		return new String[] { "activity",
				"app_event",
				"error_report",
				"session" };
	}

	/**
	 * Adds two statements per table, eight in all for the four names.
	 */
	private void buildAlterStatements(List<String> alterSqls) {
		for (String tableName : getTableNames()) {
			String alterGpsSql = alterAddGps(tableName);
			String alterAddressSql = alterAddAddress(tableName);
			alterSqls.add(alterGpsSql);
			alterSqls.add(alterAddressSql);
		}
	}

	private void executeStatements(List<String> alterSqls, SQLiteDatabase db) {
		try {
			// All the alters share one transaction. An exception skips setTransactionSuccessful,
			// so no new column is kept.
			db.beginTransaction();
			for (String sql : alterSqls) {
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	private String alterAddGps(String tableName) {
		return alterAddColumn(tableName, "gps_info");
	}

	private String alterAddAddress(String tableName) {
		return alterAddColumn(tableName, "address");
	}

	private String alterAddColumn(String tableName, String column) {
		return buildAlterSql(tableName, column, " TEXT;");
	}

	/**
	 * For example, ("session", "address", " TEXT;") gives: ALTER TABLE 'session' ADD COLUMN
	 * 'address' TEXT;
	 */
	private String buildAlterSql(String tableName, String column, String type) {
		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE '").append(tableName).append("'")
				.append(" ADD COLUMN ").append("'").append(column).append("'")
				.append(type);
		return sql.toString();
	}
}
