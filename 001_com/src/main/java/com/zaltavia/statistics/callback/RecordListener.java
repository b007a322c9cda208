package com.zaltavia.statistics.callback;

/**
 * Told a table's row count after each insert (onRecordAdded) or delete (onRecordRemoved).
 */
public abstract class RecordListener {

    public void onIncrease(int count) {
        onRecordAdded(count);
    }

    public void onDecrease(int count) {
        onRecordRemoved(count);
    }

    public abstract void onRecordAdded(long count);

    public abstract void onRecordRemoved(long count);
}
