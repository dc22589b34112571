// Plain stand-in written for SmartGuide, not the real Mapbox SDK (whose renderer is Android-native
// only): just the members MapboxFragment calls.
package com.mapbox.mapboxsdk.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationServices;

/**
 * A plain FrameLayout that draws, on a blank background, the markers of its MapboxMap placed by a
 * Web Mercator projection of the camera, the info window of the selected marker and the user
 * position. A tap on a marker opens its info window, a tap on the window reports it to the map's
 * listener. There is no renderer to start or stop, so the lifecycle calls have nothing to do.
 */
public class MapView extends FrameLayout {

    private static final float TILE_SIZE_DP = 256f;

    private final MapboxMapOptions options;
    private final MapboxMap mapboxMap;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint windowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final RectF infoWindowRect = new RectF();
    private final GestureDetector gestureDetector;
    private boolean destroyed;

    public MapView(Context context, MapboxMapOptions options) {
        super(context);
        this.options = options;
        mapboxMap = new MapboxMap(this);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14 * density);
        windowPaint.setColor(Color.WHITE);
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /** The map is handed over on the next main-loop turn, unless the view is destroyed by then. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && callback != null) {
                    callback.onMapReady(mapboxMap);
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Nothing is written to the bundle in this stub, so the camera and selected marker are not
     * kept when the activity is recreated; Mapbox's own MapView saves its camera and settings
     * here.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    /** Screen position of a geographic position for the current camera. */
    private PointF project(LatLng position) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double worldSize = TILE_SIZE_DP * density * Math.pow(2, camera.zoom);
        return new PointF((float) (mercatorX(position) - mercatorX(camera.target)) * (float) worldSize + getWidth() / 2f,
                (float) (mercatorY(position) - mercatorY(camera.target)) * (float) worldSize + getHeight() / 2f);
    }

    private static double mercatorX(LatLng position) {
        return (position.getLongitude() + 180) / 360;
    }

    private static double mercatorY(LatLng position) {
        double lat = Math.toRadians(position.getLatitude());
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }

    /** Where a marker's icon is drawn: its bottom centre on the marker position. */
    private RectF iconRect(Marker marker) {
        PointF point = project(marker.getPosition());
        Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
        float width = bitmap == null ? 0 : bitmap.getWidth();
        float height = bitmap == null ? 0 : bitmap.getHeight();
        return new RectF(point.x - width / 2, point.y - height, point.x + width / 2, point.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(232, 228, 220));
        if (mapboxMap.isMyLocationEnabled()) {
            drawMyLocation(canvas);
        }
        for (Marker marker : mapboxMap.getMarkers()) {
            if (marker.getIcon() != null) {
                RectF rect = iconRect(marker);
                canvas.drawBitmap(marker.getIcon().getBitmap(), rect.left, rect.top, null);
            }
        }
        Marker selected = mapboxMap.getSelectedMarker();
        infoWindowRect.setEmpty();
        if (selected != null && selected.getSnippet() != null) {
            RectF icon = iconRect(selected);
            float padding = 8 * density;
            float width = textPaint.measureText(selected.getSnippet()) + 2 * padding;
            float height = textPaint.getTextSize() + 2 * padding;
            infoWindowRect.set(icon.centerX() - width / 2, icon.top - height, icon.centerX() + width / 2, icon.top);
            canvas.drawRoundRect(infoWindowRect, padding, padding, windowPaint);
            canvas.drawText(selected.getSnippet(), infoWindowRect.left + padding,
                    infoWindowRect.bottom - padding - textPaint.descent(), textPaint);
        }
    }

    private void drawMyLocation(Canvas canvas) {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location location = LocationServices.getLocationServices(getContext()).getLastLocation();
        if (location == null) {
            return;
        }
        PointF point = project(new LatLng(location.getLatitude(), location.getLongitude()));
        drawCentred(canvas, options.getMyLocationBackgroundDrawable(), point, 0);
        if (location.hasBearing()) {
            drawCentred(canvas, options.getMyLocationForegroundBearingDrawable(), point, location.getBearing());
        } else {
            drawCentred(canvas, options.getMyLocationForegroundDrawable(), point, 0);
        }
    }

    private static void drawCentred(Canvas canvas, Drawable drawable, PointF point, float rotation) {
        if (drawable == null) {
            return;
        }
        int halfWidth = drawable.getIntrinsicWidth() / 2;
        int halfHeight = drawable.getIntrinsicHeight() / 2;
        drawable.setBounds((int) point.x - halfWidth, (int) point.y - halfHeight, (int) point.x + halfWidth, (int) point.y + halfHeight);
        canvas.save();
        canvas.rotate(rotation, point.x, point.y);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        if (mapboxMap.getSelectedMarker() != null && infoWindowRect.contains(x, y)) {
            mapboxMap.infoWindowClicked();
            return;
        }
        Marker tapped = null;
        for (Marker marker : mapboxMap.getMarkers()) {
            if (marker.getIcon() != null && iconRect(marker).contains(x, y)) {
                tapped = marker;
            }
        }
        mapboxMap.selectMarker(tapped);
    }
}
