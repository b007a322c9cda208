package com.zaltavia.statistics.storage2;

/**
 * Builds one upload payload on the write thread. flag is passed to the header builder, and limit
 * caps the payload size in bytes.
 */
class PayloadJob extends BlockingJob<byte[]> {
	PayloadJob(EventStorage eventStorage, boolean flag, int limit) {
		super(eventStorage);
		this.flag = flag;
		this.limit = limit;
	}

	@Override
	public byte[] loadData() {
		return storage.buildPayload(flag, limit);
	}

	final boolean flag;
	final int limit;
}
