/*
 * Records a Throwable as an error report and removes duplicates by hash. The text from
 * Utils.getErrorInfo is capped at 5000 bytes, prefixed with the app version, Base64-encoded and
 * hashed with MD5. Rows in the error table are then looked up by that hash. A miss inserts a new
 * ErrorReportEvent, and a hit increments the repeat column of the stored row. Any exception is
 * logged, and the cursor is closed in the finally block.
 */
package com.zaltavia.statistics.job;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaltavia.statistics.business.DataManager;
import com.zaltavia.statistics.business.ZaltaViaManager;
import com.zaltavia.statistics.business.events.ErrorReportEvent;
import com.zaltavia.statistics.database.MyContentProvider;
import com.zaltavia.statistics.util.Base64;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.MD5Utils;
import com.zaltavia.statistics.util.MyDatabaseUtils;
import com.zaltavia.statistics.util.Utils;

public class HandleErrorJob extends Job {
	private static final String TAG = "HandleErrorJob";
	private Context mContext;
	private Throwable mThrowable;
	private DataManager mDataManager;

	public HandleErrorJob(Context context, Throwable throwable) {
		this.mContext = context;
		this.mThrowable = throwable;
		mDataManager = ZaltaViaManager.getInstance(mContext).getDataManager();
	}

	/**
	 * The limit counts bytes in the platform default charset, not characters: 5000 bytes pass,
	 * 5001 bytes are cut.
	 */
	private boolean needSubErrorInfo(byte[] errerInfoBytes) {
		int maxErrorInfoLength = 5000;
		if (errerInfoBytes.length > maxErrorInfoLength) {
			return true;
		}
		return false;
	}

	private String subErrorInfo(byte[] errerInfoBytes) {
		int maxErrorInfoLength = 5000;
		byte[] tmpErrorInfoBytes = new byte[maxErrorInfoLength];
		// The copy takes exactly the first 5000 bytes and decodes them with the default charset.
		// runTask calls this only when the array is longer, so arraycopy stays in bounds.
		System.arraycopy(errerInfoBytes, 0, tmpErrorInfoBytes, 0, maxErrorInfoLength);
		return new String(tmpErrorInfoBytes);
	}

	@Override
	public void runTask() {
		Cursor cursor = null;
		MyContentProvider myContentProvider = MyContentProvider.getInstance(mContext);
		try {
			String errorinfo = Utils.getErrorInfo(mThrowable);
			byte[] errerInfoBytes = errorinfo.getBytes();
			if (needSubErrorInfo(errerInfoBytes)) {
				errorinfo = subErrorInfo(errerInfoBytes);
			}
			String version = Utils.getVersionInfo(mContext);
			// The version is part of the hashed text, so the same error under another app version
			// gets its own row.
			String message = version + errorinfo;
			String messageEncodeString = Base64.encode(message);
			String md5code = MD5Utils.getMD5String(messageEncodeString);
			cursor = getTheSameExceptionCursor(myContentProvider, md5code);
			// A match therefore needs the same version, the same possibly truncated error text and
			// the same encoding.
			if (isNewException(cursor, md5code)) {
				insertNewException(messageEncodeString, md5code);
			} else {
				updateExceptionRepeatTimes(myContentProvider, cursor, md5code);
			}
		} catch (Exception e) {
			LogUtils.loge(TAG, "",e);
		} finally {
			Utils.closeCursor(cursor);
		}

	}

	private void updateExceptionRepeatTimes(MyContentProvider myContentProvider, Cursor cursor, String md5code) {
		// Only the first matching row's count is read, for example 3 becomes 4. The update then
		// writes that value to every row with the hash.
		if (cursor.moveToFirst()) {
			int repeat = cursor.getInt(cursor.getColumnIndex("repeat"));
			ContentValues values = new ContentValues();
			LogUtils.logd(TAG, LogUtils.getMethodName() + "repeat:" + repeat);
			repeat++;
			values.put("repeat", repeat);
			myContentProvider.update(MyContentProvider.getErrorUri(), values,
					"short_hash_code='" + md5code + "'", null);
		}
	}

	private void insertNewException(String messageEncodeString, String md5code) {
		// The timestamp is when this job runs, not when the Throwable was raised.
		ErrorReportEvent event = new ErrorReportEvent(System.currentTimeMillis(), messageEncodeString, 1, md5code);
		mDataManager.insertOneErrorReport(mContext, event);

	}

	private boolean isNewException(Cursor cursor, String md5code) {

		// The decision rests only on MyDatabaseUtils.isCursorNull for the hash query's cursor.
		if (MyDatabaseUtils.isCursorNull(cursor)) {
			return true;
		}
		return false;
	}

	private Cursor getTheSameExceptionCursor(MyContentProvider myContentProvider, String md5code) {
		return myContentProvider.query(MyContentProvider.getErrorUri(), null,
				"short_hash_code='" + md5code + "'", null, null);
	}

	@Override
	protected void releaseResource() {
		mContext = null;
		mThrowable = null;
		mDataManager = null;
	}
}
