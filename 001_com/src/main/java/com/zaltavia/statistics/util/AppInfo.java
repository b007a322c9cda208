/*
 * Value object: both strings are fixed by the constructor and no setter exists, so an instance
 * never changes; null arguments are kept and returned as given.
 */
package com.zaltavia.statistics.util;

/**
 * An installed application: package name and label.
 */
public class AppInfo {

    private String packageName;
    private String appName;

    public AppInfo(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }
}
