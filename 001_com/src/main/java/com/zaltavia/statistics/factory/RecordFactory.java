/*
 * Returns one shared EventRecorder per event kind (1 session, 2 activity, 3 page) and null for
 * other kinds. Each recorder is created on first request with that call's context and cached in a
 * static SparseArray, and later calls reuse it whatever context they pass.
 */
package com.zaltavia.statistics.factory;

import android.content.Context;
import android.util.SparseArray;

import com.zaltavia.statistics.event.BaseEvent;

public class RecordFactory {

    private static SparseArray<EventRecorder> cache = new SparseArray<>(3);

    public static EventRecorder obtainRecorder(Context c, BaseEvent e) {
        int kind = e.getKind();
        EventRecorder r = cache.get(kind);
        if (r == null) {
            switch (kind) {
                case 1:
                    r = new SessionEventRecorder(c);
                    break;
                case 2:
                    r = new ActivityEventRecorder(c);
                    break;
                case 3:
                    r = new PageEventRecorder(c);
                    break;
                default:
                    break;
            }
            cache.put(kind, r);
        }
        return r;
    }
}
