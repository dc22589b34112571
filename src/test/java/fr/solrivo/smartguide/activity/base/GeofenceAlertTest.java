/*
 * Follows ListActivity's location flow from start to finish. With GPS off, the screen prompts to
 * open the location settings. Once positions arrive, one inside a POI's radius raises an alert
 * whose right button opens that POI's page. The permission grant and the disabled provider are set
 * up before controller.setup(), so the checks made at creation see them. Positions are pushed
 * through the shadow LocationManager, and the main looper is drained so the listeners run.
 */
package fr.solrivo.smartguide.activity.base;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.concurrent.TimeUnit;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.ListActivity;
import fr.solrivo.smartguide.activity.SplashActivity;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeofenceAlertTest {

    /**
     * Builds a GPS position stamped with the current wall-clock and elapsed-realtime times, so
     * both of its timestamps are current.
     */
    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void gpsOffGetsTheSettingsPromptAndEnteringAPOIRadiusShowsTheAlertThatOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application before any screen is created, so the screen's location code
        // runs with fine location allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainApp.getSession(0).appStructure.action = ListActivity.class.getName();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_image).performClick();
        // The controller is only built here, not set up, so the provider can be disabled before
        // onCreate runs.
        ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class, shadowOf(splash).getNextStartedActivity());
        ListActivity menu = controller.get();
        // the screen's own location service (its context is wrapped for the app locale)
        ShadowLocationManager location = shadowOf((LocationManager) menu.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        controller.setup();

        // The latest dialog is the GPS prompt raised during setup; its OK button must start the
        // system location settings screen.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.GPS_ENABLE), ((TextView) prompt.findViewById(R.id.dialog_title)).getText().toString());
        prompt.findViewById(R.id.button_ok).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());

        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The position 48.70, 6.20 lies outside every radius. After 6 seconds the latest dialog is
        // still the prompt, so no alert was shown. The next position, 48.6937, 6.1833, lies inside
        // Town hall's radius, and one idle is enough to raise the alert.
        location.simulateLocation(at(48.70, 6.20));
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertSame(prompt, ShadowDialog.getLatestDialog());
        location.simulateLocation(at(48.6937, 6.1833));
        shadowOf(Looper.getMainLooper()).idle();

        Dialog alert = ShadowDialog.getLatestDialog();
        // The message is the localized alert text, a newline, then the POI title.
        assertEquals(menu.getString(R.string.GEOFENCING_ALERT) + "\nTown hall", ((TextView) alert.findViewById(R.id.dialog_message)).getText().toString());
        alert.findViewById(R.id.dialog_button_right).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(BackNavBarActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent carries a serialized view-controller description for a
        // POIWebViewFragment with POI index 100, stored under the key held by the poi_poi_idx
        // string resource.
        ViewControllerDescription vc = (ViewControllerDescription) intent.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        assertEquals("fr.solrivo.smartguide.fragment.POIWebViewFragment", vc.action);
        assertEquals("Town hall", vc.getTitle(menu));
        assertEquals(100, vc.getDescription(menu.getString(R.string.poi_poi_idx)));
        // Building the screen from that intent renders the POI page, whose HTML holds the title as
        // a heading.
        WebView page = (WebView) Robolectric.buildActivity(BackNavBarActivity.class, intent).setup().get().findViewById(R.id.poi_web_view);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Town hall</h1>"));
    }
}
