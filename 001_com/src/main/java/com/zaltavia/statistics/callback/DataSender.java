/*
 * Abstract sink for encoded byte payloads, with a separate flush step; subclasses decide where the
 * bytes go.
 */
package com.zaltavia.statistics.callback;

/**
 * 数据发送器
 */
public abstract class DataSender {

    public abstract void send(byte[] data, int payloadLength, String publicInfoHash);

    public abstract void flush();
}
