/*
 * Turns a configuration response stream into a CfgData. The whole stream is read into memory,
 * passed through Rc4Cipher.crypt, then gzip-decompressed, and the resulting bytes are read as a
 * fixed sequence of nine fields. Each private reader copies its field's width starting at the
 * shared index, stores the converted value in cfg and returns that width. parse adds that width to
 * index, so the next reader starts right after it. The stream is closed in every case, including
 * when reading or decoding throws.
 */
package com.zaltavia.statistics.config;

import com.zaltavia.statistics.util.BytesUtils;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.GzipUtils;
import com.zaltavia.statistics.util.HttpUtils;
import com.zaltavia.statistics.util.Rc4Cipher;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p/>
 * 配置解析器
 */
public class ConfigParser {

    public static CfgData parse(InputStream in) throws IOException {

        CfgData cfg = new CfgData();
        try {
            byte[] data = HttpUtils.readStream(in);
            // Decryption must come before decompression, because the compressed bytes are what is
            // encrypted.
            data = Rc4Cipher.crypt(data);
            data = GzipUtils.decompress(data);

            // Layout, 23 bytes in all: version 1 byte at offset 0, four 4-byte limits at 1, 5, 9
            // and 13, max database store 1 byte at 17, table max 2 bytes at 18, app event count 2
            // bytes at 20, activity flag 1 byte at 22.
            int index = 0;

            // Readers must stay in this order; swapping two calls shifts every later offset and
            // misreads all following fields. Note that max database store comes before table max
            // here, unlike the order saveConfig uses.
            index += readVersion(data, index, cfg);
            index += readMinFlowWifi(data, index, cfg);
            index += readWifiMaxUpload(data, index, cfg);
            index += readMinFlowMobile(data, index, cfg);
            index += readGprsMaxUpload(data, index, cfg);
            index += readMaxDatabaseStore(data, index, cfg);
            index += readTableMaxNumber(data, index, cfg);
            index += readAppEventCount(data, index, cfg);
            // Last field, so its returned width is not needed. A payload shorter than 23 bytes
            // makes System.arraycopy throw an unchecked IndexOutOfBoundsException, which leaves
            // parse after the finally block closes the stream. Bytes past offset 23 are ignored.
            readEnableActivity(data, index, cfg);

        } finally {
            CommonUtil.closeQuietly(in);
        }

        return cfg;
    }

    /**
     * Single byte; BytesUtils.bytesToInt turns it into the int version.
     */
    private static int readVersion(byte[] data, int index, CfgData cfg) {
        byte[] bytes = new byte[1];
        System.arraycopy(data, index, bytes, 0, bytes.length);
        cfg.setVersion(BytesUtils.bytesToInt(bytes));
        return bytes.length;
    }

    private static int readMinFlowWifi(byte[] data, int index, CfgData cfg) {
        byte[] bytes = new byte[4];
        System.arraycopy(data, index, bytes, 0, bytes.length);
        cfg.setMinFlowUploadOnceWifi(BytesUtils.bytesToInt(bytes));
        return bytes.length;
    }

    private static int readWifiMaxUpload(byte[] data, int index, CfgData cfg) {
        byte[] bytes = new byte[4];
        System.arraycopy(data, index, bytes, 0, bytes.length);
        cfg.setWifiMaxUploadSize(BytesUtils.bytesToInt(bytes));
        return bytes.length;
    }

    private static int readMinFlowMobile(byte[] data, int index, CfgData cfg) {
        byte[] bytes = new byte[4];
        System.arraycopy(data, index, bytes, 0, bytes.length);
        cfg.setMinFlowUploadOnceMobile(BytesUtils.bytesToInt(bytes));
        return bytes.length;
    }

    private static int readGprsMaxUpload(byte[] data, int index, CfgData cfg) {
        byte[] bytes = new byte[4];
        System.arraycopy(data, index, bytes, 0, bytes.length);
        cfg.setGprsMaxUploadSize(BytesUtils.bytesToInt(bytes));
        return bytes.length;
    }

    private static int readMaxDatabaseStore(byte[] data, int index, CfgData cfg) {
        // One byte, unlike the 4-byte limits read before it.
        byte[] bytes = new byte[1];
        System.arraycopy(data, index, bytes, 0, bytes.length);
        cfg.setMaxDatabaseStore(BytesUtils.bytesToInt(bytes));
        return bytes.length;
    }

    private static int readTableMaxNumber(byte[] data, int index, CfgData cfg) {
        // Two-byte field, followed by the two-byte app event count.
        byte[] bytes = new byte[2];
        System.arraycopy(data, index, bytes, 0, bytes.length);
        cfg.setTableMaxNumber(BytesUtils.bytesToInt(bytes));
        return bytes.length;
    }

    private static int readAppEventCount(byte[] data, int index, CfgData cfg) {
        byte[] bytes = new byte[2];
        System.arraycopy(data, index, bytes, 0, bytes.length);
        cfg.setAppEventCountWhenCheckUpload(BytesUtils.bytesToInt(bytes));
        return bytes.length;
    }

    private static int readEnableActivity(byte[] data, int index, CfgData cfg) {
        byte[] bytes = new byte[1];
        System.arraycopy(data, index, bytes, 0, bytes.length);
        cfg.setEnableStatisticsActivity(BytesUtils.bytesToInt(bytes));
        return bytes.length;
    }
}
