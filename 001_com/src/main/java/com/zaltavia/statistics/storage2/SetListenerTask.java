package com.zaltavia.statistics.storage2;

import com.zaltavia.statistics.callback.RecordListener;
import com.zaltavia.statistics.task.AsyncJob;

/**
 * Passes the listener to the store's setListener on the write thread. The caller does not wait.
 */
class SetListenerTask extends AsyncJob {
	final EventStorage storage;
	final int type;
	final RecordListener listener;

	SetListenerTask(EventStorage eventStorage, int type, RecordListener listener) {
		storage = eventStorage;
		this.type = type;
		this.listener = listener;
	}

	@Override
	protected void doWork() {
		storage.store.setListener(type, listener);
	}
}
