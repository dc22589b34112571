// Plain stand-in written for SmartGuide, not the real Mapbox SDK (whose renderer is Android-native
// only): just the members MapboxFragment calls.
package com.mapbox.mapboxsdk;

import android.content.Context;

/**
 * Holds the access token given at start-up; getInstance() is null until start() is called.
 */
public class MapboxAccountManager {

    private static MapboxAccountManager instance;

    private final String accessToken;

    private MapboxAccountManager(String accessToken) {
        this.accessToken = accessToken;
    }

    public static MapboxAccountManager start(Context context, String accessToken) {
        instance = new MapboxAccountManager(accessToken);
        return instance;
    }

    public static MapboxAccountManager getInstance() {
        return instance;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
