package com.tencent.location.util;

/**
 * Stand-in for the vendor location SDK (Tencent): one location fix.
 */
public class c {

    private final double latitude;

    private final double longitude;

    private final String address;

    c(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    /** Latitude. */
    public double c() {
        return latitude;
    }

    /** Longitude. */
    public double b() {
        return longitude;
    }

    /** Address, "" if none is known. */
    public String e() {
        return address;
    }
}
