package fr.solrivo.smartguide.geofence;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Circular geofences watched with the platform LocationManager: each location update is checked
 * against every circle and the listeners are told when a request id is entered or left. Circles
 * added under the same request id form one zone.
 */
public class GeofenceManager {

    private static final String TAG = "GeofenceManager";

    /** Minimum time (ms) and distance (m) between two location updates. */
    private static final long MIN_TIME_UPDATES = 5000;
    private static final float MIN_DISTANCE_UPDATES = 5;

    private final Context context;
    private final LocationManager locationManager;

    /**
     * Request id to its circles, each {lat, lng, radius in metres}. Insertion order is the order
     * in which zones are checked, and so the order of the callbacks within one update.
     */
    private final Map<String, List<double[]>> geofences = new LinkedHashMap<>();
    /**
     * Zones the last location was inside. A transition is reported only when membership changes,
     * so staying inside a zone gives one enter, not one per update.
     */
    private final Set<String> insideRequestIds = new HashSet<>();
    private final List<GeofenceListener> listeners = new ArrayList<>();

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // start registers this listener on the main looper, so the zone checks and all
            // listener calls run on the main thread.
            checkLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public GeofenceManager(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Adds a circle of radius metres around (lat, lng) to the zone of requestId.
     */
    public void addGeofenceEnter(String requestId, double lat, double lng, int radius) {
        List<double[]> circles = geofences.get(requestId);
        if (circles == null) {
            circles = new ArrayList<>();
            geofences.put(requestId, circles);
        }
        // A zone added while the device is already inside it is reported as entered at the next
        // location update.
        circles.add(new double[]{lat, lng, radius});
    }

    public void addGeofenceListener(GeofenceListener listener) {
        listeners.add(listener);
    }

    /**
     * Requests location updates from the GPS provider and from the network provider when the
     * device has them. The callback gets SUCCESS, or an error status when the location
     * permission is missing or no provider exists.
     */
    public void start(ResultCallback<Status> callback) {
        Status status;
        if (locationManager == null) {
            status = new Status(CommonStatusCodes.ERROR, "location service unavailable");
        } else if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            status = new Status(CommonStatusCodes.ERROR, "location permission not granted");
        } else {
            List<String> providers = locationManager.getAllProviders();
            int requested = 0;
            try {
                // Both providers feed the same listener, so updates from either are checked
                // against the zones.
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (providers != null && providers.contains(provider)) {
                        // At most one update every 5 s, and only after 5 m of movement, per
                        // provider.
                        locationManager.requestLocationUpdates(provider, MIN_TIME_UPDATES, MIN_DISTANCE_UPDATES, locationListener, Looper.getMainLooper());
                        requested++;
                    }
                }
                status = requested > 0
                        ? new Status(CommonStatusCodes.SUCCESS)
                        : new Status(CommonStatusCodes.ERROR, "no location provider");
            } catch (SecurityException e) {
                status = new Status(CommonStatusCodes.ERROR, "location permission not granted");
            }
        }
        Log.d(TAG, "start : " + status);
        if (callback != null) {
            callback.onResult(status);
        }
    }

    /**
     * Enter and exit transitions of every zone for this location.
     */
    protected void checkLocation(Location location) {
        // Reused for every circle; distanceBetween writes the distance in metres to index 0.
        float[] distance = new float[1];
        for (Map.Entry<String, List<double[]>> geofence : geofences.entrySet()) {
            boolean inside = false;
            for (double[] circle : geofence.getValue()) {
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), circle[0], circle[1], distance);
                // One containing circle is enough for the zone; a point exactly on the edge counts
                // as inside.
                if (distance[0] <= circle[2]) {
                    inside = true;
                    break;
                }
            }
            String requestId = geofence.getKey();
            // add returns false when the zone was already inside, so enter fires only on the
            // change from outside.
            if (inside && insideRequestIds.add(requestId)) {
                // Iterates over a copy so a listener may add or remove listeners while it is being
                // called.
                for (GeofenceListener listener : new ArrayList<>(listeners)) {
                    listener.onLocationEnter(requestId);
                }
            } else if (!inside && insideRequestIds.remove(requestId)) {
                for (GeofenceListener listener : new ArrayList<>(listeners)) {
                    listener.onLocationExit(requestId);
                }
            }
        }
    }

    public void onDestroy() {
        if (locationManager != null) {
            // One call stops both providers, since both were registered with this same listener.
            locationManager.removeUpdates(locationListener);
        }
        // Zones and inside state are kept; only the updates and the listeners are dropped.
        listeners.clear();
    }
}
