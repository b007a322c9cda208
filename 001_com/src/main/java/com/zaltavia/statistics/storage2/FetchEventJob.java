package com.zaltavia.statistics.storage2;

import com.zaltavia.statistics.event2.Record;

/**
 * Reads one record by index on the write thread. The caller blocks and may get null if the wait
 * fails.
 */
class FetchEventJob extends BlockingJob<Record> {
	final int index;

	FetchEventJob(EventStorage eventStorage, int position) {
		super(eventStorage);
		index = position;
	}

	@Override
	public Record loadData() {
		return storage.store.getEvent(index);
	}
}
