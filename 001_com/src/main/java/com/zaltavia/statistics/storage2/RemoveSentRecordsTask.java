package com.zaltavia.statistics.storage2;

import com.zaltavia.statistics.core.TableIds;
import com.zaltavia.statistics.task.AsyncJob;

/**
 * Runs after a successful upload: saves the last row id each sender put in the payload as that
 * type's max id, moves every type one slot earlier, then deletes the sent rows.
 */
class RemoveSentRecordsTask extends AsyncJob {
	final EventStorage storage;

	RemoveSentRecordsTask(EventStorage eventStorage) {
		storage = eventStorage;
	}

	@Override
	protected void doWork() {
		for (int type : TableIds.TYPES) {
			long maxId = storage.senders.get(type).getLastRecordIndex();
			storage.editor.putLong(storage.getMaxIdKey(type), maxId);
		}
		storage.decrementPositions();
		storage.editor.commit();
		storage.resetMaxIds();
	}
}
