/*
 * Base of the stored statistics records: it holds the fields every record shares and defines how a
 * record becomes a database row, a JSON object and a byte message. Subclasses call
 * super.toContentValues and super.toJson first, then add their own fields. They read rows through
 * fillFromCursor, end their CREATE TABLE text with appendColumns, and supply a table type and a
 * one-byte tag. save hands the record to EventStorage.
 */
package com.zaltavia.statistics.event2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.storage2.EventStorage;
import com.zaltavia.statistics.util.BytesUtils;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.DeviceUtils;
import com.zaltavia.statistics.util.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Record {

    protected long startTime;
    protected String appVersion = "";
    /**
     * "**" stays the value when no non-empty network type is set; userId has the same default.
     */
    private String networkType = "**";
    private String wifiMac = "";
    private String baseStationInfo = "";
    private String userId = "**";
    private String gpsInfo = "";
    private String address = "";

    /**
     * These four values are read when the record is built, so a record keeps whatever
     * AgentManager, CommonUtil and DeviceUtils returned at that moment.
     */
    protected String appId = AgentManager.getAppId();
    protected String imei = CommonUtil.getImei();
    private String channel = DeviceUtils.deviceInfo;
    private String sdkVersion = AgentManager.getSdkVersion();

    /**
     * -1 marks a record not loaded from the database; fillFromCursor sets it from the _id column.
     */
    private long rowId = -1;

    protected Record() {
        appVersion = AgentManager.getAppVersionName();
    }

    public abstract int getTableType();

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setAppVersion(String v) {
        // Each setter here ignores null and "", so a value read from an empty column keeps the
        // field's default.
        if (TextUtils.isEmpty(v)) {
            return;
        }
        appVersion = v;
    }

    public void setNetworkType(String t) {
        if (TextUtils.isEmpty(t)) {
            return;
        }
        networkType = t;
    }

    public void setWifiMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        wifiMac = mac;
    }

    public void setBaseStationInfo(String cell) {
        if (TextUtils.isEmpty(cell)) {
            return;
        }
        baseStationInfo = cell;
    }

    public void setUserId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        userId = id;
    }

    @Override
    public String toString() {
        return toContentValues().toString();
    }

    public void setGpsInfo(String gpsInfo) {
        if (TextUtils.isEmpty(gpsInfo)) {
            return;
        }
        this.gpsInfo = gpsInfo;
    }

    public void setAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        this.address = address;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // userId, appId, imei, channel and sdkVersion are not columns, so a record rebuilt by
        // fillFromCursor takes them from construction time, with userId back at "**".
        cv.put("network_type", networkType);
        cv.put("app_version", appVersion);
        cv.put("wifi_hot_spot_mac", wifiMac);
        cv.put("base_station_info", baseStationInfo);
        cv.put("gps_info", gpsInfo);
        cv.put("address", address);
        return cv;
    }

    /**
     * Serializes the record as a one-byte type tag, the two-byte length of the
     * JSON body and the JSON body itself.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            // The order is tag byte, then length, then body; for a 120-byte body the stream holds
            // 1 + 2 + 120 = 123 bytes.
            writeTypeTag(bos);
            writeHeader(bos);
            writeJsonBody(bos);
            return bos.toByteArray();
        } catch (Exception e) {
            // Any exception yields a zero-length array rather than a partial message.
            e.printStackTrace();
        } finally {
            CommonUtil.closeQuietly(bos);
        }
        return new byte[0];
    }

    private void writeHeader(ByteArrayOutputStream bos) throws IOException {
        JSONObject jo = toJson();
        // toJson runs here and again in writeJsonBody, so the length is right only if both calls
        // produce the same text. The length counts bytes in the platform default charset, not
        // characters.
        byte[] body = jo.toString().getBytes();
        byte[] header = BytesUtils.intToBytes(body.length, 2);
        bos.write(header);
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("ai", appId);
            jo.put("im", imei);
            jo.put("av", appVersion);
            jo.put("on", networkType);
            jo.put("un", userId);
            jo.put("cm", channel);
            jo.put("wm", wifiMac);
            jo.put("bi", baseStationInfo);
            jo.put("et", TimeUtil.formatTime(startTime));
            jo.put("kv", sdkVersion);
            jo.put("gps", gpsInfo);
            jo.put("ar", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    private void writeJsonBody(ByteArrayOutputStream bos) throws IOException {
        byte[] body = toJson().toString().getBytes();
        bos.write(body);
    }


    /**
     * Writes the one-byte type tag of the record.
     */
    protected abstract void writeTypeTag(ByteArrayOutputStream bos) throws IOException;

    protected static void fillFromCursor(Cursor c, Record record) {
        record.setNetworkType(CursorUtils.getString(c, "network_type"));
        record.setAppVersion(CursorUtils.getString(c, "app_version"));
        record.setBaseStationInfo(CursorUtils.getString(c, "base_station_info"));
        record.setWifiMac(CursorUtils.getString(c, "wifi_hot_spot_mac"));
        record.setAddress(CursorUtils.getString(c, "address"));
        record.setGpsInfo(CursorUtils.getString(c, "gps_info"));
        record.setRowId(CursorUtils.getLong(c, "_id"));
    }

    private static final Object columnSuffix = " TEXT,";

    /**
     * Appends the shared columns and the closing ");", so it must be the last call on the builder,
     * and the caller's previous column must end with a comma.
     */
    public static final void appendColumns(StringBuilder sql) {
        sql.append("gps_info").append(columnSuffix);
        sql.append("address").append(columnSuffix);
        sql.append("app_version").append(" TEXT NOT NULL,");
        sql.append("network_type").append(" TEXT NOT NULL,");
        sql.append("wifi_hot_spot_mac").append(columnSuffix);
        sql.append("base_station_info").append(" TEXT ").append(");");
    }

    public void save(Context context) {
        EventStorage.getInstance(context).addEvent(this);
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }
}
