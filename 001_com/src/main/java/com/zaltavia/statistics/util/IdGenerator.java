/*
 * Makes random 32-character lowercase hex ids by hashing 16 SecureRandom bytes with MD5, and
 * builds new SessionRecord objects keyed by such an id.
 */
package com.zaltavia.statistics.util;

import android.content.Context;

import com.zaltavia.statistics.event2.SessionRecord;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class IdGenerator {

	/**
	 * Calls are serialized on the class lock, and each call builds its own SecureRandom and
	 * MessageDigest.
	 */
	public synchronized static String generateId() {
		Random rng = new SecureRandom();

		byte[] buf = new byte[16];

		rng.nextBytes(buf);

		byte[] digest = getMd5Digest().digest(buf);

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < digest.length; i++) {

			// Masking with 0xf0 before the shift drops sign extension, so high stays in 0-15; 0xAB
			// gives high 10 ('a') and low 11 ('b').
			byte high = (byte) ((digest[i] & 0xf0) >> 4);

			byte low = (byte) (digest[i] & 0x0f);

			if (high < 10) {
				sb.append((char) ('0' + high));
			} else {
				sb.append((char) ('a' + (high - 10)));
			}

			if (low < 10) {
				sb.append((char) ('0' + low));
			} else {
				sb.append((char) ('a' + (low - 10)));
			}
		}

		return sb.toString();
	}

	private static MessageDigest getMd5Digest() {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digest;
	}

	/**
	 * Starts a new session with duration 0 and no last quit time. The duration argument is stored
	 * as the interval. The record gets the common record fields before it is returned.
	 */
	public static SessionRecord createSessionRecord(Context ctx, long now, long duration, int launch) {
		String session_id = IdGenerator.generateId();
		SessionRecord record = new SessionRecord();
		record.setSessionId(session_id);
		record.setDuration(0);
		record.setInterval(duration);
		record.setStartTime(now);// 本次启动
		record.setLaunch(launch);
		record.setLastQuitTime(0L);
		// Runs after the session fields are set, so the record is filled in before it is returned.
		CommonUtil.fillEventInfo(record, ctx);
		return record;
	}

}
