/*
 * Write-thread task posted by EventStorage.updateRecord that passes a type and ContentValues to
 * the store, applied in posting order with other jobs.
 */
package com.zaltavia.statistics.storage2;

import android.content.ContentValues;

import com.zaltavia.statistics.task.AsyncJob;

class UpdateRecordTask extends AsyncJob {
	final EventStorage storage;
	final int type;
	final ContentValues values;

	UpdateRecordTask(EventStorage eventStorage, int type, ContentValues contentValues) {
		storage = eventStorage;
		this.type = type;
		values = contentValues;
	}

	@Override
	protected void doWork() {
		storage.store.updateRecord(type, values);
	}
}
