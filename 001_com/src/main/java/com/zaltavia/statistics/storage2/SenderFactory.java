package com.zaltavia.statistics.storage2;

/**
 * Sessions and activities have senders that hold back their newest record; the other types send
 * every record.
 */
class SenderFactory {

	static BatchSender create(int type, EventStore store) {
		switch (type) {
		case 0:
			return new SessionBatchSender(store);
		case 1:
			return new ActivityBatchSender(store);
		default:
			return new BatchSender(store, type) {
			};
		}
	}
}
