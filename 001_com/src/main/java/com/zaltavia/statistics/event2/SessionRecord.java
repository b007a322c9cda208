/*
 * Stores one app session: id, duration, launch flag, interval, last quit time and an upload flag.
 * It is written to the session table and serialized as JSON and as bytes tagged 7. toJson adds an
 * md5 field computed from the record's identity, and fromCursor rebuilds a record from a row using
 * the column names createTableSql declares.
 */
package com.zaltavia.statistics.event2;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.HashUtil;
import com.zaltavia.statistics.util.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionRecord extends Record {

    private String sessionId = "";
    private int duration = 0;

    /**
     * launch starts at 1 and is written as is_launch; fromCursor overwrites it with the stored
     * value.
     */
    private int launch = 1;
    /**
     * No method here assigns connected, so it is written and sent as 0, and fromCursor does not
     * read it back.
     */
    private int connected = 0; // 0: closed, 1: connected;
    private long interval = 0;
    /**
     * -1 means no last quit time was set; fromCursor replaces it with the stored column value.
     */
    private long lastQuitTime = -1;

    /**
     * Stored as has_uploaded; 0 for a new record until setUploaded changes it.
     */
    private int uploaded = 0;

    public void setDuration(int d) {
        duration = d;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Null is ignored so the NOT NULL session_id column gets at least "".
     */
    public void setSessionId(String id) {
        if (id == null) {
            return;
        }
        sessionId = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setInterval(long millis) {
        interval = millis;
    }

    public void setLastQuitTime(long millis) {
        lastQuitTime = millis;
    }

    public long getLastQuitTime() {
        return lastQuitTime;
    }

    public void setLaunch(int c) {
        launch = c;
    }

    public void setUploaded(int u) {
        uploaded = u;
    }

    public int getUploaded() {
        return uploaded;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        cv.put("start_time", startTime);
        cv.put("session_id", sessionId);
        cv.put("duration", duration);
        cv.put("is_launch", launch);
        cv.put("interval", interval);
        cv.put("is_connected", connected);
        cv.put("last_quit_time", lastQuitTime);
        cv.put("has_uploaded", uploaded);
        return cv;
    }

    @Override
    protected void writeTypeTag(ByteArrayOutputStream bos) throws IOException {
        byte[] r = new byte[1];
        r[0] = 7;
        bos.write(r);
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = super.toJson();
        // The hash input is appId, imei, formatted start time and sessionId joined with no
        // separator. For example, app id "A", imei "I", time "T" and session "S" give md5("AITS"),
        // so a change to any of these fields changes the hash.
        StringBuilder sb = new StringBuilder();
        sb.append(appId);
        sb.append(imei);
        sb.append(TimeUtil.formatTime(startTime));
        sb.append(sessionId);
        try {
            jo.put("fl", launch);
            jo.put("ic", connected);
            jo.put("du", duration);
            jo.put("si", sessionId);
            jo.put("in", interval);
            jo.put("md5", HashUtil.md5(sb.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public static SessionRecord fromCursor(Cursor cursor) {
        SessionRecord record = new SessionRecord();
        try {
            fillFromCursor(cursor, record);
            record.setStartTime(CursorUtils.getLong(cursor, "start_time"));
            record.setSessionId(CursorUtils.getString(cursor, "session_id"));
            record.setDuration(CursorUtils.getInt(cursor, "duration"));
            record.setLaunch(CursorUtils.getInt(cursor, "is_launch"));
            // interval is read with getInt and widened to long by setInterval.
            record.setInterval(CursorUtils.getInt(cursor, "interval"));
            record.setLastQuitTime(CursorUtils.getLong(cursor, "last_quit_time"));
            record.setUploaded(CursorUtils.getInt(cursor, "has_uploaded"));
        } catch (Exception e) {
            // A failed read returns a fresh record with launch 1, lastQuitTime -1 and rowId -1,
            // dropping any partly read values.
            e.printStackTrace();
            record = new SessionRecord();
        }
        return record;
    }

    public static String createTableSql() {
        StringBuilder sql = new StringBuilder(303);
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("session");
        sql.append(" (");

        sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("session_id").append(" TEXT NOT NULL,");
        sql.append("duration").append(" INTERGER,");

        sql.append("is_launch").append(" INTERGER,");
        sql.append("interval").append(" LONG,");
        sql.append("is_connected").append(" INTERGER,");

        sql.append("start_time").append(" LONG,");
        sql.append("last_quit_time").append(" LONG,");
        sql.append("has_uploaded").append(" INTERGER,");

        appendColumns(sql);
        return sql.toString();
    }

    @Override
    public int getTableType() {
        return 0;
    }
}
