package com.zaltavia.statistics.callback;

/**
 * Told a table's row count after each insert (onTick) or delete (onIdle).
 */
public abstract class RecordListener {

    public void onIncrease(int count) {
        onTick(count);
    }

    public void onDecrease(int count) {
        onIdle(count);
    }

    public abstract void onTick(long count);

    public abstract void onIdle(long count);
}
