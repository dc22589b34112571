// Plain stand-in written for SmartGuide, not the real Mapbox SDK (whose renderer is Android-native
// only): just the members MapboxFragment calls.
package com.mapbox.mapboxsdk.maps;

import android.util.Log;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * The map shown by a MapView: its camera, its markers, the selected marker whose info window is
 * open, and whether the user position is shown. This stand-in draws no tiles, so the style URL is
 * only kept.
 */
public class MapboxMap {
    private static final String TAG = "MapboxMap";

    public interface OnInfoWindowClickListener {
        /** Return true to keep the info window open, false to let the tap close it. */
        boolean onInfoWindowClick(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition.Builder().build();
    private String styleUrl;
    private Marker selectedMarker;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private boolean myLocationEnabled;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setStyleUrl(String styleUrl) {
        this.styleUrl = styleUrl;
        Log.i(TAG, "Style " + styleUrl + " kept; this stand-in draws no map tiles");
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
        mapView.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    public void selectMarker(Marker marker) {
        selectedMarker = marker;
        mapView.invalidate();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.invalidate();
    }

    CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    List<Marker> getMarkers() {
        return markers;
    }

    Marker getSelectedMarker() {
        return selectedMarker;
    }

    boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Tap on the open info window: tells the listener, then closes the window unless it kept it. */
    void infoWindowClicked() {
        if (onInfoWindowClickListener == null || !onInfoWindowClickListener.onInfoWindowClick(selectedMarker)) {
            selectMarker(null);
        }
    }
}
