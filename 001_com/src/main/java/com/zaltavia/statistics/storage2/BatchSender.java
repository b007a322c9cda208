/*
 * Base for the per-type senders, which pull one type's stored records and copy as many as fit into
 * a PayloadSink. EventStorage.buildPayload calls writeBatch on each sender in turn and passes the
 * space still left. After each call, getLastRecordIndex gives the row id of the last record
 * written, or -1 if none was written.
 */
package com.zaltavia.statistics.storage2;

import com.zaltavia.statistics.core.TableIds;
import com.zaltavia.statistics.event2.Record;
import com.zaltavia.statistics.error.PayloadException;
import com.zaltavia.statistics.util.LogUtils;

import java.util.List;

public abstract class BatchSender {
	protected BatchSender(EventStore store, int type) {
		lastRecordIndex = -1L;
		enabled = true;
		this.type = type;
		this.store = store;
	}

	public int getType() {
		return type;
	}

	// 尽量写入事件直到剩余空间不足，返回写入的字节数
	public int writeBatch(PayloadSink sink, String network, int remainSpace) {
		// Reset first so an index from an earlier payload is never reported for this one, even on
		// the early returns below.
		lastRecordIndex = -1L;
		if (!enabled)
			return 0;

		if (remainSpace <= 0) {
			return 0;
		}

		List<Record> events = fetchEvents();
		if (events == null) {
			return 0;
		}
		int count = events.size();
		int totalWrite = 0;

		for (int i = 0; i < count; ++i) {
			Record event = events.get(i);
			// Each record gets the network type name through setUserId before it is serialized.
			event.setUserId(network);
			try {
				int written = sink.write(event, remainSpace);
				lastRecordIndex = event.getRowId();
				remainSpace -= written;
				totalWrite += written;
			} catch (PayloadException e) {
				// The first record that does not fit ends the batch, so what was written is a
				// leading run and lastRecordIndex marks its end.
				break;
			}
		}
		LogUtils.debug(TableIds.getTypeName(type), "putMaxSizeData mUploadDataLastRecordIndex = " + lastRecordIndex);
		return totalWrite;
	}

	protected List<Record> fetchEvents() {
		return store.getEventsByType(type);
	}

	public long getLastRecordIndex() {
		return lastRecordIndex;
	}

	private long lastRecordIndex;
	private boolean enabled;
	private int type;
	private EventStore store;
}
