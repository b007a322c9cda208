package com.zaltavia.statistics.storage2;

/**
 * Deletes all stored records on the write thread.
 */
class DeleteAllTask extends BlockingJob<Object> {

	DeleteAllTask(EventStorage eventStorage) {
		super(eventStorage);
	}

	@Override
	public Object loadData() {
		storage.store.reset();
		return null;
	}
}
