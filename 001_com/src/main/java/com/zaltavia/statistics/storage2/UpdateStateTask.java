package com.zaltavia.statistics.storage2;

import com.zaltavia.statistics.callback.RecordListener;
import com.zaltavia.statistics.task.AsyncJob;

/**
 * Passes the listener to the store's updateState on the write thread. The caller does not wait.
 */
class UpdateStateTask extends AsyncJob {
	final EventStorage storage;
	final int type;
	final RecordListener state;

	UpdateStateTask(EventStorage eventStorage, int type, RecordListener recordState) {
		storage = eventStorage;
		this.type = type;
		state = recordState;
	}

	@Override
	protected void doWork() {
		storage.store.updateState(type, state);
	}
}
