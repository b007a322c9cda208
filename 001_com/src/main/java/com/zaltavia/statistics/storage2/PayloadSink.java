/*
 * Destination for a BatchSender: write returns the bytes used or throws PayloadException to stop
 * the batch.
 */
package com.zaltavia.statistics.storage2;

import com.zaltavia.statistics.event2.Record;
import com.zaltavia.statistics.error.PayloadException;

public interface PayloadSink {

	public byte[] toBytes();

	public int write(Record event, int maxSizeCanPut) throws PayloadException;
}
