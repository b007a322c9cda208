package com.zaltavia.statistics.core;

/**
 * Record types, each with its own table: 0 session, 1 activity, 2 app_event, 3 error_report.
 */
public class TableIds {

    public static final int[] TYPES = {0, 1, 2, 3};

    public static final int[] TABLE_TYPES = TYPES;

    private static final String[] NAMES = {"session", "activity", "app_event", "error_report"};

    public static String getTypeName(int type) {
        return NAMES[type];
    }
}
