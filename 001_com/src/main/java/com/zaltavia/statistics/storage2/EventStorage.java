/*
 * Singleton front for event storage that sends every store operation through one HandlerThread, so
 * those operations run one at a time in posting order. Write calls (addRecord, addEvent,
 * updateRecord, setListener, removeSentRecords) post a task and return at once. Read calls
 * (getEvent, getCount, getPayload, deleteAll) post a BlockingJob and wait for it.
 * SharedPreferences hold each type's sender position and a saved max id. buildPayload walks the
 * senders in position order and shares one size budget across them.
 */
package com.zaltavia.statistics.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import com.zaltavia.statistics.core.TableIds;
import com.zaltavia.statistics.callback.RecordListener;
import com.zaltavia.statistics.event2.AppEvent;
import com.zaltavia.statistics.event2.PageRecord;
import com.zaltavia.statistics.event2.Record;
import com.zaltavia.statistics.error.PayloadException;
import com.zaltavia.statistics.util.NetworkUtils;

public class EventStorage {
	/**
	 * volatile lets the unsynchronized first check in getInstance see a fully built instance.
	 */
	private static volatile EventStorage instance = null;
	private HandlerThread writeThread = new HandlerThread("zaltavia_write_thread");
	private Handler handler = null;
	Context context;
	private SharedPreferences prefs;
	SharedPreferences.Editor editor;
	SparseArray<BatchSender> senders = new SparseArray(4);
	EventStore store;

	private EventStorage(Context context) {
		this.context = context.getApplicationContext();
		this.writeThread.start();
		this.handler = new Handler(this.writeThread.getLooper());
		this.prefs = context.getSharedPreferences("zaltavia_pre_data", 0);
		this.editor = this.prefs.edit();
		// Posted in the constructor, before getInstance returns, so InitTask is queued ahead of
		// anything a caller can post.
		this.handler.post(new InitTask(this));
	}

	public static EventStorage getInstance(Context context) {
		if (instance == null) {
			synchronized (EventStorage.class) {
				if (instance == null) {
					instance = new EventStorage(context);
				}
			}
		}
		return instance;
	}

	protected void initSenders() {
		for (int i = 0; i < TableIds.TYPES.length; ++i) {
			int type = TableIds.TYPES[i];
			senders.put(type, SenderFactory.create(type, this.store));
		}
	}

	/**
	 * Blocks the caller until the write thread answers. Must not be called from the write thread:
	 * the job could never run while this waits. The same applies to getCount, getPayload and
	 * deleteAll.
	 */
	public Record getEvent(int type) {
		BlockingJob<Record> job = new FetchEventJob(this, type);
		handler.post(job);
		return job.awaitResult();
	}

	public void addRecord(PageRecord pageRecord) {
		// Conversion to an AppEvent happens on the calling thread; only the store insert is
		// deferred.
		AppEvent event = pageRecord.toReport(this.context);
		// 异步添加事件
		this.handler.post(new AddRecordTask(this, event));
	}

	public void removeRecord(PageRecord pageRecord) {
	}

	public void updateRecord(int type, ContentValues values) {
		this.handler.post(new UpdateRecordTask(this, type, values));
	}

	public void addEvent(Record record) {
		this.handler.post(new InsertEventTask(this, record));
	}

	/**
	 * Hands each type's saved max id (-1 when absent) to the store, then removes the key, so a
	 * later call sees -1. The synchronous commit also flushes anything decrementPositions put in
	 * the shared editor.
	 */
	final void resetMaxIds() {
		for (int i = 0; i < TableIds.TYPES.length; ++i) {
			int type = TableIds.TYPES[i];
			long maxId = getMaxId(type);
			this.store.setMaxId(type, maxId);
			this.editor.remove(getMaxIdKey(type));
		}
		this.editor.commit();
	}

	private long getMaxId(int type) {
		return this.prefs.getLong(getMaxIdKey(type), -1L);
	}

	public void setListener(int type, RecordListener listener) {
		this.handler.post(new SetListenerTask(this, type, listener));
	}

	public int getCount(int type) {
		BlockingJob<Integer> job = new CountJob(this, type);
		this.handler.post(job);
		return job.awaitResult();
	}

	public byte[] getPayload(boolean withPublicInfo, int maxSize) {
		BlockingJob<byte[]> payloadJob = new PayloadJob(this, withPublicInfo, maxSize);
		this.handler.post(payloadJob);
		return payloadJob.awaitResult();
	}

	/**
	 * Senders share one budget: with maxSize 1000, if the first sender writes 300 bytes, the next
	 * may use up to 700. If the header alone does not fit, PayloadBuffer throws and an empty array
	 * is returned.
	 */
	final byte[] buildPayload(boolean withPublicInfo, int maxSize) {
		BatchSender[] senders = getSenders();
		String network = NetworkUtils.getNetworkTypeName(this.context);
		try {
			PayloadBuffer payloadSink = new PayloadBuffer(this.context, maxSize, withPublicInfo);
			int i = 0;
			int remainSpace = maxSize;
			while (i < senders.length) {
				int written = senders[i].writeBatch(payloadSink, network, remainSpace);
				remainSpace -= written;
				++i;
			}
			return payloadSink.toBytes();
		} catch (PayloadException e) {
		}
		return new byte[0];
	}

	private BatchSender[] getSenders() {
		BatchSender[] senders = new BatchSender[TableIds.TYPES.length];
		for (int i = 0; i < TableIds.TYPES.length; ++i) {
			int type = TableIds.TYPES[i];
			BatchSender sender = this.senders.get(type);
			// Slots are filled by stored position rather than loop order, so the position prefs
			// decide which type is packed first.
			senders[getPosition(type)] = sender;
		}
		return senders;
	}

	private int getPosition(int type) {
		return this.prefs.getInt(getPositionKey(type), getDefaultPosition(type));
	}

	private String getPositionKey(int type) {
		return "zaltavia_key_position_" + type;
	}

	protected int getDefaultPosition(int type) {
		// Type 0 goes first, type 2 second, type 1 third and type 3 last; any other type maps to
		// 3.
		switch (type) {
		case 0:
			return 0;
		case 1:
			return 2;
		case 2:
			return 1;
		case 3:
			return 3;
		}
		return 3;
	}

	final String getMaxIdKey(int type) {
		return "max_id_gotten_" + type;
	}

	public void removeSentRecords() {
		this.handler.post(new RemoveSentRecordsTask(this));
	}

	/**
	 * Rotates the order by one: defaults 0,2,1,3 for types 0,1,2,3 become 3,1,0,2, so type 2 leads
	 * next. Values only go into the editor, and getPosition reads the old ones until that editor
	 * is committed.
	 */
	final void decrementPositions() {
		for (int i = 0; i < TableIds.TYPES.length; ++i) {
			int type = TableIds.TYPES[i];
			int position = getPosition(type) - 1;
			if (position < 0)
				position = 3;
			this.editor.putInt(getPositionKey(type), position);
		}
	}

	/**
	 * Blocks until DeleteAllTask has run on the write thread.
	 */
	public void deleteAll() {
		BlockingJob<?> deleteJob = new DeleteAllTask(this);
		this.handler.post(deleteJob);
		deleteJob.awaitResult();
	}
}
