/*
 * Gathers a snapshot of device and app identity for the device-info packet. The constructor calls
 * init, which fills every field once in a fixed order, and the getters then return the stored
 * arrays without recomputing them. Strings are kept as their default-charset bytes so that
 * PacketBuilder can length-prefix them, while userId, mac and the two resolution fields have fixed
 * widths of 8, 12, 2 and 2 bytes. getPacketLength sizes the PacketWriter buffer from the lengths
 * gathered here, and toString renders the same values as readable key/value text.
 */
package com.zaltavia.statistics.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zaltavia.statistics.ZaltaViaAgent;
import com.zaltavia.statistics.core.cell.CellInfo;
import com.zaltavia.statistics.util.ByteUtil;
import com.zaltavia.statistics.util.Constants;
import com.zaltavia.statistics.util.CursorUtil;
import com.zaltavia.statistics.util.DeviceUtil;
import com.zaltavia.statistics.util.Logger;
import com.zaltavia.statistics.util.TelephonyUtil;

import java.lang.reflect.Method;
import java.util.TimeZone;

public class DeviceInfo {

    private static final String tag = DeviceInfo.class.getSimpleName();

    private Context context = null;

    private byte[] appId;
    private String imei;
    private byte[] deviceId;
    private byte[] channelId;
    private byte[] model = null;
    private byte cfgVersion;
    private byte[] systemVersion;
    private byte[] romVersion;
    /**
     * Eight zero bytes unless loadUserId finds a logged-in account.
     */
    private byte[] userId = new byte[8];
    private byte[] operatorA;
    private byte[] operatorB;
    /**
     * Fixed 12-byte slot; bytes not overwritten by initMac stay zero.
     */
    private byte[] mac = new byte[12];
    private byte[] sdkVersion = "1.2.9.b".getBytes();
    private byte[] appVersion;
    /**
     * initResolution replaces this with a two-byte encoding of the pixel count.
     */
    private byte[] resolutionHeight = new byte[2];
    private byte[] resolutionWidth = new byte[2];

    private byte phoneType;
    private byte[] androidId;
    private byte[] timeZone;

    public DeviceInfo(Context context) {
        this.context = context;
        this.init();
    }

    private void initConfigVersion() {
        // Goes through ConfigManager.getInstance, so constructing a DeviceInfo before
        // ConfigManager.init throws a RuntimeException.
        this.cfgVersion = PacketBuilder.getCfgVersion();
    }

    private void initAppId() {

        this.appId = PacketBuilder.getAppId();
    }

    private void initImeiAndDeviceId() {
        this.imei = TelephonyUtil.getImei();
        // imei keeps the raw value for toString, while deviceId may fall back to the Android ID
        // when the IMEI is empty or all zeros.
        this.deviceId = PacketBuilder.getDeviceId(this.context);
    }

    private void initModel() {
        this.model = Constants.MODEL.getBytes();
    }

    public byte[] getModel() {

        return this.model;
    }

    private void initSystemVersion() {
        this.systemVersion = Build.VERSION.RELEASE.getBytes();
    }

    public byte[] getSystemVersion() {
        return this.systemVersion;
    }

    private void initRomVersion() {
        this.romVersion = Constants.ROM_VERSION.getBytes();
    }

    public byte[] getRomVersion() {
        return this.romVersion;
    }

    public byte[] getChannelId() {
        return this.channelId;
    }

    private void initChannelId() {

        String channelIDStr = ZaltaViaAgent.getChannelID();
        this.channelId = channelIDStr.getBytes();
    }

    public byte[] getUserId() {

        return this.userId;
    }

    public void loadUserId() {
        Cursor cursor = null;
        try {
            // Queries an account content provider; only the first row is read.
            Uri TABLE_CONTENT_URI = Uri.parse("content://com.obtatec.account/accountStatus");
            cursor = context.getContentResolver().query(TABLE_CONTENT_URI, null, null, null, null);
            if (!CursorUtil.isEmpty(cursor)) {
                cursor.moveToFirst();
                String status = cursor.getString(cursor.getColumnIndex("status"));
                // Only a status of exactly "login" changes userId; any other status, a null status
                // or an empty cursor leaves the previous value.
                if (status != null && status.equals("login")) {
                    // The username column is parsed as a long and encoded into 8 bytes. A
                    // non-numeric name throws NumberFormatException, which the catch below logs
                    // while userId keeps its old value.
                    this.userId = ByteUtil.toBytes(Long.valueOf(cursor.getString(cursor.getColumnIndex("username"))), 8);
                }
            }
        } catch (Exception e) {
            Logger.log(tag, Logger.formatMessage("") + "" + e.toString());
        } finally {
            // Runs on success and on failure, so the cursor is released either way.
            CursorUtil.close(cursor);
            cursor = null;
        }
    }

    public byte[] getMac() {
        return mac;
    }

    public byte[] getOperatorA() {
        return this.operatorA;
    }

    public byte[] getOperatorB() {
        return this.operatorB;
    }

    private void initOperatorA() {
        String number = null;
        // Dual-SIM builds read slot 0 through the vendor-specific helper; any other SIM type uses
        // the single operator number from Constants.
        switch (TelephonyUtil.getSimType()) {
            case MTK_MULTISIM:
                number = TelephonyUtil.getMtkSimOperator(0);
                break;
            case QC_MULTISIM:
                number = TelephonyUtil.getQcSimOperator(0);
                break;
            default:
                number = Constants.getOperatorNumber("");
                break;
        }

        if (TelephonyUtil.isNotEmpty(number)) {
            this.operatorA = number.getBytes();
        } else {
            // An empty result is replaced by a fixed placeholder string, so the length-prefixed
            // field still carries a value.
            this.operatorA = "**".getBytes();
        }
    }

    private void initOperatorB() {
        String number = null;
        // Only the two dual-SIM types have a second slot; on other devices number stays null and
        // operatorB gets the placeholder.
        switch (TelephonyUtil.getSimType()) {
            case MTK_MULTISIM:
                number = TelephonyUtil.getMtkSimOperator(1);
                break;
            case QC_MULTISIM:
                number = TelephonyUtil.getQcSimOperator(1);
                break;
            default:
                break;
        }

        if (TelephonyUtil.isNotEmpty(number)) {
            this.operatorB = number.getBytes();
        } else {
            this.operatorB = "**".getBytes();
        }
    }

    private void initOperators() {
        this.initOperatorA();
        this.initOperatorB();
    }

    private void initAppVersion() {

        String appVersionStr = ZaltaViaAgent.getAppVersion();
        this.appVersion = appVersionStr.getBytes();
    }

    public byte[] getResolutionHeight() {
        return resolutionHeight;
    }

    public byte[] getResolutionWidth() {
        return resolutionWidth;
    }


    private void initResolution() {

        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();

        try {
            // getRealMetrics is looked up by reflection and reports the full display size; if the
            // lookup or the call fails, getMetrics fills dm instead.
            Method method = display.getClass().getDeclaredMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
        } catch (Exception e) {
            display.getMetrics(dm);
        }
        int height = dm.heightPixels;
        // Both dimensions are cut to 2 bytes to fit the fixed-width resolution fields that
        // PacketBuilder writes.
        this.resolutionHeight = ByteUtil.toBytes(height, 2);

        int width = dm.widthPixels;
        this.resolutionWidth = ByteUtil.toBytes(width, 2);
    }


    private void initPhoneType() {

        int phoneType = TelephonyUtil.getPhoneType(this.context);
        // Maps the platform constants to the packet's codes: GSM 1, CDMA 2, SIP 3, and 0 for
        // anything else, including PHONE_TYPE_NONE.
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_GSM:
                this.phoneType = (byte) 1;
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                this.phoneType = (byte) 2;
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                this.phoneType = (byte) 3;
                break;
            default:
                this.phoneType = (byte) 0;
                break;

        }


    }

    public byte getPhoneType() {
        return this.phoneType;
    }

    public byte[] getSdkVersion() {
        return this.sdkVersion;
    }

    public byte[] getAndroidId() {
        return this.androidId;
    }

    private void initAndroidId() {
        try {
            String deviceAndroidId = TelephonyUtil.getAndroidId(this.context);
            this.androidId = deviceAndroidId.getBytes();
        } catch (Exception e) {
            // On failure the field becomes a zero-length array, which is written as a length byte
            // of 0.
            e.printStackTrace();
            this.androidId = "".getBytes();
        }
    }

    public byte[] getTimeZone() {
        return this.timeZone;
    }

    private void initTimeZone() {
        try {
            String deviceTimeZone = TimeZone.getDefault().getID();
            this.timeZone = deviceTimeZone.getBytes();
        } catch (Exception e) {
            e.printStackTrace();
            this.timeZone = "".getBytes();
        }
    }

    public int getPacketLength() {
        // Sums each field's byte count, one length byte per length-prefixed field, and the fixed
        // widths of resolution (2 + 2), phone type and the 12-byte MAC. The result is the exact
        // capacity of the PacketWriter in buildPacket, so any field added to buildPacket needs its
        // bytes counted here or the writer runs past its buffer.
        return (2 + this.appId.length) + 1 + 1 + 1 + this.deviceId.length + 1 + this.model.length + 1 + this.systemVersion.length + 1 + this.romVersion.length + this.userId.length + 2 + this.operatorA.length + this.operatorB.length + 1 + this.channelId.length + 1 + this.sdkVersion.length + 2 + 2 + 1 + 12 + this.androidId.length + 1 + 1 + this.timeZone.length;
    }

    private void init() {
        initConfigVersion();
        initAppId();
        initImeiAndDeviceId();
        initModel();
        initSystemVersion();
        initRomVersion();
        loadUserId();
        initOperators();
        initChannelId();
        initAppVersion();
        initResolution();
        initPhoneType();
        initMac();
        initAndroidId();
        initTimeZone();
    }

    private void initMac() {
        WifiManager wifiService = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Without a Wi-Fi service the MAC slot stays 12 zero bytes.
        if (wifiService == null) {
            return;
        }
        String mac = "";
        try {
            final WifiInfo connectionInfo = wifiService.getConnectionInfo();
            // Any failure, such as a null connection info, leaves mac as an empty string, so
            // nothing is copied below.
            mac = DeviceUtil.formatMac(connectionInfo.getMacAddress());
        } catch (Exception ignore) {
        }

        byte[] macBytes = mac.getBytes();
        // Copies the formatted MAC into the front of the 12-byte slot; unused trailing bytes
        // remain zero.
        System.arraycopy(macBytes, 0, this.mac, 0, macBytes.length);
    }

    @Override
    public String toString() {
        // Builds a key/value dump for text output: resolution is decoded back to ints, and cell
        // info is fetched fresh from CellInfo rather than stored in this object.
        ContentValues deviceInfoValue = new ContentValues();
        deviceInfoValue.put("AppID", new String(this.appId));
        deviceInfoValue.put("channelId", new String(this.channelId));
        deviceInfoValue.put("model", new String(this.model));
        deviceInfoValue.put("imei", this.imei);
        deviceInfoValue.put("cfg_version", this.cfgVersion);
        deviceInfoValue.put("system_version", new String(this.systemVersion));
        deviceInfoValue.put("rom_version", new String(this.romVersion));
        deviceInfoValue.put("operatorA", new String(this.operatorA));
        deviceInfoValue.put("operatorB", new String(this.operatorB));
        deviceInfoValue.put("SDK_version", new String(this.sdkVersion));
        deviceInfoValue.put("resolutionHeight", Integer.valueOf(ByteUtil.toInt(this.resolutionHeight)));
        deviceInfoValue.put("resolutionWidth", Integer.valueOf(ByteUtil.toInt(this.resolutionWidth)));
        deviceInfoValue.put("phone_type", phoneType);
        deviceInfoValue.put("mac", new String(mac));
        deviceInfoValue.put("cell", CellInfo.getInstance().getCellInfo());
        deviceInfoValue.put("android_id", new String(this.androidId));
        deviceInfoValue.put("time_zone", new String(this.timeZone));

        return deviceInfoValue.toString();//use ContentValues.toString()
    }
}
