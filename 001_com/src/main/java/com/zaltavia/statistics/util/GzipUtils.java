package com.zaltavia.statistics.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

	/**
	 * Decompress GZIP stream.
	 * 
	 * @param gzipByteBuffer GZIP stream.
	 * @return Decompressed result. <br> Return <code>null</code> if the input is empty or cannot be read.
	 */
	public static byte[] decompress(byte[] gzipByteBuffer) {
		// Null or empty input yields null, not an empty array.
		if (gzipByteBuffer == null || gzipByteBuffer.length == 0) {
			return null;
		}

		byte[] bz = null;
		ByteArrayOutputStream bos = null;
		ByteArrayInputStream bis = null;
		GZIPInputStream gzip = null;
		try {
			bos = new ByteArrayOutputStream();
			bis = new ByteArrayInputStream(gzipByteBuffer);
			gzip = new GZIPInputStream(bis);

			// 定义一个byte数组
			byte[] buf = new byte[1024 * 10];
			int num = -1;
			while ((num = gzip.read(buf)) != -1) {
				bos.write(buf, 0, num);
			}
			// bz is set only after a full read, so corrupt or truncated input returns null.
			bz = bos.toByteArray();
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			CommonUtil.closeQuietly(gzip);
			CommonUtil.closeQuietly(bis);
		}
		return bz;
	}

	/**
	 * Compress to GZIP stream.
	 * 
	 * @param bs Bytes to compress.
	 * @return GZIP stream.
	 */
	public static byte[] compress(byte[] bs) {
		// Null or empty input yields null, not an empty GZIP stream.
		if (bs == null || bs.length == 0) {
			return null;
		}

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		GZIPOutputStream gzipOutputStream = null;

		byte[] gzipByteBuffer = null;

		try {
			gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
			gzipOutputStream.write(bs, 0, bs.length);
			// finish() writes the GZIP trailer. Reading the bytes before it would give a truncated
			// stream.
			gzipOutputStream.finish();

			// An IOException leaves this null, which is then returned.
			gzipByteBuffer = byteArrayOutputStream.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			CommonUtil.closeQuietly(gzipOutputStream);
		}
		return gzipByteBuffer;
	}
}
