package com.tencent.location.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor location SDK (Tencent): the location manager, backed by Android's
 * LocationManager. Updates come from every provider but the passive one (GPS only if the request
 * allows it) on the caller's looper, or the main looper; the newest last known fix of those
 * providers is delivered at once. The address comes from Android's Geocoder, "" without one.
 */
public class f {

    private final LocationManager manager;

    /** Names the address of each fix. */
    final Geocoder geocoder;

    /** The SDK key; the device's providers need none. */
    String key;

    private final Map<a_2, LocationListener> listeners = new HashMap<a_2, LocationListener>();

    private f(Context context) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.geocoder = new Geocoder(context);
    }

    public static f a(Context context) {
        return new f(context);
    }

    public void a(String key) {
        this.key = key;
    }

    /**
     * Starts updates to the listener, replacing its earlier ones. Returns 0, or 1 when the app
     * lacks the location permission.
     */
    public int a(final b request, final a_2 listener) {
        a(listener);
        LocationListener relay = new LocationListener() {
            @Override
            public void onLocationChanged(Location l) {
                listener.a(new c(l.getLatitude(), l.getLongitude(), request.level > 0 ? address(l) : ""), 0, "");
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.a(provider, 1, "enabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.a(provider, 0, "disabled");
            }
        };
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Location last = null;
        try {
            for (String p : manager.getAllProviders()) {
                if (LocationManager.PASSIVE_PROVIDER.equals(p) || (!request.gps && LocationManager.GPS_PROVIDER.equals(p))) {
                    continue;
                }
                manager.requestLocationUpdates(p, request.interval, 0, relay, looper);
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
        } catch (SecurityException ex) {
            manager.removeUpdates(relay);
            return 1;
        }
        listeners.put(listener, relay);
        if (last != null) {
            relay.onLocationChanged(last);
        }
        return 0;
    }

    /**
     * Stops the listener's updates.
     */
    public void a(a_2 listener) {
        LocationListener relay = listeners.remove(listener);
        if (relay != null) {
            manager.removeUpdates(relay);
        }
    }

    private String address(Location l) {
        if (!Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> list = geocoder.getFromLocation(l.getLatitude(), l.getLongitude(), 1);
            String line = list == null || list.isEmpty() ? null : list.get(0).getAddressLine(0);
            return line == null ? "" : line;
        } catch (IOException ex) {
            return "";
        }
    }
}
