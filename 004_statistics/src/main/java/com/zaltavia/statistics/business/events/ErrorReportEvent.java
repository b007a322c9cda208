/*
 * Holds one error report with its occurrence time, message, repeat count and short hash string. It
 * maps them into a ContentValues row under error_time, message, repeat and short_hash_code, and
 * toString renders them for logs.
 */
package com.zaltavia.statistics.business.events;

import android.content.ContentValues;

import com.zaltavia.statistics.util.Utils;

public class ErrorReportEvent extends BaseEvent {

    /**
     * 上报时间，就是发生时间！不是打点时间！
     */
    private long mErrorTime;

    /**
     * 错误信息
     */
    private String mMessage;

    /**
     * 次数 数据库中表对应字段 repeat
     */
    private int mRepeat;

    /**
     * 根据error信息生成的HashCode
     */
    private String mShorthashcode;

    public ErrorReportEvent(long errorTime, String message, int repeat,
            String hashCode) {

        // Null hash code and message are replaced by empty strings, so those columns never receive
        // null; the time and repeat count are primitives and are kept as passed.
        if (Utils.isNull(hashCode)) {
            hashCode = "";
        }
        if (Utils.isNull(message)) {
            message = "";
        }

        mErrorTime = errorTime;
        mMessage = message;
        mRepeat = repeat;
        mShorthashcode = hashCode;
    }

    @Override
    public ContentValues toContentValues() {

        ContentValues values = new ContentValues();
        // The stored time is the value given to the constructor, not the moment this row is built.
        values.put("error_time", mErrorTime);
        values.put("message", mMessage);
        values.put("repeat", mRepeat);
        values.put("short_hash_code",
                mShorthashcode);
        return values;
    }

    @Override
    public String toString() {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(" ");
        sBuffer.append("errorTime:" + mErrorTime);
        sBuffer.append(",message:" + mMessage);
        sBuffer.append(",repeat:" + mRepeat);
        sBuffer.append(",shorthashcode:" + mShorthashcode);
        sBuffer.append(" ");
        return sBuffer.toString();
    }
}
