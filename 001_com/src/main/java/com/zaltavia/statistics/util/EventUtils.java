/*
 * Builds ActivityRecord events for an activity visit, tagged with the current session id from
 * AgentManager and with the referring activity filtered by resolveRefer.
 */
package com.zaltavia.statistics.util;

import android.content.Context;

import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.event2.ActivityRecord;

public class EventUtils {

    public static ActivityRecord buildEvent(Context context, String activityName, String refer,
                                            long startTime, boolean enableInstrumentation) {
        ActivityRecord event = new ActivityRecord();
        event.setSessionId(AgentManager.getInstance(context).getSessionId());
        event.setStartTime(startTime);
        // Duration and realtime start at zero; CommonUtil.fillEventInfo then adds the fields that
        // depend on the context.
        event.setDuration(0);
        event.setActivityName(activityName);
        event.setRefer(resolveRefer(enableInstrumentation, activityName, refer));
        event.setRealtime(0L);
        CommonUtil.fillEventInfo(event, context);
        return event;
    }

    public static String resolveRefer(boolean enableInstrumentation, String activityName,
                                       String refer) {
        // The refer becomes "" when instrumentation is on or when it names the activity itself,
        // e.g. activity "Main" with refer "Main"; activityName must not be null.
        if (enableInstrumentation) {
            return "";
        }
        if (activityName.equals(refer)) {
            return "";
        } else {
            return refer;
        }
    }


}
