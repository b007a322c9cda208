/*
 * Collects serialized records for one upload and frames them as header, a 2-byte record count,
 * then the record bytes. The constructor builds the device-info header and throws PayloadException
 * if the header's length plus 2 exceeds the limit. write appends a record only if it fits the
 * space the caller passes, and toBytes assembles the result.
 */
package com.zaltavia.statistics.storage2;

import android.content.Context;

import com.zaltavia.statistics.deviceinfo.DeviceInfoPacker;
import com.zaltavia.statistics.event2.Record;
import com.zaltavia.statistics.error.PayloadException;
import com.zaltavia.statistics.util.BytesUtils;
import com.zaltavia.statistics.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PayloadBuffer implements PayloadSink {
	@Override
	public byte[] toBytes() {
		// With no records, an empty array is returned, so a header-only payload is never produced.
		if (count > 0) {
			byte[] eventBytes = buffer.toByteArray();
			ByteArrayOutputStream newBuffer = new ByteArrayOutputStream();

			byte[] countBytes = BytesUtils.intToBytes(count, 2);

			try {
				newBuffer.write(header);
				newBuffer.write(countBytes);
				newBuffer.write(eventBytes);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return newBuffer.toByteArray();
		}
		return new byte[0];
	}

	@Override
	public int write(Record event, int maxSizeCanPut) throws PayloadException {
		// The count goes into 2 bytes, so 65535 records is the most the frame can announce.
		if (count >= 65535) {
			throw new PayloadException("reached max number");
		}

		byte[] bytes = event.toBytes();
		// Checked against the caller's remaining space, not a running total; BatchSender subtracts
		// each returned length.
		if (bytes.length > maxSizeCanPut) {
			throw new PayloadException("reached max size");
		}
		try {
			buffer.write(bytes);
			count++;
			return bytes.length;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On IOException nothing is counted and 0 bytes are reported, so the caller's budget is
		// unchanged.
		return 0;
	}

	public PayloadBuffer(Context context, int maxSizeCanPut, boolean withPublicInfo) throws PayloadException {
		buffer = new ByteArrayOutputStream();
		count = 0;
		headerLength = 0;
		// The extra 2 bytes reserve room for the record-count field written by toBytes.
		headerLength = DeviceInfoPacker.getDataLength(context, withPublicInfo) + 2;
		checkHeaderSpace(headerLength, maxSizeCanPut);
		header = DeviceInfoPacker.buildCfgPacket(context, withPublicInfo);
	}

	private void checkHeaderSpace(int headerLength, int maxSizeCanPut) throws PayloadException {
		if (headerLength > maxSizeCanPut) {
			LogUtils.debug("checkHasHeaderSpace error",
					"headerLength = " + headerLength + " maxSizeCanPut" + maxSizeCanPut);
			throw new PayloadException("reached max size when write event header");
		}
	}

	private ByteArrayOutputStream buffer;
	private byte[] header;
	private int count;
	private int headerLength;
}
