/*
 * Encodes the activity table for upload. Each row becomes a 4-byte start time, a type byte of 2, a
 * 2-byte length and a comma-separated text that starts with "activity". The newest row is never
 * sent. isGetLastCursor therefore stops on the row before it, so the id saved on the Ruler matches
 * the last encoded row. getAPieceOfEventData builds the same text without the header, for the base
 * class's size calculation.
 */
package com.zaltavia.statistics.business.manager;

import android.database.Cursor;

import com.zaltavia.statistics.database.MyContentProvider;
import com.zaltavia.statistics.rule.Ruler;
import com.zaltavia.statistics.util.ByteUtil;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.Utils;

import java.io.ByteArrayOutputStream;

public class ActivityDataManager extends AbstractEventDataManager {

	public ActivityDataManager() {
		super(MyContentProvider.sContentUriActivity);
	}

	@Override
	protected EventDataInfos addEventDataToByteArray(Cursor cursor) {
		LogUtils.log(TAG, Utils.getFunctionName());
		byte[] byteArray = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		EventDataInfos eventDataInfos = null;
		short eventCount;
		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			try {
				// the last row is left out
				while(!cursor.isLast()) {
					String activityName = cursor.getString(cursor.getColumnIndex("name"));
					// start_time is divided by 1000 and cast to int to fit the 4-byte time field.
					int time = (int) (cursor.getLong(cursor.getColumnIndex("start_time")) / 1000);
					int duration = cursor.getInt(cursor.getColumnIndex("duration"));
					String refer = cursor.getString(cursor.getColumnIndex("refer"));
					String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
					long realTime = cursor.getLong(cursor.getColumnIndex("realtime"));

					baos.write(ByteUtil.intToByte(time, 4));
					byte[] dataType = new byte[1];
					dataType[0] = 2;
					baos.write(dataType);
					
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append("activity").append(",")
							.append(activityName).append(",")
							.append(duration).append(",")
							.append(sessionId).append(",")
							.append(refer).append(",")
							.append(realTime);
					
					byte[] dataArray = stringBuilder.toString().getBytes();
					// The length field holds the byte count of the encoded text, not its character
					// count, and has to fit in 2 bytes.
					baos.write(ByteUtil.intToByte(dataArray.length, 2));
					baos.write(dataArray);
					
					if(!cursor.moveToNext()) {
						break;
					}
				}
				byteArray = baos.toByteArray();
				baos.flush();
				// The count leaves out the skipped last row. With a single row the loop never
				// runs, so the result is an empty array with count 0. The cast to short wraps past
				// 32767 rows.
				eventCount = (short) (cursor.getCount() - 1);
				eventDataInfos = new EventDataInfos(byteArray,eventCount);
				LogUtils.log(TAG, "activity: byteArray.length = " + byteArray.length + "eventCount = " + eventCount);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				Utils.closeIOStream(baos);
			}
		}
		return eventDataInfos;
	}

	@Override
	protected StringBuilder getAPieceOfEventData(Cursor cursor) {
		String activityName = cursor.getString(cursor.getColumnIndex("name"));
		int duration = cursor.getInt(cursor.getColumnIndex("duration"));
		String refer = cursor.getString(cursor.getColumnIndex("refer"));
		String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
		long realTime = cursor.getLong(cursor.getColumnIndex("realtime"));
		
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("activity").append(",")
				.append(activityName).append(",")
				.append(duration).append(",")
				.append(sessionId).append(",")
				.append(refer).append(",")
				.append(realTime);
		
		return stringBuilder;
	}

	@Override
	protected void setSavedMaxEventId(String id ,Ruler ruler) {
		ruler.setSavedMaxActivityId(id);
	}

	@Override
	protected boolean isGetLastCursor(Cursor cursor) {
		// With only one row, moveToPrevious fails and false is returned, so no id is saved.
		// Otherwise the cursor rests on the second-to-last row, which is the last one encoded.
		if(cursor != null && cursor.moveToLast() && cursor.moveToPrevious()) {
			return true;
		}
		return false;
	}
}
