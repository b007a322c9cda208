package com.zaltavia.statistics.storage2;

import com.zaltavia.statistics.event2.Record;

/**
 * Reads a type's newest record on the write thread. The caller blocks and may get null if the wait
 * fails.
 */
class FetchEventJob extends BlockingJob<Record> {
	final int type;

	FetchEventJob(EventStorage eventStorage, int type) {
		super(eventStorage);
		this.type = type;
	}

	@Override
	public Record loadData() {
		return storage.store.getEvent(type);
	}
}
