/*
 * Sender for type 0 that casts records to SessionRecord and treats the last one specially. The
 * last record is dropped when its uploaded flag is 1; otherwise it is sent with its duration set
 * to 0.
 */
package com.zaltavia.statistics.storage2;

import com.zaltavia.statistics.event2.Record;
import com.zaltavia.statistics.event2.SessionRecord;

import java.util.List;

public class SessionBatchSender extends BatchSender {
	protected SessionBatchSender(EventStore store) {
		super(store, 0);
	}

	@Override
	protected List<Record> fetchEvents() {
		List<Record> events = super.fetchEvents();
		int len = events.size();
		if (len == 0) {
			return events;
		}
		// 最后一条记录标记为1时移除，否则将其时长置为0
		SessionRecord lastRecord = (SessionRecord) events.get(len - 1);
		if (lastRecord.getUploaded() == 1) {
			events.remove(len - 1);
		} else {
			lastRecord.setDuration(0);
		}
		return events;
	}
}
