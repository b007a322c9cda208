package com.zaltavia.statistics.storage2;

/**
 * Deletes all stored records on the write thread.
 */
class FlushTask extends BlockingJob<Object> {

	FlushTask(EventStorage eventStorage) {
		super(eventStorage);
	}

	@Override
	public Object loadData() {
		storage.store.reset();
		return null;
	}
}
