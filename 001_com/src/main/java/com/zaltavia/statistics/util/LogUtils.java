/*
 * Sends tagged messages to Android logcat and, when a marker file exists on external storage, also
 * appends a timestamped line to a text file there. File output is decided once, in the static
 * initializer, when the class loads. Each level method checks the enabled flag and logs, then
 * hands the message to writeEntry. writeEntry formats it and passes it through writeToFile to the
 * synchronized appender.
 */
package com.zaltavia.statistics.util;

import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LogUtils {
	private static boolean enabled = true; // open or not
	private static boolean fileLogging = false; // 是否输出到文件
	private static SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSSS", Locale.US);
	static {
		// Creating the marker file after the class has loaded has no effect until the process
		// restarts.
		if (isSaveLogEnabled()) {
			fileLogging = true;
		}
	}


	private static boolean isSaveLogEnabled() {
		if (SizeUtils.isStorageUnavailable()) {
			return false;
		}
		String sdcardPath = SizeUtils.getStoragePath();
		File enableFile = new File(sdcardPath + "Statistics_SDK_1234567890savelog");
		if (enableFile.exists()) {
			return true;
		}

		return false;
	}
	/**
	 * 打印信息
	 */
	public static void info(String tag, String msg) {
		if (isDisabled())
			return;
		Log.i("ZaltaVia_SDK." + tag, msg);
		writeEntry(msg, tag, "i");

	}

	/**
	 * 是否该去掉log
	 */
	public static boolean isDisabled() {
		return !enabled;
	}

	/**
	 * 打印信息
	 */
	public static void debug(String tag, String msg) {
		if (isDisabled())
			return;
		Log.d("ZaltaVia_SDK." + tag, msg);
		writeEntry(msg, tag, "D");
	}

	/**
	 * 打印错误信息
	 */
	public static void error(String tag, String msg) {
		if (isDisabled())
			return;
		Log.e("ZaltaVia_SDK." + tag, msg);
		writeEntry(msg, tag, "E");
	}

	/**
	 * 打印错误信息
	 */
	public static void error(String tag, String msg, Throwable tr) {
		if (isDisabled())
			return;
		Log.e("ZaltaVia_SDK." + tag, msg, tr);
		writeEntry(msg, tag, "E");
	}

	/**
	 * 写入文件
	 * 
	 * @param content
	 *            待写入内容
	 */
	public static void writeToFile(String content) {
		if (SizeUtils.isStorageUnavailable()){
			return ;
		}
		appendToFile(content);
	}

	private static synchronized void appendToFile(String content) {
		RandomAccessFile raf = null;
		try {
			String sdcardAbsolutePath = SizeUtils.getStoragePath();
			// The text file sits inside a directory with the marker's name; RandomAccessFile
			// creates the file but not that directory, so a missing directory ends in a caught
			// exception.
			File file = new File(sdcardAbsolutePath + File.separator + "Statistics_SDK_1234567890savelog", "Statistics_SDK.txt"); // 预设文件存放目录

			raf = new RandomAccessFile(file, "rw");
			// Seeking to the current length turns the rw open into an append, and the synchronized
			// method keeps concurrent writers from interleaving.
			raf.seek(file.length());
			raf.write(content.getBytes());
		} catch (Exception e) { // 捕捉创建文件出错
			e.printStackTrace();
		} finally {
			CommonUtil.closeQuietly(raf);
		}
	}

	public static String formatCaller(String tag) {
		StringBuffer sb = new StringBuffer();
		try {
			sb.append(Thread.currentThread().getName());
			sb.append("-> ");
			sb.append(tag);
			sb.append("()");
			sb.append(" ");
		} catch (Exception e) {
			LogUtils.error("LogUtils", e.getMessage());
		}
		return sb.toString();
	}
	private static String formatEntry(String tag, String entry, String level) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("[");
		// SimpleDateFormat is not thread-safe, so the shared instance is locked while formatting.
		synchronized (dateFormat) {
			buffer.append(dateFormat.format(Calendar.getInstance().getTime()));
		}
		// Lines come out as [time][message][level]tag plus a newline, because writeEntry passes
		// msg as entry.
		buffer.append("][").append(entry);
		buffer.append("][").append(level).append("]");
		buffer.append(tag);
		buffer.append('\n');
		return buffer.toString();
	}

	private static void writeEntry(String msg, String tag, String level) {
		if (fileLogging) {
			try {

				String entry = formatEntry(tag, msg, level);
				writeToFile(entry);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
