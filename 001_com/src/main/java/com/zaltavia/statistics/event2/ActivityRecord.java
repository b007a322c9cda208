/*
 * Stores one activity visit as a database row, a JSON object and a tagged byte message. It adds
 * name, duration, session id, refer and realtime to the common Record fields. toContentValues and
 * fromCursor use the same column names that createTableSql declares, so a record written and read
 * back keeps those values.
 */
package com.zaltavia.statistics.event2;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRecord extends Record {

    private String activityName = "";
    private long realtime = 0l;
    private int duration = 0;
    private String sessionId = "";
    private String refer = "";


    /**
     * Null is ignored so the field stays "" and still satisfies the NOT NULL name column.
     */
    public void setActivityName(String name) {
        if (name == null) {
            return;
        }
        activityName = name;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int d) {
        // Durations below 1 are dropped: setDuration(0) or setDuration(-3) leave the previous
        // value, which is 0 for a new record.
        if (d < 1) {
            return;
        }
        duration = d;
    }

    /**
     * A null id is logged at debug level and ignored, keeping the previous id.
     */
    public void setSessionId(String id) {
        if (id == null) {
            LogUtils.debug("", LogUtils.formatCaller("setSessionId") + "current session is null");
            return;
        }
        sessionId = id;
    }

    public void setRefer(String ref) {
        if (ref == null) {
            return;
        }
        refer = ref;
    }

    public void setRealtime(long l) {
        realtime = l;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        cv.put("name", activityName);
        // start_time comes from Record.startTime; the JSON form carries it instead as the
        // formatted "et" key.
        cv.put("start_time", getStartTime());
        cv.put("duration", duration);
        cv.put("session_id", sessionId);
        cv.put("refer", refer);
        cv.put("realtime", realtime);
        return cv;
    }

    public static ActivityRecord fromCursor(Cursor cursor) {
        ActivityRecord record = new ActivityRecord();
        try {
            fillFromCursor(cursor, record);
            record.setStartTime(CursorUtils.getLong(cursor, "start_time"));
            record.setDuration(CursorUtils.getInt(cursor, "duration"));
            record.setActivityName(CursorUtils.getString(cursor, "name"));
            record.setRealtime(CursorUtils.getLong(cursor, "realtime"));
            record.setRefer(CursorUtils.getString(cursor, "refer"));
            record.setSessionId(CursorUtils.getString(cursor, "session_id"));
        } catch (Exception e) {
            // On any read failure a fresh default record is returned, so values already copied
            // from the cursor are discarded and rowId is -1.
            e.printStackTrace();
            record = new ActivityRecord();
        }
        return record;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = super.toJson();
        try {
            jo.put("an", activityName);
            jo.put("rt", realtime);
            jo.put("du", duration);
            jo.put("si", sessionId);
            jo.put("re", refer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    protected void writeTypeTag(ByteArrayOutputStream bos) throws IOException {
        byte[] r = new byte[1];
        // Tag 8 becomes the first byte of toBytes output for activity records.
        r[0] = 8;
        bos.write(r);
    }


    public static String createTableSql() {
        StringBuilder sql = new StringBuilder(304);
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("activity");
        sql.append(" (");

        sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("name").append(" TEXT NOT NULL,");
        sql.append("duration").append(" INTERGER,");

        sql.append("session_id").append(" TEXT NOT NULL,");
        sql.append("refer").append(" TEXT NOT NULL,");

        sql.append("realtime").append(" LONG,");
        sql.append("start_time").append(" LONG,");

        // Record.appendColumns adds the shared columns and closes the statement, so each column
        // appended above must end with a comma.
        appendColumns(sql);
        return sql.toString();
    }

    @Override
    public int getTableType() {
        return 1;
    }
}
