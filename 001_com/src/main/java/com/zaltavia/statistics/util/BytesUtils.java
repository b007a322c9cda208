/*
 * Converts between an int and its big-endian bytes, most significant byte first.
 */
package com.zaltavia.statistics.util;

public class BytesUtils {

    public static byte[] intToBytes(int src, int length) {
        byte[] byteArray = new byte[length];
        for (int i = 0; i < byteArray.length; i++) {
            // Byte i takes the bits at shift 8*(length-1-i); intToBytes(258, 2) gives {0x01,
            // 0x02}, and bytesToInt of that returns 258.
            byteArray[i] = (byte) ((src >> 8 * (byteArray.length - 1 - i)) & 0xFF);
        }
        return byteArray;
    }


    public static int bytesToInt(byte[] bytes) {
        int intValue = 0;
        for (int i = 0; i < bytes.length; i++) {
            intValue += (bytes[i] & 0xFF) << (8 * (bytes.length - 1 - i));
        }
        return intValue;
    }


}
