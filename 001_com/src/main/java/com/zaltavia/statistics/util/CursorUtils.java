/*
 * Small Cursor and SQLite helpers: column reads by name, a close that accepts null, first-row
 * checks, and a lookup of the largest _id in a table.
 */
package com.zaltavia.statistics.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 常用方法
 */
public class CursorUtils {

  public final static void closeCursor(Cursor cursor) {
    if (null != cursor) {
      cursor.close();
    }
  }

  public static Cursor queryUri(String url, Context context) {
    Uri uri = Uri.parse(url);
    return context.getContentResolver().query(uri, null, null, null, null);
  }


  public static String getString(Cursor cursor, String key) {
    return cursor.getString(getColumnIndex(cursor, key));
  }
  
  public static int getInt(Cursor cursor, String key) {
    return cursor.getInt(getColumnIndex(cursor, key));
  }
  
  public static long getLong(Cursor cursor, String key) {
    return cursor.getLong(getColumnIndex(cursor, key));
  }

  /**
   * getColumnIndexOrThrow makes all three getters throw IllegalArgumentException when the column
   * is absent instead of reading index -1.
   */
  private static int getColumnIndex(Cursor cursor, String key) {
    return cursor.getColumnIndexOrThrow(key);
  }

  public final static boolean hasFirstRow(Cursor cursor) {
    // moveToFirst repositions the cursor, so both hasFirstRow and isEmpty leave it on the first
    // row when one exists.
    return null != cursor && cursor.moveToFirst();
  }
  
  public static boolean isEmpty(Cursor cursor) {
    return !hasFirstRow(cursor);
  }

  /**
   * 获取最新一条id
   * @return 最新的_id，没有记录或出错时为-1
   */
  public final static long getLastId(SQLiteDatabase db,String tableName) {
    StringBuilder sb = new StringBuilder();
    sb.append(" SELECT ");
    sb.append("_id");
    sb.append(" FROM ");
    sb.append(tableName); 
    sb.append(" ORDER BY ");
    sb.append("_id");
    sb.append(" DESC LIMIT 1");

    // Stays -1 when the table is empty or the query throws; the finally block closes the cursor
    // either way.
    long result = -1;
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(sb.toString(), null);
      if (hasFirstRow(cursor)) {
        result = CursorUtils.getLong(cursor, "_id");
      }
    } catch (Exception e) {
    	e.printStackTrace();
    } finally {
      CursorUtils.closeCursor(cursor);
    }
    return result;
  }
}
