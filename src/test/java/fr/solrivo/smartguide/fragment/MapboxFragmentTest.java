/*
 * Robolectric test of the street map screen at home position 16: synthetic touches tap the marker
 * at the camera target and then its info window, which must open that marker's POI screen. Then a
 * last known location is set, the locate-me button is clicked and the screen goes through pause
 * and resume, after which the marker at the camera target must be POI 2's. tap sends a down and up
 * pair at one point, and tapCentredMarkerAndItsInfoWindow turns the view's centre into the two tap
 * points.
 */
package fr.solrivo.smartguide.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapboxFragmentTest {

    /**
     * Down and up at the same point 50 ms apart, well inside the long-press timeout, so the pair
     * reads as a single tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the marker whose position is the camera target, then its info window (drawn above the 32 px pin). */
    private static void tapCentredMarkerAndItsInfoWindow(ViewGroup map) {
        // The view's centre is where the camera target is drawn.
        int x = map.getWidth() / 2, y = map.getHeight() / 2;
        // 10 px above the target falls inside the 32 px pin that stands on it.
        tap(map, x, y - 10);
        // A full draw pass runs between the two taps, so the info window opened by the first tap
        // is rendered before it is hit.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        // 5 px above the pin's top: for an 800 px tall view the taps land at y 390 and then 363.
        tap(map, x, y - 32 - 5);
    }

    @Test
    public void streetMapShowsThePOIMarkersOpensThePOIFromTheInfoWindowAndCentresOnTheLastLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<BackNavBarActivity> controller = MapFragmentTest.openHomeTile(16);
        Activity activity = controller.get();
        // Runs work the map posted during setup before its view is read.
        ShadowLooper.idleMainLooper();
        // The map is the root view of the screen's first fragment.
        ViewGroup map = (ViewGroup) activity.getFragmentManager().getFragments().get(0).getView();

        // the camera starts on POI 1 (start_center of the map): its window opens and leads to that POI
        tapCentredMarkerAndItsInfoWindow(map);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackNavBarActivity.class.getName(), intent.getComponent().getClassName());
        ViewControllerDescription poiScreen = (ViewControllerDescription) intent.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        assertEquals(1, poiScreen.getDescription("poi_poi_idx"));

        // "locate me": the platform's last fix is at POI 2, the camera goes there
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.6904);
        fix.setLongitude(6.187);
        fix.setTime(System.currentTimeMillis());
        // The shadow returns this fix as the GPS provider's last known location; the coordinates
        // are those of the second fix in MapGPSFragmentTest.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ((ViewGroup) map.getChildAt(0)).getChildAt(0).performClick();
        // The screen is paused and resumed after the locate-me click and before the marker at the
        // centre is tapped again.
        controller.pause().resume();
        tapCentredMarkerAndItsInfoWindow(map);
        poiScreen = (ViewControllerDescription) shadowOf(activity).getNextStartedActivity().getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        // A POI index of 2 means the camera moved from POI 1 to the fix.
        assertEquals(2, poiScreen.getDescription("poi_poi_idx"));
        // The info window tap started exactly one screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
