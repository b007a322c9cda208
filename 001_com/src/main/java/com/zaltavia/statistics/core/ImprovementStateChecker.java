/*
 * Reads an improvement-plan state from another app's content provider and returns true only when
 * the state column is "Y". readImprovementState throws when no row can be read. isProviderReadable
 * turns that throw into false and discards the state itself.
 */
package com.zaltavia.statistics.core;

import android.content.Context;
import android.database.Cursor;

import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.LogUtils;

/**
 * 从客服应用的 provider 读取改进计划状态
 *
 */
public class ImprovementStateChecker extends ImprovementChecker {
    private static final String TAG = ImprovementStateChecker.class
            .getSimpleName();


    public ImprovementStateChecker(Context context) {
        super(context);
    }
    public boolean isProviderReadable() {
        try {
            readImprovementState();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected boolean readImprovementState() {
        Cursor cursor = null;
        try {
            cursor = CursorUtils.queryUri("content://com.obtatec.gncustomerservice/improvement", context);
            if (CursorUtils.hasFirstRow(cursor)) {
                String state = CursorUtils.getString(cursor, "state");
                LogUtils.error(TAG, LogUtils.formatCaller("getImprovementStateFromCustomerServiceProvider")
                        + " state = " + state );
                // Any other value, including a null column, gives false but still counts as a
                // successful read.
                return "Y".equals(state);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "getImprovementStateFromCustomerServiceProvider() " + e.toString());
        } finally {
            CursorUtils.closeCursor(cursor);
        }

        // Reached when the cursor has no first row or the query threw. In both cases the cursor
        // has already been closed in the finally block.
        throw new RuntimeException("can not get state from customer provider");
    }
}
