/*
 * Write-thread task posted by EventStorage.addRecord that appends an already converted page event
 * to the store; the poster does not wait.
 */
package com.zaltavia.statistics.storage2;

import com.zaltavia.statistics.event2.AppEvent;
import com.zaltavia.statistics.task.AsyncJob;

class AddRecordTask extends AsyncJob {
	final EventStorage storage;
	final AppEvent event;

	AddRecordTask(EventStorage eventStorage, AppEvent pageEvent) {
		storage = eventStorage;
		event = pageEvent;
	}

	@Override
	protected void doWork() {
		storage.store.addEvent(event);
	}
}
