/*
 * Holds a latitude/longitude pair, built from raw degrees or copied from an Android Location fix.
 */
package fr.solrivo.smartguide.data.GPS;

import android.location.Location;

/**
 * Simple GPS point struct (latitude and longitude)
 */
public class GpsPoint {
    public double latitude;
    public double longitude;

    public GpsPoint(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public GpsPoint(Location location)
    {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    /**
     * Uses the default locale with six decimals: 48.8584 prints as 48.858400 in an English locale.
     */
    public String toString() {
        return String.format("[%f %f]", this.latitude, this.longitude);
    }
}
