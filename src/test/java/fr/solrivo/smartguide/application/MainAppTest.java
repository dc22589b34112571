/*
 * Checks session 0, which MainApp builds at startup from its asset files, and confirms that the
 * session's content survives Java serialization. It also checks how the locale is chosen, by
 * rerunning onCreate after changing the device qualifiers and the stored preference.
 */
package fr.solrivo.smartguide.application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import fr.solrivo.smartguide.utils.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

    @Test
    public void startBuildsSessionZeroFromTheFourAssetFiles() {
        // Each assertion samples one parsed source: the structure's start action, the description
        // title, the beacon region, the content's media links and the AppSession class style.
        AppSession session = MainApp.getSession(0);
        assertEquals("", session.packageName);
        assertEquals("fr.solrivo.smartguide.activity.HomeListActivity", session.appStructure.action);
        assertEquals("SmartGuide demo", session.appDescription.title);
        assertEquals(Integer.valueOf(1), session.beaconRegion.major);
        // each POI's media roles are linked to their media
        assertSame(session.appContent.getMedia(1), session.appContent.pois.get(0).medias_roles.get(0).media);
        // the AppSession class style is read
        assertEquals("#2E5C8A", session.BACKGROUND_NAVBAR);
    }

    @Test
    public void theContentWithItsCalibratedMapCanBeSerialized() throws Exception {
        AppSession session = MainApp.getSession(0);
        assertEquals(3, session.appContent.getMap(0).calibration_points.size());
        // writeObject throws if any object reachable from the content is not serializable, so
        // finishing without an exception is the check; the map with three calibration points is
        // part of that graph.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(session.appContent);
    }

    @Test
    public void localeIsTheStoredOneElseTheDeviceLanguageAmongFrEnDeElseEn() {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        // "fr" is supported and taken as is. "it" is not, so the locale falls back to "en". Once
        // "de" is stored, it wins over the device language, and session 0 still exists after the
        // repeated onCreate calls.
        RuntimeEnvironment.setQualifiers("fr");
        app.onCreate();
        assertEquals("fr", MainApp.currentLocale);

        RuntimeEnvironment.setQualifiers("it");
        app.onCreate();
        assertEquals("en", MainApp.currentLocale);

        SharedPref.write(InitConfig.SHARED_PREFERENCE_APP_LOCALE, "de");
        app.onCreate();
        assertEquals("de", MainApp.currentLocale);
        assertNotNull(MainApp.getSession(0));
    }
}
