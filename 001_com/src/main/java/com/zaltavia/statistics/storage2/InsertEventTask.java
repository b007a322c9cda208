/*
 * Write-thread task posted by EventStorage.addEvent that adds an already built record to the
 * store; the poster does not wait.
 */
package com.zaltavia.statistics.storage2;

import com.zaltavia.statistics.event2.Record;
import com.zaltavia.statistics.task.AsyncJob;

class InsertEventTask extends AsyncJob {
	final EventStorage storage;
	final Record event;

	InsertEventTask(EventStorage eventStorage, Record record) {
		storage = eventStorage;
		event = record;
	}

	@Override
	protected void doWork() {
		storage.store.addEvent(event);
	}
}
