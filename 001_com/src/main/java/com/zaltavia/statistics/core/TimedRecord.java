package com.zaltavia.statistics.core;

/**
 * define the records
 */
public class TimedRecord {

    /**
     * startMillis is the wall-clock start. startNanos is the monotonic start that PageObserver
     * subtracts to get durations.
     */
    protected long startMillis;
    protected long startNanos;

    /**
     * @param startMillis start time of the record
     * @param startNanos  start time of the record in nanoseconds
     */
    public TimedRecord(long startMillis, long startNanos) {
        this.startMillis = startMillis;
        this.startNanos = startNanos;
    }

    public long getStartNanos() {
        return startNanos;
    }
}
