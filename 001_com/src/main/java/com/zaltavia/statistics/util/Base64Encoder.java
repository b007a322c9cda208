/*
 * Turns bytes into Base64 text with the standard alphabet, three bytes to four characters, padding
 * a trailing one or two bytes with = and adding a space after every 15 full groups.
 */
package com.zaltavia.statistics.util;

public class Base64Encoder {
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	public static String encode(byte[] b) {
		int start = 0;
		int len = b.length;
		StringBuffer buf = new StringBuffer(b.length * 3 / 2);

		int end = len - 3;
		int i = start;
		int n = 0;

		while (i <= end) {
			int d = ((((int) b[i]) & 0x0ff) << 16) | ((((int) b[i + 1]) & 0x0ff) << 8) | (((int) b[i + 2]) & 0x0ff);

			buf.append(ALPHABET[(d >> 18) & 0x3f]);
			buf.append(ALPHABET[(d >> 12) & 0x3f]);
			buf.append(ALPHABET[(d >> 6) & 0x3f]);
			buf.append(ALPHABET[d & 0x3f]);

			i += 3;

			// n counts groups since the last space and reaches 14 on the 15th group, so a space
			// follows every 60 characters.
			if (n++ >= 14) {
				n = 0;
				buf.append(" ");
			}
		}

		// For 5 bytes the loop stops at i = 3 = len - 2, giving three characters plus one =.
		if (i == start + len - 2) {
			int d = ((((int) b[i]) & 0x0ff) << 16) | ((((int) b[i + 1]) & 255) << 8);

			buf.append(ALPHABET[(d >> 18) & 0x3f]);
			buf.append(ALPHABET[(d >> 12) & 0x3f]);
			buf.append(ALPHABET[(d >> 6) & 0x3f]);
			buf.append("=");
		} else if (i == start + len - 1) {
			int d = (((int) b[i]) & 0x0ff) << 16;

			buf.append(ALPHABET[(d >> 18) & 0x3f]);
			buf.append(ALPHABET[(d >> 12) & 0x3f]);
			buf.append("==");
		}

		return buf.toString();
	}

	public static String encode(String value) {
		return encode(value.getBytes());
	}
}
