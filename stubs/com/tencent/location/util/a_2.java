package com.tencent.location.util;

/**
 * Stand-in for the vendor location SDK (Tencent): the location listener. The stand-in reports
 * provider status and fixes from Android's LocationManager, see {@link f}.
 */
public interface a_2 {

    /**
     * A provider's status changed: 1 enabled, 0 disabled.
     */
    void a(String name, int status, String desc);

    /**
     * A location result: error 0 with the fix, otherwise the error code and its reason.
     */
    void a(c location, int error, String reason);
}
