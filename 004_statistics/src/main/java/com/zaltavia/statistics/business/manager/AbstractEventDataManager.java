/*
 * Reads one event table through a content provider and turns it into an upload payload, capped by
 * a daily byte budget that depends on whether the device is on mobile data or Wi-Fi.
 * getEventDataArray queries the table at the subclass's URI and has the subclass encode every row.
 * If the payload is larger than the budget left, it finds a cut-off id with
 * getSpecifiedSizeRowIdOfEventTable, queries again for rows up to that id and encodes those. The
 * id of the last row taken goes back to the subclass through setSavedMaxEventId, which stores it
 * on the Ruler.
 */
package com.zaltavia.statistics.business.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.zaltavia.statistics.rule.Ruler;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.Utils;

public abstract class AbstractEventDataManager implements EventDataManager {
	public static final String TAG = "AbstractEventDataManager";
	/**
	 * Content URI of the event table, set once by each subclass constructor and used for both the
	 * full and the trimmed query.
	 */
	private Uri mUri;
	
	public AbstractEventDataManager(Uri uri) {
		mUri = uri;
	}
	
	/**
	 * Returns null when the table is empty or the mobile budget is used up. On a network type
	 * other than mobile or Wi-Fi, it returns the full payload and saves a null id.
	 */
	public EventDataInfos getEventDataArray(Context context ,int uploadedBytesToday,int maxGprsUploadSizePerDay
			,int maxWifiUploadSizePerDay ,Ruler ruler ,int flowSum) {
		LogUtils.log(TAG, Utils.getFunctionName() + "Event Uri: " + mUri.toString());
		Cursor eventCursor = null;
		byte[] eventArray;
		EventDataInfos eventDataInfos = null;
		int networkType = Utils.getNetworkType(context);
		eventCursor = context.getContentResolver().query(mUri, null, null, null, null);
		if(eventCursor != null && eventCursor.getCount() != 0) {
			String maxIdGotten = null;
			eventDataInfos = addEventDataToByteArray(eventCursor);
			eventArray = eventDataInfos.getmEventDataArray();
			// 0: mobile network, 1: wifi
			if(networkType == ConnectivityManager.TYPE_MOBILE) {
				// For example, a cap of 100000, 60000 already uploaded and a flowSum of 30000
				// leave 10000, so a 12000-byte payload goes to the trimming branch.
				int sizeLeftToday = maxGprsUploadSizePerDay - uploadedBytesToday - flowSum;
				if(sizeLeftToday <= 0) {
					LogUtils.logd(TAG, Utils.getFunctionName() + "reach max Gprs upload threshold, no size left today");
					eventDataInfos = null;
				} else if(eventArray.length <= sizeLeftToday) {
					//read to the latest row of event table in database
					if(isGetLastCursor(eventCursor)) {
						maxIdGotten = eventCursor.getString(eventCursor.getColumnIndex("_id"));
				    }
				} else {
					String id = getSpecifiedSizeRowIdOfEventTable(eventCursor, sizeLeftToday);
					// The first cursor is closed before it is replaced, so the final closeCursor
					// only has to close whichever cursor is current.
					Utils.closeCursor(eventCursor);
					eventCursor = context.getContentResolver().query(mUri, null, "_id" + "<=" + id, null, null);
					if(isGetLastCursor(eventCursor)) {
						maxIdGotten = eventCursor.getString(eventCursor.getColumnIndex("_id"));
					}
					eventDataInfos = addEventDataToByteArray(eventCursor);
				}
			} else if(networkType == ConnectivityManager.TYPE_WIFI) {
				// The Wi-Fi check counts only flowSum against its cap; uploadedBytesToday plays no
				// part here.
				if((eventArray.length + flowSum) <= maxWifiUploadSizePerDay) {
					if(isGetLastCursor(eventCursor)) {
						maxIdGotten = eventCursor.getString(eventCursor.getColumnIndex("_id"));
				    }
				} else {
					String id = getSpecifiedSizeRowIdOfEventTable(eventCursor, maxWifiUploadSizePerDay - flowSum);
					Utils.closeCursor(eventCursor);
					eventCursor = context.getContentResolver().query(mUri, null, "_id" + "<=" + id, null, null);
					if(isGetLastCursor(eventCursor)) {
						maxIdGotten = eventCursor.getString(eventCursor.getColumnIndex("_id"));
					}
					eventDataInfos = addEventDataToByteArray(eventCursor);
				}
			}
			// Runs for every non-empty table, so the saved id is null when the mobile budget is
			// spent or the network is neither mobile nor Wi-Fi.
			setSavedMaxEventId(maxIdGotten,ruler);
		} else {
			LogUtils.log(TAG, Utils.getFunctionName() + "EventCursor empty");
		}
		Utils.closeCursor(eventCursor);
		
		return eventDataInfos;
	}

	// Returns the id of the last row whose accumulated data still fits into specifiedSize
	private String getSpecifiedSizeRowIdOfEventTable(Cursor cursor ,int specifiedSize) {
		String theId = null;
		// Sizes add up each record as encoded: 4 time bytes, 1 type byte, 2 length bytes and the
		// text from getAPieceOfEventData. With records of 40, 30 and 50 bytes and a limit of 80,
		// the total passes 80 at the third row, so that row's id minus one is returned.
		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			int curSize = 0;
			do {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				StringBuilder stringBuilder = getAPieceOfEventData(cursor);
				byte[] dataArray = stringBuilder.toString().getBytes();
				curSize += 4 + 1 + 2 + dataArray.length;
				theId = id;
				if(curSize > specifiedSize) {
					// The id before the overflowing row is worked out by subtracting one from its
					// numeric _id, not read from the previous row.
					theId = String.valueOf(Long.parseLong(id) - 1);
					break;
				}
			} while(cursor.moveToNext());
		}
		
		// "0" comes up when the first row has id 1 and already passes the limit on its own; null
		// is returned instead.
		if(theId != null && theId.equals("0")) {
			return null;
		}
		return theId;
	}

	protected abstract EventDataInfos addEventDataToByteArray(Cursor cursor);
	
	protected abstract StringBuilder getAPieceOfEventData(Cursor cursor);
	
	protected abstract void setSavedMaxEventId(String id ,Ruler ruler);
	
	/**
	 * Must leave the cursor on the row whose _id is saved as the newest one sent, and return false
	 * when there is no such row.
	 */
	protected abstract boolean isGetLastCursor(Cursor cursor);
}
