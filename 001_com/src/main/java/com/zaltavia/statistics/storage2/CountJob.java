/*
 * Blocking job that returns the store's record count for one type, read on the write thread.
 */
package com.zaltavia.statistics.storage2;

class CountJob extends BlockingJob<Integer> {
	final int type;

	CountJob(EventStorage eventStorage, int type) {
		super(eventStorage);
		this.type = type;
	}

	@Override
	public Integer loadData() {
		return Integer.valueOf(storage.store.getCount(type));
	}
}
