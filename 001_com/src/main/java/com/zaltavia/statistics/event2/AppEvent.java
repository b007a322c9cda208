/*
 * Represents one custom event record on top of Record, adding an event id, label, session id and a
 * parameter-map string. It stores these in the app_event table and rebuilds them from a cursor.
 * toJson adds the keys ei, el, si and em, plus an md5 fingerprint over the record's identity
 * fields, time and event fields. The map text has every "#*##" replaced by a comma before it is
 * parsed as a JSON object; the app-list event id is the exception, and its raw text is sent as a
 * JSON array.
 */
package com.zaltavia.statistics.event2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.HashUtil;
import com.zaltavia.statistics.util.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义事件
 */
public class AppEvent extends Record {

    /**
     * Fields default to "", so the NOT NULL columns in createTableSql always receive a value.
     */
    private String eventId = "";
    private String eventLabel = "";
    private String sessionId = "";
    private String paramMap = "";

    public AppEvent() {
    }

    /*************************************
     *  统计数据相关方法
     **************************************/
    @Override
    public ContentValues toContentValues() {

        // Base columns come from Record; the lines below add this event's own.
        ContentValues values = super.toContentValues();

        values.put("occur_time", startTime);
        values.put("event_id", eventId);
        values.put("event_label", eventLabel);
        values.put("session_id", sessionId);
        values.put("para_map", paramMap);

        return values;
    }

    @Override
    public int getTableType() {
        // Fixed code distinguishing this record type from other Record subclasses.
        return 2;
    }

    @Override
    protected void writeTypeTag(ByteArrayOutputStream bao) throws IOException {
        // Single byte 9 marks an app event in the encoded stream.
        bao.write(new byte[]{9});
    }

    /**
     * Null is ignored, but an empty string is accepted, unlike in the id and label setters.
     */
    public void setSessionId(String sessionId) {
        if (sessionId == null) return;
        this.sessionId = sessionId;
    }

    /**
     * Null or empty ids are ignored and the previous value kept; other ids go through
     * CommonUtil.truncate with a limit of 32.
     */
    public void setEventId(String eventId) {
        if (TextUtils.isEmpty(eventId)) return;
        this.eventId = CommonUtil.truncate(eventId, 32);
    }

    /**
     * 规范后的事件ID(截断为32)
     */
    public String getEventId() {
        return this.eventId;
    }

    /**
     * Same rule as setEventId: empty input is ignored and the value is truncated to 32.
     */
    public void setEventLabel(String eventLabel) {
        if (TextUtils.isEmpty(eventLabel)) return;
        this.eventLabel = CommonUtil.truncate(eventLabel, 32);
    }

    /**
     * 设置自定义参数表
     */
    public void setParaMap(String paraMap) {
        // Null keeps the previous value; the text is stored raw and parsed only in toJson.
        if (paraMap == null) return;
        this.paramMap = paraMap;
    }

    /**
     * 从游标中读取事件数据
     */
    public static AppEvent fromCursor(Cursor cursor) {
        // On any exception the partly filled event is dropped and a fresh empty AppEvent is
        // returned, so callers never get a half-read row.
        AppEvent event = new AppEvent();

        try {
            fillFromCursor(cursor, event);
            // The start time is stored in and restored from the occur_time column.
            event.setStartTime(CursorUtils.getLong(cursor, "occur_time"));
            event.setEventId(CursorUtils.getString(cursor, "event_id"));
            event.setEventLabel(CursorUtils.getString(cursor, "event_label"));
            event.setSessionId(CursorUtils.getString(cursor, "session_id"));
            event.setParaMap(CursorUtils.getString(cursor, "para_map"));
        } catch (Exception e) {
            e.printStackTrace();
            return new AppEvent();
        }

        return event;
    }

    @Override
    public JSONObject toJson() {

        JSONObject json = super.toJson();

        // Fingerprint input: app id, imei, app version, formatted start time, id, label, session
        // and map are joined with no separators, so a change to any of them changes the md5.
        StringBuilder sb = new StringBuilder();
        sb.append(appId).append(imei);
        sb.append(appVersion);
        sb.append(TimeUtil.formatTime(this.startTime));

        // fields
        sb.append(eventId);
        sb.append(eventLabel);
        sb.append(sessionId);
        // For the app-list event the raw map is hashed. For other events, "#*##" is replaced and
        // the map re-serialized, e.g. {"a":"1"#*##"b":"2"} is hashed as {"a":"1","b":"2"}. If
        // parsing fails, the map is left out of the hash but the md5 is still written.
        if (!TextUtils.isEmpty(this.paramMap)) {
            try {
                if("ZaltaViaAppList".equals(eventId)){
                    sb.append(this.paramMap);
                }else{
                    JSONObject jsonMap = new JSONObject(this.paramMap.replaceAll("\\#\\*##", ","));
                    sb.append(jsonMap.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            json.put("ei", eventId);
            json.put("el", eventLabel);
            json.put("si", sessionId);
            json.put("md5", HashUtil.md5(sb.toString()));
            // Called last, so a map that fails to parse loses only em; ei, el, si and md5 are
            // already in json.
            putParaMap(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    private void putParaMap(JSONObject json) throws JSONException {
        if (!TextUtils.isEmpty(this.paramMap)) {
            // The regex \#\*## matches the literal text #*##.
            String map = this.paramMap.replaceAll("\\#\\*##", ",");
            //应用列表以数组形式上传
            if("ZaltaViaAppList".equals(eventId)){
                // Uses the unreplaced text, which must parse as a JSON array.
                json.put("em", new JSONArray(this.paramMap));
            }else{
                json.put("em", new JSONObject(map));
            }
        }
    }

    /**
     * Builds CREATE TABLE IF NOT EXISTS for app_event, so it does nothing when the table already
     * exists; appendColumns adds the columns shared through Record.
     */
    public static String createTableSql() {
        StringBuilder str = new StringBuilder(321);

        str.append("CREATE TABLE IF NOT EXISTS ");
        str.append("app_event");
        str.append(" (");

        str.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");

        str.append("event_id").append(" TEXT NOT NULL,");
        str.append("event_label").append(" TEXT NOT NULL,");
        str.append("session_id").append(" TEXT NOT NULL,");
        str.append("para_map").append(" TEXT NOT NULL,");
        str.append("occur_time").append(" LONG,");

        appendColumns(str);

        return str.toString();
    }
}
