/*
 * Static helpers that encode statistics packets into a PacketWriter. writeHeader lays down a
 * common prefix: the constant byte 13, the length-prefixed app ID, a packet-type byte, the
 * configuration version byte and the length-prefixed device ID. buildPacket creates a DeviceInfo,
 * sizes the writer from its getPacketLength, and writes that header with type 1, followed by the
 * device fields in a fixed order. computeLength gives a byte count built from the same header
 * pieces.
 */
package com.zaltavia.statistics.device;

import android.content.Context;

import com.zaltavia.statistics.ZaltaViaAgent;
import com.zaltavia.statistics.config.ConfigManager;
import com.zaltavia.statistics.util.ByteUtil;
import com.zaltavia.statistics.util.DeviceUtil;
import com.zaltavia.statistics.util.TelephonyUtil;

public class PacketBuilder {

    /**
     * 获取APP 编号
     *
     * @return APP 编号的字节
     */
    public static byte[] getAppId() {
        String appId = ZaltaViaAgent.getAppID();
        return appId.getBytes();
    }

    /**
     * 返回IMEI或ANDROID ID的内容
     */
    protected static byte[] getDeviceId(Context context) {
        String deviceId = TelephonyUtil.getImei();
        // An empty IMEI, or one made of 15 or 14 zeros, is replaced by the Android ID.
        if (TelephonyUtil.isEmpty(deviceId) || isInvalidId(deviceId)) {
            deviceId = TelephonyUtil.getAndroidId(context);
            return deviceId.getBytes();
        }
        return deviceId.getBytes();
    }

    private static boolean isInvalidId(String deviceId) {
        if ("000000000000000".equals(deviceId)) {
            return true;
        }
        if ("00000000000000".equals(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * 写入头部信息
     *
     * @param packetType 标志包类型
     * @param writer     数据写入者
     */
    public static void writeHeader(Context context, byte packetType, PacketWriter writer) {

        // The writer only appends, so the header fields must be written in exactly this order and
        // before any body field.
        writer.writeByte((byte) 13);
        PacketBuilder.writeAppId(writer);
        writer.writeByte(packetType);
        PacketBuilder.writeCfgVersion(writer);
        PacketBuilder.writeDeviceId(context, writer);
    }

    /**
     * 写入设备编号及其长度
     */
    public static void writeDeviceId(Context context, PacketWriter writer) {
        // Recomputes the ID through getDeviceId on each call, so the header follows the same
        // IMEI-or-Android-ID choice as DeviceInfo.
        byte[] data = PacketBuilder.getDeviceId(context);
        writer.writeBytesWithLength(data);
    }

    public static void writeCfgVersion(PacketWriter writer) {
        writer.writeByte(PacketBuilder.getCfgVersion());
    }

    public static void writeAppId(PacketWriter writer) {
        byte[] data = PacketBuilder.getAppId();
        writer.writeBytesWithLength(data);
    }


    /**
     * 获取 配置文件的版本号
     * 它将存在于上传包头部
     */
    protected static byte getCfgVersion() {
        ConfigManager cfgMgr = ConfigManager.getInstance();
        int versionNum = cfgMgr.getConfigVersion();
        // The narrowing cast keeps the low 8 bits: the default 1 stays 1, while a stored version
        // of 300 becomes 44.
        return (byte) versionNum;
    }

    public static int computeLength(Context context, boolean isSetting) {
        // For a 3-byte app ID and a 15-byte IMEI with isSetting false, the result is 4 + 2 + 3 + 1
        // + 1 + 1 + 15 = 27; with isSetting true only the starting 4 is returned.
        int result = 4;

        if (!isSetting) {
            result += 2;

            //AppId
            result += ZaltaViaAgent.getAppID().getBytes().length;
            result += 1;

            //cfgVersion
            result += 1;

            //imeiLength
            result += 1;
            byte[] idBytes = PacketBuilder.getDeviceId(context);
            result += idBytes.length;
        }
        return result;
    }

    public static void writeShort(int eventcount, PacketWriter writer) {
        byte[] data = ByteUtil.toBytes(eventcount, 2);
        // The count is encoded into exactly 2 bytes and written into a 2-byte slot.
        writer.writeBytes(data, 2);
    }


    public static void writeChannelFromContext(Context context, PacketWriter writer) {

        String channel = DeviceUtil.getChannel(context);
        byte[] data = channel.getBytes();
        // The channel takes up a fixed 2 bytes: a one-byte channel is followed by a zero byte, and
        // a longer one is cut to its first two bytes.
        writer.writeBytes(data, 2);
    }


    /**
     * 生成一个deviceInfo的数据包
     */
    public static byte[] buildPacket(Context context) {
        DeviceInfo di = new DeviceInfo(context);
        // The buffer is allocated at exactly this size; writing more than it reserves throws
        // ArrayIndexOutOfBoundsException from PacketWriter.
        int packetSize = di.getPacketLength();
        PacketWriter writer = new PacketWriter(packetSize);
        PacketBuilder.writeHeader(context, (byte) 1, writer);

        PacketBuilder.writeModel(di, writer);
        PacketBuilder.writeSystemVersion(di, writer);
        PacketBuilder.writeRomVersion(di, writer);
        PacketBuilder.writeUserId(di, writer);
        PacketBuilder.writeOperatorA(di, writer);
        PacketBuilder.writeOperatorB(di, writer);
        PacketBuilder.writeChannelId(di, writer);
        PacketBuilder.writeSdkVersion(di, writer);
        // Writes width first and then height, each as 2 bytes.
        PacketBuilder.writeResolution(di, writer);
        PacketBuilder.writePhoneType(di, writer);
        PacketBuilder.writeMac(di, writer);
        PacketBuilder.writeAndroidId(di, writer);
        PacketBuilder.writeTimeZone(di, writer);

        // Returns the writer's whole backing array; any bytes no write reached stay zero.
        return writer.getBuffer();
    }


    private static void writeTimeZone(DeviceInfo di, PacketWriter writer) {
        writer.writeBytesWithLength(di.getTimeZone());
    }

    private static void writeAndroidId(DeviceInfo di, PacketWriter writer) {
        writer.writeBytesWithLength(di.getAndroidId());
    }

    private static void writeMac(DeviceInfo di, PacketWriter writer) {
        // Fixed 12 bytes with no length prefix, unlike the string fields.
        writer.writeBytes(di.getMac(), 12);
    }

    private static void writePhoneType(DeviceInfo di, PacketWriter writer) {
        writer.writeByte(di.getPhoneType());
    }

    private static void writeResolution(DeviceInfo di, PacketWriter writer) {
        writer.writeBytes(di.getResolutionWidth(), 2);
        writer.writeBytes(di.getResolutionHeight(), 2);
    }

    private static void writeSdkVersion(DeviceInfo di, PacketWriter writer) {
        writer.writeBytesWithLength(di.getSdkVersion());
    }

    private static void writeChannelId(DeviceInfo di, PacketWriter writer) {
        writer.writeBytesWithLength(di.getChannelId());
    }

    private static void writeOperatorA(DeviceInfo di, PacketWriter writer) {
        writer.writeBytesWithLength(di.getOperatorA());
    }

    private static void writeOperatorB(DeviceInfo di, PacketWriter writer) {
        writer.writeBytesWithLength(di.getOperatorB());
    }

    private static void writeUserId(DeviceInfo di, PacketWriter writer) {
        // Fixed 8 bytes with no length prefix.
        writer.writeBytes(di.getUserId(), 8);
    }

    private static void writeRomVersion(DeviceInfo di, PacketWriter writer) {
        writer.writeBytesWithLength(di.getRomVersion());
    }

    private static void writeSystemVersion(DeviceInfo di, PacketWriter writer) {
        writer.writeBytesWithLength(di.getSystemVersion());
    }

    private static void writeModel(DeviceInfo di, PacketWriter writer) {
        writer.writeBytesWithLength(di.getModel());
    }
}
