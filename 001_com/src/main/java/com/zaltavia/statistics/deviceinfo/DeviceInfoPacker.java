/*
 * Builds the binary packets that carry device information and configuration requests. Both share
 * the header from writeHeader: a tag byte 20, the app id, a type byte (1 for device info, 2 for
 * the config packet) and the config version byte from ConfigManager. buildInfoPacket sizes its
 * LengthPrefixedWriter from DeviceInfo.getEncodedSize, then appends the JSON with a short length
 * prefix. buildCfgPacket writes only the header, or returns an empty array for basic info.
 */
package com.zaltavia.statistics.deviceinfo;

import android.content.Context;

import com.zaltavia.statistics.ZaltaViaAgent;
import com.zaltavia.statistics.config.ConfigManager;
import com.zaltavia.statistics.util.LengthPrefixedWriter;
import com.zaltavia.statistics.util.NetworkUtils;

/**
 * 打包DeviceInfo
 */
public class DeviceInfoPacker {

    public static byte[] getAppIdBytes() {
        return ZaltaViaAgent.getAppID().getBytes();
    }

    public static void writeHeader(Context context, byte type, LengthPrefixedWriter writer) {
        writer.writeByte((byte) 20);
        writeAppId(writer);
        writer.writeByte(type);
        writeCfgVersion(context, writer);
    }

    public static void writeCfgVersion(
            Context context, LengthPrefixedWriter writer) {
        writer.writeByte(getCfgVersion(context));
    }

    public static void writeAppId(LengthPrefixedWriter writer) {
        writer.writeBytes(getAppIdBytes());
    }

    /**
     * Narrowing cast: a version above 127 wraps, e.g. 200 becomes -56.
     */
    protected static byte getCfgVersion(Context context){
        return (byte) ConfigManager.getInstance(context).getConfigVersion();
    }

    /**
     * Returns 0 for basic info; otherwise 2 + app id length + 1 + 1, e.g. 10 for a 6-byte app id.
     */
    public static int getDataLength(Context context, boolean isBasicInfo) {
        if (isBasicInfo) return 0;
        return 2 + ZaltaViaAgent.getAppID().getBytes().length + 1 + 1;
    }
    public static byte[] buildCfgPacket(Context context,boolean isBasicInfo) {
        if (isBasicInfo)
            return new byte[0];
        // first, calculate the length for a byte array to hold the encoded data.
        int length = getDataLength(context, isBasicInfo);
        LengthPrefixedWriter lpw = new LengthPrefixedWriter(length);
        writeHeader(context,(byte) 2, lpw);
        return lpw.getBuffer();
    }

    public static byte[] buildInfoPacket(Context context) {
        DeviceInfo info = new DeviceInfo(context);
        info.setUserName(NetworkUtils.getNetworkTypeName(context));
        // first, calculate the length for a byte array to hold the encoded data.
        int length = info.getEncodedSize();

        LengthPrefixedWriter lpw = new LengthPrefixedWriter(length);
        writeHeader(context,(byte) 1, lpw);

        // then, write info
        lpw.writeShortPrefixed(info.toJson().toString().getBytes());

        return lpw.getBuffer();
    }
}
