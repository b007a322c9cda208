/*
 * Reads a whole configuration stream into memory, decrypts it with RC4, gunzips it and slices the
 * first 14 bytes of the result into eight fixed-width byte fields. The int getters then turn each
 * field into a number through ByteUtil.bytesToInt. parseCfgDataFromStream must run before the
 * getters mean anything, because the fields start as zero-filled arrays and only that call fills
 * them. Each parse overwrites the same arrays in place.
 */
package com.zaltavia.statistics.rule;

import com.zaltavia.statistics.util.ByteUtil;
import com.zaltavia.statistics.util.GioneeRC4;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.UnGZIP;
import com.zaltavia.statistics.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ParseSyncCfgManager {

	public static final String TAG = "ParseSyncCfgManager";
	// 配置文件规定长度
	public static final int CFG_VER_NUMBER_LENGTH = 1;
	public static final int CFG_WIFI_MIN_UPLOAD_SIZE_LEN = 2;
	public static final int CFG_GPRS_MIN_UPLOAD_SIZE_LEN = 2;
	public static final int CFG_WIFI_MAX_UPLOAD_SIZE_LEN = 2;
	public static final int CFG_GPRS_MAX_UPLOAD_SIZE_LEN = 2;
	public static final int CFG_MAX_LOCAL_STORE_SIZE = 1;
	public static final int CFG_MAX_STORAGE_NUMBER = 2;
	public static final int CFG_APP_EVENT_COUNT_WHEN_CHECK_UPLOAD = 2;

	/**
	 * Each array is sized by its matching length constant and refilled by parseCfgDataFromStream,
	 * and the getters decode them as they are on each call.
	 */
	final byte[] mCfgVERNumber = new byte[CFG_VER_NUMBER_LENGTH];
	final byte[] mCfgWifiMinUploadSize = new byte[CFG_WIFI_MIN_UPLOAD_SIZE_LEN];
	final byte[] mCfgGprsMiniUploadSize = new byte[CFG_GPRS_MIN_UPLOAD_SIZE_LEN];
	final byte[] mCfgWifiMaxUploadSize = new byte[CFG_WIFI_MAX_UPLOAD_SIZE_LEN];
	final byte[] mCfgGprsMaxUploadSize = new byte[CFG_GPRS_MAX_UPLOAD_SIZE_LEN];
	final byte[] mCfgMaxLocalStoreSize = new byte[CFG_MAX_LOCAL_STORE_SIZE];
	final byte[] mCfgDatabaseTableMaxNumber = new byte[CFG_MAX_STORAGE_NUMBER];
	final byte[] mCfgAppEventCountWhenCheckUpload = new byte[CFG_APP_EVENT_COUNT_WHEN_CHECK_UPLOAD];

	/**
	 * Any failure in reading, decrypting, decompressing or copying goes out to the caller, but the
	 * finally block still closes both the input stream and the buffer.
	 */
	public void parseCfgDataFromStream(InputStream in) throws Exception {
		int ret = -1;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			LogUtils.log(TAG, Utils.getFunctionName());
			// Copies the stream one byte at a time until read returns -1, so decryption and
			// decompression work on the complete payload.
			while ((ret = in.read()) != -1) {
				out.write(ret);
			}
			out.flush();
			byte[] cfgData = out.toByteArray();
			// step 1 rc4
			byte[] cfgDataDecrypted = GioneeRC4.code(cfgData);

			// step 2 ungzip
			byte[] cfgDataDecompressed = UnGZIP.decompress(cfgDataDecrypted);

			// step 3 save cfg data to local

			int localPos = 0;
			// The decompressed layout is packed with no separators: version at offset 0, Wi-Fi min
			// at 1-2, Wi-Fi max at 3-4, GPRS min at 5-6, GPRS max at 7-8, local store size at 9,
			// table count at 10-11 and app event count at 12-13, 14 bytes in all.
			System.arraycopy(cfgDataDecompressed, localPos, this.mCfgVERNumber, 0, CFG_VER_NUMBER_LENGTH);
			localPos += CFG_VER_NUMBER_LENGTH;
             
			System.arraycopy(cfgDataDecompressed, localPos, this.mCfgWifiMinUploadSize, 0, CFG_WIFI_MIN_UPLOAD_SIZE_LEN);
			localPos += CFG_WIFI_MIN_UPLOAD_SIZE_LEN;

			// Wi-Fi max is read before both GPRS fields, which is not the order the length
			// constants are declared in, so these copies, not the declarations, define the byte
			// layout.
			System.arraycopy(cfgDataDecompressed, localPos, this.mCfgWifiMaxUploadSize, 0, CFG_WIFI_MAX_UPLOAD_SIZE_LEN);
			localPos += CFG_WIFI_MAX_UPLOAD_SIZE_LEN;


			System.arraycopy(cfgDataDecompressed, localPos, this.mCfgGprsMiniUploadSize, 0, CFG_GPRS_MIN_UPLOAD_SIZE_LEN);
			localPos += CFG_GPRS_MIN_UPLOAD_SIZE_LEN;

			System.arraycopy(cfgDataDecompressed, localPos, this.mCfgGprsMaxUploadSize, 0, CFG_GPRS_MAX_UPLOAD_SIZE_LEN);
			localPos += CFG_GPRS_MAX_UPLOAD_SIZE_LEN;

			System.arraycopy(cfgDataDecompressed, localPos, this.mCfgMaxLocalStoreSize, 0, CFG_MAX_LOCAL_STORE_SIZE);
			localPos += CFG_MAX_LOCAL_STORE_SIZE;

			System.arraycopy(cfgDataDecompressed, localPos, this.mCfgDatabaseTableMaxNumber, 0, CFG_MAX_STORAGE_NUMBER);
			localPos += CFG_MAX_STORAGE_NUMBER;

			// If the decompressed data is shorter than 14 bytes, System.arraycopy throws
			// IndexOutOfBoundsException at the first field that runs past the end. Fields copied
			// before that keep their new values, and later ones keep their old values.
			System.arraycopy(cfgDataDecompressed, localPos, this.mCfgAppEventCountWhenCheckUpload, 0,CFG_APP_EVENT_COUNT_WHEN_CHECK_UPLOAD);
			localPos += CFG_APP_EVENT_COUNT_WHEN_CHECK_UPLOAD;


			LogUtils.log(TAG, Utils.getFunctionName() + "leave =>");

		} finally {
			// The caller's stream is closed here as well, so it cannot be read again after this
			// method returns.
			Utils.closeIOStream(in, out);
		}
	}

	/**
	 * The one-byte fields (version and local store size) and the two-byte fields all go through
	 * the same bytesToInt call.
	 */
	public int getCfgVERNumber() {
		return ByteUtil.bytesToInt(mCfgVERNumber);
	}

	public int getCfgWifiMiniUploadSize() {
		return ByteUtil.bytesToInt(mCfgWifiMinUploadSize);
	}

	public int getCfgWifiMaxUploadSize() {
		return ByteUtil.bytesToInt(mCfgWifiMaxUploadSize);
	}

	public int getCfgGprsMiniUploadSize() {
		return ByteUtil.bytesToInt(mCfgGprsMiniUploadSize);
	}

	public int getCfgGprsMaxSUploadSize() {
		return ByteUtil.bytesToInt(mCfgGprsMaxUploadSize);
	}

	public int getCfgMaxLocalStoreSize() {
		return ByteUtil.bytesToInt(mCfgMaxLocalStoreSize);
	}

	public int getCfgDatabaseTableMaxNumber() {
		return ByteUtil.bytesToInt(mCfgDatabaseTableMaxNumber);
	}

	public int getAppEventCountWhenCheckUpload() {
		return ByteUtil.bytesToInt(mCfgAppEventCountWhenCheckUpload);
	}

}
