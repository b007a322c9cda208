/*
 * Stores an error report with its message, a short hash code and a repeat count on top of the
 * common Record fields. It is kept in the error_report table, rendered as JSON and as bytes tagged
 * 10. The record's start time serves as the error time: toContentValues writes it to error_time
 * and fromCursor reads it back from there.
 */
package com.zaltavia.statistics.event2;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.util.CursorUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorRecord extends Record {

    private String message = "";
    private String shortHashCode = "";
    /**
     * A new record counts one occurrence; setRepeat accepts any value, including zero or
     * negatives.
     */
    private int repeat = 1;

    public void setShortHashCode(String code) {
        // Null keeps "", matching the NOT NULL short_hash_code column.
        if (code == null) {
            return;
        }
        shortHashCode = code;
    }

    public void setMessage(String msg) {
        // Null keeps the previous message, "" for a new record, which the NOT NULL message column
        // accepts.
        if (msg == null) {
            return;
        }
        message = msg;
    }

    public void setRepeat(int r) {
        repeat = r;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        cv.put("message", message);
        cv.put("short_hash_code", shortHashCode);
        cv.put("error_time", startTime);
        cv.put("repeat", repeat);
        return cv;
    }

    public static ErrorRecord fromCursor(Cursor cursor) {
        ErrorRecord record = new ErrorRecord();
        try {
            fillFromCursor(cursor, record);
            record.setStartTime(CursorUtils.getLong(cursor, "error_time"));
            record.setMessage(CursorUtils.getString(cursor, "message"));
            record.setRepeat(CursorUtils.getInt(cursor, "repeat"));
            record.setShortHashCode(CursorUtils.getString(cursor, "short_hash_code"));
        } catch (Exception e) {
            // A failed read yields a fresh record with repeat 1 and rowId -1 instead of a partly
            // filled one.
            e.printStackTrace();
            record = new ErrorRecord();
        }
        return record;
    }

    @Override
    protected void writeTypeTag(ByteArrayOutputStream bos) throws IOException {
        byte[] r = new byte[1];
        r[0] = 10;
        bos.write(r);
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = super.toJson();
        try {
            // en, ec and hc are added beside the shared keys already put by Record.toJson.
            jo.put("en", repeat);
            jo.put("ec", message);
            jo.put("hc", shortHashCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public static String createTableSql() {
        StringBuilder sql = new StringBuilder(374);
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("error_report");
        sql.append(" (");

        sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("message").append(" TEXT NOT NULL,");
        sql.append("repeat").append(" INTERGER,");
        sql.append("short_hash_code").append(" TEXT NOT NULL,");
        sql.append("error_time").append(" LONG,");
        appendColumns(sql);
        return sql.toString();
    }

    @Override
    public int getTableType() {
        return 3;
    }
}
