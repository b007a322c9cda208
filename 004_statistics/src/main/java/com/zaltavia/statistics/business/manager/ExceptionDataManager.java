/*
 * Encodes the error report table for upload, with every row included. Each row becomes a 4-byte
 * error time, type byte 4, a 2-byte length and the text of message, repeat count and short hash
 * code joined by commas. isGetLastCursor puts the cursor on the final row, whose id the base class
 * saves on the Ruler as the exception id.
 */
package com.zaltavia.statistics.business.manager;

import android.database.Cursor;

import com.zaltavia.statistics.database.MyContentProvider;
import com.zaltavia.statistics.rule.Ruler;
import com.zaltavia.statistics.util.ByteUtil;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.Utils;

import java.io.ByteArrayOutputStream;

public class ExceptionDataManager extends AbstractEventDataManager {

	public ExceptionDataManager() {
		super(MyContentProvider.sContentUriErrorReport);
	}

	@Override
	protected EventDataInfos addEventDataToByteArray(Cursor cursor) {
		LogUtils.log(TAG, Utils.getFunctionName());
		byte[] byteArray = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		EventDataInfos eventDataInfos = null;
		short eventCount ;
		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			try{
				do {
					String message = cursor.getString(cursor.getColumnIndex("message"));
					// error_time is divided by 1000 and cast to int to fit the 4-byte time field.
					int time = (int) (cursor.getLong(cursor.getColumnIndex("error_time")) / 1000);
					int repeat = cursor.getInt(cursor.getColumnIndex("repeat"));
					String shorthashcode = cursor.getString(cursor.getColumnIndex("short_hash_code"));
					
					baos.write(ByteUtil.intToByte(time, 4));
					byte[] dataType = new byte[1];
					dataType[0] = 4;
					baos.write(dataType);
					
					StringBuilder stringBuilder = new StringBuilder();
					// The repeat count is written as decimal text inside the body, not as a binary
					// field.
					stringBuilder.append(message).append(",")
							.append(repeat).append(",")
							.append(shorthashcode);
					
					byte[] dataArray = stringBuilder.toString().getBytes();
					// The 2-byte length holds the byte count of the body, so a long message counts
					// at its encoded byte size.
					baos.write(ByteUtil.intToByte(dataArray.length, 2));
					baos.write(dataArray);
					
					if(!cursor.moveToNext()) {
						break;
					}
				} while(true);
				byteArray = baos.toByteArray();
				baos.flush();
				// The count covers all rows. The cast to short wraps past 32767 rows.
				eventCount = (short)cursor.getCount();
				eventDataInfos = new EventDataInfos(byteArray,eventCount);
				LogUtils.log(TAG, "exception: byteArray.length = " + byteArray.length + "eventCount = " + eventCount);
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				Utils.closeIOStream(baos);
			}
		}
		return eventDataInfos;
	}

	@Override
	protected StringBuilder getAPieceOfEventData(Cursor cursor) {
		// Must match the body built in the encoding loop, because the base class sizes each row as
		// this text plus 7 header bytes.
		String message = cursor.getString(cursor.getColumnIndex("message"));
		int repeat = cursor.getInt(cursor.getColumnIndex("repeat"));
		String shorthashcode = cursor.getString(cursor.getColumnIndex("short_hash_code"));
		
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(message).append(",")
				.append(repeat).append(",")
				.append(shorthashcode);
		
		return stringBuilder;
	}

	@Override
	protected void setSavedMaxEventId(String id ,Ruler ruler) {
		ruler.setSavedMaxExceptionId(id);
	}

	@Override
	protected boolean isGetLastCursor(Cursor cursor) {
		// Returns false only for a null cursor or no rows, so no id is taken then.
		if(cursor != null && cursor.moveToLast()) {
			return true;
		}
		return false;
	}
}
