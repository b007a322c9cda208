/*
 * Encodes the app event table for upload, with every row included. Each row is a 4-byte occurrence
 * time, type byte 3, a 2-byte length, then the event id, label, session id and parameter map
 * joined by commas. isGetLastCursor puts the cursor on the final row, so its id becomes the saved
 * maximum. setSavedMaxEventId records that id as the app event id on the Ruler.
 */
package com.zaltavia.statistics.business.manager;

import android.database.Cursor;

import com.zaltavia.statistics.database.MyContentProvider;
import com.zaltavia.statistics.rule.Ruler;
import com.zaltavia.statistics.util.ByteUtil;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.Utils;

import java.io.ByteArrayOutputStream;

public class AppEventDataManager extends AbstractEventDataManager {

	public AppEventDataManager() {
		super(MyContentProvider.sContentUriAppEvent);
	}

	@Override
	protected EventDataInfos addEventDataToByteArray(Cursor cursor) {
		LogUtils.log(TAG, Utils.getFunctionName());
		byte[] byteArray = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		EventDataInfos eventDataInfos = null;
		short eventCount ;
		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			try {
				// Unlike the activity and session managers, this do-while encodes every row,
				// including the last one.
				do{
					// occur_time is divided by 1000 and cast to int to fit the 4-byte time field.
					int time = (int) (cursor.getLong(cursor.getColumnIndex("occur_time")) / 1000);
					String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
					String eventLabel = cursor.getString(cursor.getColumnIndex("event_label"));
					String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
					String paraMap = cursor.getString(cursor.getColumnIndex("para_map"));
					
					baos.write(ByteUtil.intToByte(time, 4));
					byte[] dataType = new byte[1];
					dataType[0] = 3;
					baos.write(dataType);
					
					StringBuilder stringBuilder = new StringBuilder();
					// StringBuilder appends a null column as the text "null", so missing values
					// still produce four comma-separated fields.
					stringBuilder.append(eventId).append(",")
							.append(eventLabel).append(",")
							.append(sessionId).append(",")
							.append(paraMap);
					
					byte[] dataArray = stringBuilder.toString().getBytes();
					// The length is the byte count of the body text and is written in 2 bytes.
					baos.write(ByteUtil.intToByte(dataArray.length, 2));
					baos.write(dataArray);
					
					if(!cursor.moveToNext()) {
						break;
					}
				}while(true);
				byteArray = baos.toByteArray();
				baos.flush();
				// The count covers all rows, because none are skipped. The cast to short wraps
				// past 32767 rows.
				eventCount = (short)cursor.getCount();
				eventDataInfos = new EventDataInfos(byteArray,eventCount);
				LogUtils.log(TAG, "app event: byteArray.length = " + byteArray.length + "eventCount = " + eventCount);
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
		// This gives the same text as the encoded body; the sizing adds the header bytes to it.
		String eventId = cursor.getString(cursor.getColumnIndex("event_id"));
		String eventLabel = cursor.getString(cursor.getColumnIndex("event_label"));
		String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
		String paraMap = cursor.getString(cursor.getColumnIndex("para_map"));
		
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(eventId).append(",")
				.append(eventLabel).append(",")
				.append(sessionId).append(",")
				.append(paraMap);
		
		return stringBuilder;
	}

	@Override
	protected void setSavedMaxEventId(String id ,Ruler ruler) {
		ruler.setSavedMaxAppEventId(id);
	}

	@Override
	protected boolean isGetLastCursor(Cursor cursor) {
		// Returns false only for a null cursor or an empty result; otherwise the cursor is on the
		// final row, the last one encoded.
		if(cursor != null && cursor.moveToLast()) {
			return true;
		}
		return false;
	}
}
