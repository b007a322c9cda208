/*
 * Packs fields into a fixed-size byte array, each preceded by a one- or two-byte length, with
 * position advancing after every write; the array never grows.
 */
package com.zaltavia.statistics.util;

/**
 * Write down fields in length prefixed format.
 * <ol>
 * <li>byte length</li>
 * <li>short length</li>
 * </ol>
 */
public class LengthPrefixedWriter {

	private int position = 0;
	private byte[] buffer = null;

	public LengthPrefixedWriter(int size) {
		buffer = new byte[size];
	}

	public void writeBytes(byte[] bytes) {
		int size = bytes.length;
		// The cast keeps only the low 8 bits, so a 300-byte field records 44; lengths must stay
		// below 256.
		buffer[position] = (byte) size;
		position += 1;

		System.arraycopy(bytes, 0, buffer, position, size);
		position += size;
	}

	public void writeShortPrefixed(byte[] bytes) {
		int size = bytes.length;
		System.arraycopy(BytesUtils.intToBytes(size, 2), 0, buffer, position, 2);
		position += 2;

		System.arraycopy(bytes, 0, buffer, position, size);
		position += size;
	}

	public void writeByte(byte value) {
		buffer[position] = value;
		position += 1;
	}

	public byte[] getBuffer() {
		return this.buffer;
	}
}
