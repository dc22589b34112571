// Plain stand-in written for SmartGuide, not the real Mapbox SDK (whose renderer is Android-native
// only): just the members MapboxFragment calls.
package com.mapbox.mapboxsdk.maps;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings for a MapView: the access token and the my-location drawables. Only the token survives
 * parcelling.
 */
public class MapboxMapOptions implements Parcelable {

    private String accessToken;
    private Drawable myLocationForegroundDrawable;
    private Drawable myLocationForegroundBearingDrawable;
    private Drawable myLocationBackgroundDrawable;

    public MapboxMapOptions() {
    }

    private MapboxMapOptions(Parcel in) {
        accessToken = in.readString();
    }

    public MapboxMapOptions accessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public MapboxMapOptions myLocationForegroundDrawables(Drawable foreground, Drawable bearing) {
        myLocationForegroundDrawable = foreground;
        myLocationForegroundBearingDrawable = bearing;
        return this;
    }

    public Drawable getMyLocationForegroundDrawable() {
        return myLocationForegroundDrawable;
    }

    public Drawable getMyLocationForegroundBearingDrawable() {
        return myLocationForegroundBearingDrawable;
    }

    public MapboxMapOptions myLocationBackgroundDrawable(Drawable background) {
        myLocationBackgroundDrawable = background;
        return this;
    }

    public Drawable getMyLocationBackgroundDrawable() {
        return myLocationBackgroundDrawable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The SDK class also writes its other settings to the parcel, such as the camera position
        // and the zoom limits, so they come back after a restore.
        dest.writeString(accessToken);
    }

    public static final Creator<MapboxMapOptions> CREATOR = new Creator<MapboxMapOptions>() {
        @Override
        public MapboxMapOptions createFromParcel(Parcel in) {
            return new MapboxMapOptions(in);
        }

        @Override
        public MapboxMapOptions[] newArray(int size) {
            return new MapboxMapOptions[size];
        }
    };
}
