package com.zaltavia.statistics.storage2;

import com.zaltavia.statistics.storage.DatabaseManager;
import com.zaltavia.statistics.task.AsyncJob;

/**
 * First task on the write thread: opens the database, builds the senders and removes what an
 * earlier upload already sent.
 */
class InitTask extends AsyncJob {
	final EventStorage storage;

	InitTask(EventStorage eventStorage) {
		storage = eventStorage;
	}

	@Override
	protected void doWork() {
		storage.store = new DatabaseManager(storage.context);
		storage.initSenders();
		storage.resetMaxIds();
	}
}
