package com.zaltavia.statistics.task;

import android.content.Context;

import com.zaltavia.statistics.event2.ErrorRecord;
import com.zaltavia.statistics.storage2.EventStorage;
import com.zaltavia.statistics.util.Base64Encoder;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.HashUtil;

public class ThrowableReportTask extends AsyncJob {

    private Throwable throwable;
    private Context context;
    private long timestamp;

    public ThrowableReportTask(Context context, Throwable throwable, long timestamp) {
        this.throwable = throwable;
        this.timestamp = timestamp;
        this.context = context;
    }

    private boolean isOversized(byte[] buffer) {
        int maxBufferSize = 5000;
        if (buffer.length > maxBufferSize) {
            return true;
        }
        return false;
    }

    private String truncate(byte[] buffer) {
        int maxBufferSize = 5000;
        byte[] limitedContent = new byte[maxBufferSize];
        System.arraycopy(buffer, 0, limitedContent, 0, maxBufferSize);
        return new String(limitedContent);
    }

    @Override
    protected void doWork() {
        saveReport(createRecord());
    }

    private void saveReport(ErrorRecord errRecord) {
        EventStorage.getInstance(context).addEvent(errRecord);
    }

    /**
     * 生成投递单元
     */

    private ErrorRecord createRecord() {
        ErrorRecord record = new ErrorRecord();

        String content = formatThrowable();

        record.setMessage(content);
        record.setStartTime(timestamp);
        record.setShortHashCode(HashUtil.hashString(content));
        record.setRepeat(1);
        CommonUtil.fillEventInfo(record,context);
        
        return record;
    }

    private String encodeReport(String content) {

        final String prefix = CommonUtil.getReportPrefix();
        return Base64Encoder.encode(prefix + content);
    }

    private String formatThrowable() {
        String content = CommonUtil.getStackTraceString(throwable);

        byte[] buffer = content.getBytes();
        if (isOversized(buffer)) {
            content = truncate(buffer);
        }
        return encodeReport(content);
    }


    @Override
    protected void cleanup() {
        throwable = null;
    }
}
