package com.tencent.location.util;

/**
 * Stand-in for the vendor location SDK (Tencent): a location request.
 */
public class b {

    /** Whether GPS may answer; without it the other providers (network, fused) do. */
    boolean gps = true;

    /** Wanted time between updates, in ms. */
    long interval;

    /** Detail wanted: 0 latitude/longitude only, 1 and above also the address. */
    int level;

    public static b a() {
        return new b();
    }

    public b a(boolean gps) {
        this.gps = gps;
        return this;
    }

    public b a(long interval) {
        this.interval = interval;
        return this;
    }

    public b a(int level) {
        this.level = level;
        return this;
    }
}
