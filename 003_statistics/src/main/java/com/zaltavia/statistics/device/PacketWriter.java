/*
 * Fills a fixed-size byte array from front to back, with position marking the next free index. The
 * capacity never grows, so a write past the end throws.
 */
package com.zaltavia.statistics.device;

public class PacketWriter {

    private int position = 0;
    private byte[] buffer;

    /**
     * 构造方法
     * 调用者自行保证，len不能越界
     *
     * @param len 缓冲区长度
     */
    public PacketWriter(int len) {
        this.buffer = new byte[len];
    }

    public void writeBytesWithLength(byte[] bs) {
        int len = bs.length;
        // The prefix holds only the low 8 bits of the length.
        buffer[position] = (byte) len;
        position++;
        System.arraycopy(bs, 0, buffer, position, len);
        position += len;
    }

    public void writeBytes(byte[] bs, int length) {
        int len = bs.length;
        if (len < length) {
            System.arraycopy(bs, 0, buffer, position, len);
        } else {
            System.arraycopy(bs, 0, buffer, position, length);
        }
        // Advances by the requested width even when fewer bytes were copied: a 7-byte array in a
        // 12-byte slot leaves 5 zero bytes.
        position += length;
    }

    public void writeByte(byte b) {
        buffer[position] = b;
        position++;
    }

    public int getPosition() {
        return position;
    }

    public byte[] getBuffer() {
        return this.buffer;
    }
}
