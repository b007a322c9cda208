package com.zaltavia.statistics.storage2;

/**
 * Builds one upload payload on the write thread. withPublicInfo goes to the header builder, and limit
 * caps the payload size in bytes.
 */
class PayloadJob extends BlockingJob<byte[]> {
	PayloadJob(EventStorage eventStorage, boolean withPublicInfo, int limit) {
		super(eventStorage);
		this.withPublicInfo = withPublicInfo;
		this.limit = limit;
	}

	@Override
	public byte[] loadData() {
		return storage.buildPayload(withPublicInfo, limit);
	}

	final boolean withPublicInfo;
	final int limit;
}
