package com.zaltavia.statistics.storage2;

import com.zaltavia.statistics.core.event2.PageEvent;
import com.zaltavia.statistics.task.AsyncJob;

/**
 * Stores an already converted page event on the write thread without blocking the caller.
 */
class AddRecordTask extends AsyncJob {
	final EventStorage storage;
	final PageEvent event;

	AddRecordTask(EventStorage eventStorage, PageEvent pageEvent) {
		storage = eventStorage;
		event = pageEvent;
	}

	@Override
	protected void doWork() {
		storage.store.addEvent(event);
	}
}
