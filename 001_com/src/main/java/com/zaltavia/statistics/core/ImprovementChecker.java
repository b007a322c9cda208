/*
 * Base for the readers of the user-experience option. checkImprovementState wraps the subclass
 * read so that any exception yields false.
 */
package com.zaltavia.statistics.core;

import android.content.Context;

/**
 * 通过类似策略模式读取用户体验选项的状态
 */
public abstract class ImprovementChecker {

    protected Context context;

    public ImprovementChecker(Context context) {
        this.context = context;
    }

    public boolean checkImprovementState() {
        try {
            return readImprovementState();
        } catch (Exception e) {
            return false;
        }
    }

    protected abstract boolean readImprovementState();

}
