/*
 * Shows the user's position as a pin on the map and turns that pin to follow the compass,
 * corrected by the map's own rotation. initContentViews reads the view description from the
 * arguments and then checks the location permission. Once it is granted, now or in
 * onRequestPermissionsResult, doLocation starts GPS updates, derives angle from the map's
 * calibration points and places the pin at the best last known fix. onResume and onPause start and
 * stop the sensor and GPS listeners; onLocationChanged creates or moves the pin and
 * onSensorChanged turns it. A refused permission shows a Snackbar that offers to ask again or to
 * open the app settings.
 */
package fr.solrivo.smartguide.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v13.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.GPS.GpsPoint;
import fr.solrivo.smartguide.data.content.CalibrationPoint;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;

import java.util.ArrayList;
import java.util.List;

public class MapGPSFragment extends MapFragment implements LocationListener, SensorEventListener {
    private String TAG = "GPSMapFragment";

    //Permission ID number
    private int LOCATION_PERMISSION_ID = 0;

    /**
     * Stays null until doLocation runs, which is why onResume and onPause test it before use.
     */
    protected LocationManager locationManager;
    /**
     * Set in checkLocationPermission before any permission decision, so the orientation listener
     * can be registered even when location is refused.
     */
    protected SensorManager sensorManager;
    /**
     * Map rotation in degrees, subtracted from the compass heading in onSensorChanged.
     */
    protected double angle;
    protected List<CalibrationPoint> calibrationPoints;

    /**
     * Stays null when the fragment has no arguments.
     */
    protected ViewControllerDescription viewController;

    public static MapGPSFragment newInstance()
    {
        return new MapGPSFragment();
    }

    @Override
    protected void initContentViews() {
        super.initContentViews();

        // getArguments returns null when no arguments Bundle was set, so the extra is read only
        // when one exists.
        Bundle argument = getArguments();
        //check argument control
        if(argument != null)
            viewController = (ViewControllerDescription) argument.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);

        // Runs last because a granted permission leads straight into doLocation, which uses
        // mapView, map and viewController.
        checkLocationPermission();
    }

    //Map rotation in degrees, computed from the three calibration points
    protected void getAngle (){
        // Any count other than three, including an empty or null list, leaves the map unrotated.
        if(calibrationPoints != null && calibrationPoints.size() == 3) {
            CalibrationPoint a = calibrationPoints.get(0);
            CalibrationPoint o = calibrationPoints.get(1);
            CalibrationPoint b = calibrationPoints.get(2);

            // a and o share a latitude, so the map is upright: 0 degrees when b lies below a, 180
            // when above.
            if (a.lat == o.lat) {
                if (a.lat > b.lat) {
                    angle = 0.0f;
                } else {
                    angle = 180.0f;
                }
            } else if (a.lng == o.lng) {
                // a and o share a longitude, so the map is a quarter turn: -90 when b's longitude
                // is less than a's, otherwise 90.
                if (a.lng > b.lng) {
                    angle = -90.0f;
                } else {
                    angle = 90.0f;
                }
            } else {
                // The x, y and z prefixes hold points a, o and b, with suffix a for latitude and b
                // for longitude.
                double xa = a.lat;
                double xb = a.lng;

                double ya = o.lat;
                double yb = o.lng;

                double za = b.lat;
                double zb = b.lng;

                double om = Math.sqrt(Math.pow(xa - ya, 2) + Math.pow(xb - yb, 2));
                double oa = Math.sqrt(Math.pow(za - ya, 2) + Math.pow(zb - yb, 2));

                // 57.2958 turns radians into degrees. Example: a=(3,4), o=(0,0), b=(0,5) give om=5
                // and oa=5, so atan(1) gives 45; a=(-3,4) gives -45 through the sign test below.
                // If b equals o, oa is 0 and atan of infinity gives about 90.
                angle = (Math.atan(om / oa) * 57.2958);

                if (xa < ya){
                    angle = -angle;
                }
            }
        }
        else {
            angle = 0.0f;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The orientation sensor reports the compass heading in degrees in values[0], which
        // onSensorChanged reads.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
        // locationManager is set once location is allowed; the updates stopped on pause start again.
        if (locationManager != null)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this);
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged");
        // The first fix creates the pin, but only when the description names a pin image; later
        // fixes only move it.
        if(mapView.pinUser == null) {
            if(viewController.getDescription(RString(R.string.map_user_pin)) != null){
                GpsPoint myGps = new GpsPoint(location.getLatitude(), location.getLongitude());
                String pinfileName = (String) viewController.getDescription(RString(R.string.map_user_pin));

                // setPinUser takes longitude before latitude; the pin image is scaled by the
                // screen density.
                mapView.setPinUser(myGps.longitude, myGps.latitude, assetManager.getDrawable(pinfileName).density(density));
            }
        }
        else {
            GpsPoint myGps = new GpsPoint(location.getLatitude(), location.getLongitude());
            mapView.movePinUser(myGps.longitude, myGps.latitude);
        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        try {
            // Only creates a missing pin, and needs both the pin image and pin colour
            // descriptions.
            if(mapView.pinUser == null && viewController.getDescription(RString(R.string.map_user_pin)) != null && viewController.getDescription(RString(R.string.map_color_user_pin)) != null){
                // Uses the network provider's last known fix rather than GPS.
                if(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                    GpsPoint myGps = new GpsPoint(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLatitude(), locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLongitude());
                    String pinfileName = (String) viewController.getDescription(RString(R.string.map_user_pin));

                    mapView.setPinUser(myGps.longitude, myGps.latitude, assetManager.getDrawable(pinfileName).density(density));
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "Location permission not allowed by user");
        } catch (NullPointerException e) {
            Log.w(TAG, "No system device for location");
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Any provider this listener follows being turned off sends the user to the system
        // location settings.
        Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(i);
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        if(mapView.pinUser != null) {
            // Heading rounded to whole degrees; heading 100 with angle 45 turns the pin to 55.
            float degree = Math.round(event.values[0]);
            mapView.pinUser.setRotation(degree - (float) angle);
        }
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    //Get the most accurate last known location among the enabled providers
    private Location getLastKnownLocation(LocationManager mLocationManager) throws SecurityException{
        // Only enabled providers are asked; the method returns null if none has a fix.
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // A lower accuracy value is a smaller error radius, so it wins.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    private void doLocation()
    {
        try {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            //Listeners
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, this);

            // The empty list is replaced at once by the map's points; if those are missing,
            // getAngle leaves angle at 0.
            calibrationPoints = new ArrayList<CalibrationPoint>();
            calibrationPoints = map.getCalibration_points();
            getAngle();

            if(viewController.getDescription(RString(R.string.map_user_pin)) != null){
                // getLastKnownLocation is called again for each coordinate, so each call repeats
                // the provider scan.
                if(getLastKnownLocation(locationManager) != null) {
                    GpsPoint myGps= new GpsPoint(getLastKnownLocation(locationManager).getLatitude(),getLastKnownLocation(locationManager).getLongitude());
                    String pinfileName = (String) viewController.getDescription(RString(R.string.map_user_pin));

                    mapView.setPinUser(myGps.longitude, myGps.latitude, assetManager.getDrawable(pinfileName).density(density));
                }
            }

            sensorManager = (SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE);

        } catch (SecurityException e) {
            // Any exception here skips the remaining steps; sensorManager was already set in
            // checkLocationPermission.
            Log.w(TAG, "Location permission not allowed by user");
        } catch (NullPointerException e) {
            Log.w(TAG, "No system device for location");
        }

    }

    @TargetApi(23)
    private void checkLocationPermission() {
        //Listener
        sensorManager = (SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE);

        // Permission already held: location starts without asking.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            doLocation();
        }
        else  {
            // No rationale is expected either on the first request or after a permanent refusal;
            // either way the system dialog is shown, and onRequestPermissionsResult handles the
            // answer.
            if(!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)){
                //Automatically ask permission
                askLocationPermission();
            }
            else {
                //Location permission refused
                locationPermissionRefused();
            }
        }
    }

    /**
     * The system dialog will no longer appear, so the Snackbar's action opens this app's settings
     * page instead.
     */
    private void locationPermissionRefusedAndHide() {

        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.ANDROID_PERMISSION_ALWAYS_DENIED, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.ANDROID_SETTINGS, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI selects this app's details screen.
                i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                startActivity(i);
            }
        });
        snackbar.show();

        Log.w(TAG, "Location permission refused & hide");
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches the request code sent by askLocationPermission.
        if (requestCode == LOCATION_PERMISSION_ID) {
            // An empty grantResults, as when the request is interrupted, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Location permission granted
                doLocation();
            }
            else {
                // After a denial, a false rationale means the user chose not to be asked again.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    //Location permission permanently refused
                    locationPermissionRefusedAndHide();
                }
                else {
                    //Location permission refused
                    locationPermissionRefused();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The user refused once but can still be asked, so the Snackbar action asks again.
     */
    private void locationPermissionRefused() {

        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.ANDROID_PERMISSION_LOCATION_DENIED, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.ANDROID_PERMISSION_ENABLE, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askLocationPermission();
            }
        });
        snackbar.show();

        Log.w(TAG, "Location permission refused");
    }

    @TargetApi(23)
    private void askLocationPermission() {
        // The answer arrives in onRequestPermissionsResult with LOCATION_PERMISSION_ID.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A switch to landscape is sent back to portrait.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

}
