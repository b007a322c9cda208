/*
 * Maps a record type number to a reader for that table's rows.
 */
package com.zaltavia.statistics.storage;

import com.zaltavia.statistics.event2.ActivityRecord;
import com.zaltavia.statistics.event2.AppEvent;
import com.zaltavia.statistics.event2.ErrorRecord;
import com.zaltavia.statistics.event2.SessionRecord;

/**
 * One parser per record type of TableIds.
 */
public class ParserFactory {

    /**
     * Each case returns a method reference as the RecordParser. Type 3 and any value other than 0,
     * 1 or 2, including negative ones, get the error-record parser.
     */
    public static RecordParser create(int type) {
        switch (type) {
            case 0:
                return SessionRecord::fromCursor;
            case 1:
                return ActivityRecord::fromCursor;
            case 2:
                return AppEvent::fromCursor;
            default:
                return ErrorRecord::fromCursor;
        }
    }
}
