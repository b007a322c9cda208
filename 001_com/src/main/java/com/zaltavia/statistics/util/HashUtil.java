package com.zaltavia.statistics.util;

import java.security.MessageDigest;

public class HashUtil {

    /**
     * Lowercase hex MD5 of the bytes, or "" if MD5 is unavailable.
     */
    public static String hashBytes(byte[] data) {
        StringBuilder sb = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static String md5(String text) {
        return hashBytes(text.getBytes());
    }

    /**
     * The short (16-character) MD5: the middle half of the full hex digest.
     */
    public static String hashString(String text) {
        return md5(text).substring(8, 24);
    }
}
