package com.zaltavia.statistics.storage2;

/**
 * Counts records of one type on the write thread while the caller blocks for the answer.
 */
class CountJob extends BlockingJob<Integer> {
	final int positionType;
	final EventStorage storage3;

	CountJob(EventStorage eventStorage, int type) {
		super(eventStorage);
		storage3 = eventStorage;
		positionType = type;
	}

	@Override
	public Integer loadData() {
		return Integer.valueOf(storage3.store.getCount(positionType));
	}
}
