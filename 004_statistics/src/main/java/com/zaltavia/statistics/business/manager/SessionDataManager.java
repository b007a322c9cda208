/*
 * Encodes the session table for upload. Each row becomes a 4-byte start time, a type byte of 1, a
 * 2-byte length and a comma-separated text that starts with "session". The newest row is never
 * sent. isGetLastCursor therefore stops on the row before it, so the id saved on the Ruler as the
 * session id matches the last encoded row. getAPieceOfEventData gives the base class the same text
 * for sizing.
 */
package com.zaltavia.statistics.business.manager;

import android.database.Cursor;

import com.zaltavia.statistics.database.MyContentProvider;
import com.zaltavia.statistics.rule.Ruler;
import com.zaltavia.statistics.util.ByteUtil;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.Utils;

import java.io.ByteArrayOutputStream;

public class SessionDataManager extends AbstractEventDataManager {

	public SessionDataManager() {
		super(MyContentProvider.sContentUriSession);
	}

	@Override
	protected EventDataInfos addEventDataToByteArray(Cursor cursor) {
		byte[] byteArray = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		EventDataInfos eventDataInfos = null;
		short eventCount;
		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			try {
				// the last row is left out
				while(!cursor.isLast()) {
					String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
					// start_time is divided by 1000 and cast to int to fit the 4-byte time field.
					int time = (int) (cursor.getLong(cursor.getColumnIndex("start_time")) / 1000);
					int duration = cursor.getInt(cursor.getColumnIndex("duration"));
					int isLaunch = cursor.getInt(cursor.getColumnIndex("is_launch"));
					long interval = cursor.getLong(cursor.getColumnIndex("interval"));
					int isConnected  = cursor.getInt(cursor.getColumnIndex("is_connected"));
					
					baos.write(ByteUtil.intToByte(time, 4));
					byte[] dataType = new byte[1];
					dataType[0] = 1;
					baos.write(dataType);
					
					StringBuilder stringBuilder = new StringBuilder();
					// The body holds session id, duration, launch flag, interval and connected
					// flag as decimal text after the "session" tag.
					stringBuilder.append("session").append(",")
						.append(sessionId).append(",")
						.append(duration).append(",")
						.append(isLaunch).append(",")
						.append(interval).append(",")
						.append(isConnected);
					
					byte[] dataArray = stringBuilder.toString().getBytes();
					
					// The length is the byte count of the body and has to fit in 2 bytes.
					baos.write(ByteUtil.intToByte(dataArray.length, 2));
					baos.write(dataArray);
					
					if(!cursor.moveToNext()) {
						break;
					}
				}
				byteArray = baos.toByteArray();
				baos.flush();
				// The count leaves out the skipped last row. With a single row the loop never
				// runs, giving an empty array with count 0. The cast to short wraps past 32767.
				eventCount = (short) (cursor.getCount() - 1);
				eventDataInfos = new EventDataInfos(byteArray,eventCount);
				LogUtils.log(TAG, "session: byteArray.length = " + byteArray.length + "eventCount = " + eventCount);
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				Utils.closeIOStream(baos);
			}
		}
		return eventDataInfos;
	}

	@Override
	protected StringBuilder getAPieceOfEventData(Cursor cursor) {
		// Must match the body built in the encoding loop, because the base class sizes rows from
		// this text plus 7 header bytes.
		String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
		int duration = cursor.getInt(cursor.getColumnIndex("duration"));
		int isLaunch = cursor.getInt(cursor.getColumnIndex("is_launch"));
		long interval = cursor.getLong(cursor.getColumnIndex("interval"));
		int isConnected  = cursor.getInt(cursor.getColumnIndex("is_connected"));
		
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("session").append(",")
				.append(sessionId).append(",")
				.append(duration).append(",")
				.append(isLaunch).append(",")
				.append(interval).append(",")
				.append(isConnected);
		
		return stringBuilder;
	}

	@Override
	protected void setSavedMaxEventId(String id ,Ruler ruler) {
		ruler.setSavedMaxSessionId(id);
	}

	@Override
	protected boolean isGetLastCursor(Cursor cursor) {
		// With only one row, moveToPrevious fails and no id is saved. Otherwise the cursor rests
		// on the second-to-last row, the last one encoded.
		if(cursor != null && cursor.moveToLast() && cursor.moveToPrevious()) {
			return true;
		}
		return false;
	}
}
