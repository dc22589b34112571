// Plain stand-in written for SmartGuide, not the real Mapbox SDK (whose renderer is Android-native
// only): just the members MapboxFragment calls.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * A pin at a position, with the snippet its info window shows.
 */
public class Marker {

    private final LatLng position;
    private final String snippet;
    private final Icon icon;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public Icon getIcon() {
        return icon;
    }
}
