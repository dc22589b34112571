// Plain stand-in written for SmartGuide, not the real Mapbox SDK (whose renderer is Android-native
// only): just the members MapboxFragment calls.
package com.mapbox.mapboxsdk.maps;

/**
 * Map decorations; this stand-in draws neither a logo nor an attribution, so the flags only record
 * what was asked.
 */
public class UiSettings {

    private boolean logoEnabled = true;
    private boolean attributionEnabled = true;

    public void setLogoEnabled(boolean enabled) {
        logoEnabled = enabled;
    }

    public void setAttributionEnabled(boolean enabled) {
        attributionEnabled = enabled;
    }
}
