package com.zaltavia.statistics.storage2;

import com.zaltavia.statistics.event2.Record;

/**
 * Reads one record by index on the write thread. The caller blocks and may get null if the wait
 * fails.
 */
class FetchEventJob extends BlockingJob<Record> {
	final int index;
	final EventStorage storage4;

	FetchEventJob(EventStorage eventStorage, int position) {
		super(eventStorage);
		storage4 = eventStorage;
		index = position;
	}

	@Override
	public Record loadData() {
		return storage4.store.getEvent(index);
	}
}
