/*
 * Stand-in for the customer-service app's statistics service, the one the SDK binds with the
 * action IStatisticsInterface's class name in that app's package. It answers the user's "user experience
 * improvement" choice from its own state, which a test or the example sets.
 */
package com.obtatec.gncustomerservice.aidl.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class StatisticsService extends Service {

    public static volatile boolean improvementState;

    @Override
    public IBinder onBind(Intent intent) {
        return new IStatisticsInterface.Stub() {
            @Override
            public boolean getUserImprovementState() {
                return improvementState;
            }
        };
    }
}
