package com.zaltavia.statistics.core;

import android.content.Context;

public class SessionCheckerSelector {
    private ImprovementChecker checker;
    /**
     * The checker is chosen once. Settings are tried first, then this provider if readable,
     * otherwise CustomerServiceChecker.
     */
    public SessionCheckerSelector(Context context) {
        SettingsImprovementChecker check1 = new SettingsImprovementChecker(context);
        if (check1.isSettingsReadable()) {
            checker = check1;
        } else {
            ImprovementStateChecker check2 = new ImprovementStateChecker(context);
            if (check2.isProviderReadable()) {
                checker = check2;
            } else {
                checker = new CustomerServiceChecker(context);
            }
        }
    }
    public boolean isStateAvailable() {
        return checker.checkImprovementState();
    }
}
