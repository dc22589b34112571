// Plain stand-in written for SmartGuide, not the real Mapbox SDK (whose renderer is Android-native
// only): just the members MapboxFragment calls.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Describes a marker before it is added to the map.
 */
public class MarkerOptions {

    LatLng position;
    String snippet;
    Icon icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }
}
