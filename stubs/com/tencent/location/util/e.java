package com.tencent.location.util;

/**
 * Stand-in for the vendor location SDK (Tencent): tells whether the SDK's native library is
 * loaded. The stand-in has no native part (Android's LocationManager does the work), so it is
 * always ready.
 */
public class e {

    public static boolean a() {
        return true;
    }
}
