/*
 * Per-type record storage called from the write thread's jobs: add, read one or all records of a
 * type, count, update, listeners, reset and the max id taken from preferences.
 */
package com.zaltavia.statistics.storage2;

import android.content.ContentValues;

import com.zaltavia.statistics.callback.RecordListener;
import com.zaltavia.statistics.event2.Record;

import java.util.List;

public interface EventStore {
	public void addEvent(Record event);

	public Record getEvent(int type);

	public void setListener(int type, RecordListener listener);

	public int getCount(int type);

	public List<Record> getEventsByType(int type);

	public void updateRecord(int type, ContentValues values);

	public void reset();

	public boolean setMaxId(int type, long maxId);
}
