/*
 * Picks, once at construction, the ImprovementChecker that answers the user-experience option, and
 * delegates every query to it.
 */
package com.zaltavia.statistics.core;

import android.content.Context;

public class ImprovementCheckerSelector {
    private ImprovementChecker checker;
    /**
     * The checker is chosen once. Settings are tried first, then this provider if readable,
     * otherwise CustomerServiceChecker.
     */
    public ImprovementCheckerSelector(Context context) {
        SettingsImprovementChecker settingsChecker = new SettingsImprovementChecker(context);
        if (settingsChecker.isSettingsReadable()) {
            checker = settingsChecker;
        } else {
            ImprovementStateChecker providerChecker = new ImprovementStateChecker(context);
            if (providerChecker.isProviderReadable()) {
                checker = providerChecker;
            } else {
                checker = new CustomerServiceChecker(context);
            }
        }
    }
    /**
     * Rereads the state through the chosen checker on each call. Any exception in it reads as
     * false.
     */
    public boolean isImprovementEnabled() {
        return checker.checkImprovementState();
    }
}
