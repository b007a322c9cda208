/*
 * Holds a process-wide statistics on/off switch and thin wrappers over EventStorage for deleting
 * all events and counting events of one type.
 */
package com.zaltavia.statistics.util;

import android.content.Context;

import com.zaltavia.statistics.storage2.EventStorage;

public class InternalUtils {
    private static boolean enabled; // 统计开关

    static {
        // The switch starts on; this class offers only disable and has no way to turn it back on.
        enabled = true;
    }

    /*======开关处理 ===============*/
    public static boolean isEnabled() {
        return enabled;
    }

    protected static void disable() {
        enabled = false;
    }

    /*========事件持久化存储=============*/
    /**
     * 删除事件数据
     */
    protected static final void remove(Context context) {
        EventStorage.getInstance(context).deleteAll();
    }


    /**
     * 返回指定类型的事件数量
     */
    protected static final int getCount(int type, Context context) {
        return EventStorage.getInstance(context).getCount(type);
    }


}
