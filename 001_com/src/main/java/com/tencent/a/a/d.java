package com.tencent.a.a;

public class d {
    private d() {
        throw new UnsupportedOperationException();
    }

    public static boolean a(c locationProvider) {
        if (locationProvider == null) {
            return false;
        }
        return "gps".equals(locationProvider.a());
    }
}
