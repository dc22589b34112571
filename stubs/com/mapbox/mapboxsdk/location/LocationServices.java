// Plain stand-in written for SmartGuide, not the real Mapbox SDK (whose renderer is Android-native
// only): just the members MapboxFragment calls.
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device position, from the platform LocationManager. Needs a location permission.
 */
public class LocationServices {

    private static LocationServices instance;

    private final LocationManager locationManager;

    private LocationServices(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationServices getLocationServices(Context context) {
        if (instance == null) {
            instance = new LocationServices(context);
        }
        return instance;
    }

    /** The most recent last known fix of the enabled providers, or null when there is none. */
    public Location getLastLocation() {
        Location last = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }
}
