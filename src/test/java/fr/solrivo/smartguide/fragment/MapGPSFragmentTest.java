/*
 * Robolectric tests of the user pin on the GPS map screen: simulated fixes from the shadow
 * location manager must move the pin's centre to the calibrated map pixel, an orientation sensor
 * event must turn it, and pausing must unregister location listeners until resume. fix builds a
 * GPS Location stamped with the current time, and centre reads the pin's middle in the same "x,y"
 * form as MapFragmentTest.foot. Each test grants fine location before opening home position 15 so
 * that permission checks made while the screen starts succeed.
 */
package fr.solrivo.smartguide.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.TimeUnit;

import fr.solrivo.commonlib.map.SMAMapView;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapGPSFragmentTest {

    /**
     * A Location without both a wall-clock time and an elapsed-realtime stamp counts as incomplete
     * on the platform, so both are set to now.
     */
    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void theUserPinFollowsTheLocationProviderAndTurnsWithTheHeading() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = MapFragmentTest.openHomeTile(15).get();
        SMAMapView map = (SMAMapView) activity.findViewById(R.id.map);
        // No user pin exists until the first fix arrives.
        assertNull(map.pinUser);
        float scale = map.getScale();

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix(48.6922, 6.1825));
        // Runs whatever the location callback posted to the main looper before the pin is
        // measured.
        ShadowLooper.idleMainLooper();
        // These coordinates land at 0.25 and 0.3 of the 512 by 384 map, the same pixel
        // MapFragmentTest expects for POI 1's foot.
        assertEquals(Math.round(0.25 * 512 * scale) + "," + Math.round(0.3 * 384 * scale), centre(map));

        // next fix after the 2 s asked for
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        shadowOf(locationManager).simulateLocation(fix(48.6904, 6.187));
        ShadowLooper.idleMainLooper();
        assertEquals(Math.round(0.7 * 512 * scale) + "," + Math.round(0.6 * 384 * scale), centre(map));

        // the map's north is up (calibration points aligned), so the pin turns by the heading itself
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // For TYPE_ORIENTATION the first value is the azimuth in degrees.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION)).setValues(new float[]{89.6f, 0, 0}).build());
        // The exact 90 with zero tolerance means the 89.6° heading is rounded to a whole degree
        // before it becomes the rotation.
        assertEquals(90f, map.pinUser.getRotation(), 0f);
    }

    @Test
    public void locationUpdatesStopWhileTheMapIsPausedAndStartAgainOnResume() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<BackNavBarActivity> controller = MapFragmentTest.openHomeTile(15);
        SMAMapView map = (SMAMapView) controller.get().findViewById(R.id.map);
        LocationManager locationManager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);

        controller.pause();
        // Pausing must have removed every location listener.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        shadowOf(locationManager).simulateLocation(fix(48.6922, 6.1825));
        ShadowLooper.idleMainLooper();
        // A fix sent while paused reaches no listener, so no pin is created.
        assertNull(map.pinUser);

        controller.resume();
        shadowOf(locationManager).simulateLocation(fix(48.6922, 6.1825));
        ShadowLooper.idleMainLooper();
        // After resume the same fix creates the pin, showing updates were requested again.
        assertNotNull(map.pinUser);
    }

    /**
     * Integer halves on both axes: a pin from top 40 to bottom 81 has a vertical centre of 60.
     */
    private static String centre(SMAMapView map) {
        return (map.pinUser.getLeft() + map.pinUser.getRight()) / 2 + "," + (map.pinUser.getTop() + map.pinUser.getBottom()) / 2;
    }
}
