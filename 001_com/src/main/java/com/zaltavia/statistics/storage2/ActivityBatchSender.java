package com.zaltavia.statistics.storage2;

import com.zaltavia.statistics.event2.ActivityRecord;
import com.zaltavia.statistics.event2.Record;

import java.util.List;

/**
 * Sender for type 1; records are cast to ActivityRecord. The newest event is left out of the batch while
 * its duration is zero or negative.
 */
public class ActivityBatchSender extends BatchSender {
	protected ActivityBatchSender(EventStore store) {
		super(store, 1);
	}

	@Override
	protected List<Record> fetchEvents() {
		List<Record> events = super.fetchEvents();
		int len = events.size();
		if (len == 0) {
			return events;
		}

		ActivityRecord event = (ActivityRecord) events.get(len - 1);
		if (event.getDuration() <= 0)// 最后一条事件的时长不大于0时不发送
		{
			events.remove(-1 + events.size());// 删除这条记录
		}
		return events;
	}
}
