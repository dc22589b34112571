/*
 * Robolectric tests of the beacon map on tile 14: fake BLE scan results are passed to every scan
 * callback registered on the shadow adapter, and the main looper is idled to end scan periods.
 * They check when the zone layer and the callout of the beacon's first POI appear, and that a
 * nearer beacon takes over only after confirmations in a row. They also check that the zone clears
 * after twenty empty periods, that hiding shows only the nearest beacon's POIs, and that a beacon
 * brings back the beacon map tab. The @Before method enables Bluetooth before opening the tile, so
 * ranging can register its scan callbacks.
 */
package fr.solrivo.smartguide.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import fr.solrivo.commonlib.map.SMAMapView;
import fr.solrivo.commonlib.pager.SMAViewPager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.MainApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapBeaconFragmentTest {

    private BluetoothAdapter adapter;
    private SMAMapView map;

    @Before
    public void openBeaconMap() {
        Context context = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Bluetooth must be on before the screen opens, or ranging has no scanner to register
        // with.
        shadowOf(adapter).setEnabled(true);
        // the session starts ranging on the first main-loop turn, while the home screen starts
        map = (SMAMapView) MapFragmentTest.openHomeTile(14).get().findViewById(R.id.map);
    }

    /** One scan period in which the scanner reports these beacons (minor, rssi), as iBeacons of major 1. */
    private void scanPeriod(int... minorsAndRssis) {
        advertise(minorsAndRssis);
        // One second of main-looper time is what ends one scan period in these tests.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The scanner reports these beacons (minor, rssi) once, as iBeacons of major 1. */
    private void advertise(int... minorsAndRssis) {
        for (int i = 0; i < minorsAndRssis.length; i += 2) {
            // Each pair of values builds one advertisement record.
            byte[] bytes = new byte[27];
            byte[] head = {0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
            System.arraycopy(head, 0, bytes, 0, head.length);
            bytes[6] = (byte) 0xB9;
            bytes[23] = 1;
            // Only byte 25, the minor, changes from beacon to beacon.
            bytes[25] = (byte) minorsAndRssis[i];
            bytes[26] = (byte) -59;
            // A different device address for each pair keeps the beacons distinct; the rssi is
            // passed to the ScanResult.
            ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:" + (10 + i)),
                    ScanRecord.parseFromBytes(bytes), minorsAndRssis[i + 1], 0);
            // Every callback registered on the scanner gets the result, as a real scan would
            // deliver it.
            for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private ImageView zoneLayer() {
        // Child 1 of the map view is the zone overlay image.
        return (ImageView) map.getChildAt(1);
    }

    private String callout() {
        ViewGroup markers = MapFragmentTest.markers(map);
        View last = markers.getChildAt(markers.getChildCount() - 1);
        // The callout is the last marker child when it is a LinearLayout; any other last child
        // means no callout, hence null.
        return last instanceof LinearLayout ? ((TextView) ((LinearLayout) last).getChildAt(0)).getText().toString() : null;
    }

    @Test
    public void aBeaconHeardByTheScannerShowsItsZoneLayerAndTheCalloutOfItsFirstPOI() {
        // The zone layer is hidden until a beacon is heard.
        assertEquals(View.GONE, zoneLayer().getVisibility());
        scanPeriod(10, -60);
        assertEquals(View.VISIBLE, zoneLayer().getVisibility());
        assertNotNull(zoneLayer().getDrawable());
        // Beacon 10 shows the callout of its first POI, "1. Main square".
        assertEquals("1. Main square", callout());
    }

    @Test
    public void aNearerBeaconTakesOverAfterThreeConfirmationsInARow() {
        scanPeriod(10, -60);
        // seen first, then confirmed twice: not yet
        for (int i = 0; i < 3; i++) {
            // Beacon 20 is louder, -50 against -90, in each of these three periods, yet beacon 10
            // stays current after all of them.
            scanPeriod(10, -90, 20, -50);
            assertEquals("1. Main square", callout());
        }
        // the current beacon nearest again restarts the count
        scanPeriod(10, -50);
        // Since the count restarted, this is beacon 20's first period as nearest, and the next one
        // is its second.
        scanPeriod(20, -50);
        scanPeriod(20, -50);
        assertEquals("1. Main square", callout());
        // The third period in a row hands the map to beacon 20.
        scanPeriod(20, -50);
        assertEquals("2. Old gate", callout());
        assertEquals(View.VISIBLE, zoneLayer().getVisibility());
    }

    @Test
    public void theZoneIsClearedAfterTwentyPeriodsWithoutBeacon() {
        scanPeriod(10, -60);
        // Nineteen periods without any beacon keep the zone shown.
        for (int i = 0; i < 19; i++) {
            scanPeriod();
        }
        assertEquals(View.VISIBLE, zoneLayer().getVisibility());
        // The twentieth empty period clears it.
        scanPeriod();
        assertEquals(View.GONE, zoneLayer().getVisibility());
        // the next beacon heard is shown at once
        scanPeriod(20, -60);
        // After a clear, the next beacon heard is shown with no confirmation.
        assertEquals("2. Old gate", callout());
    }

    @Test
    public void aBeaconHeardTenTimesASecondIsFollowedWhenItComesNearer() {
        // beacon 20 is heard weaker than beacon 10 for 5 s, then stronger
        for (int ms = 0; ms < 10000; ms += 100) {
            // One advertisement per beacon every 100 ms: beacon 20 is heard at -90 for the first
            // 5000 ms, then at -50.
            advertise(10, -70, 20, ms < 5000 ? -90 : -50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // After 10 s beacon 20, the louder one by then, is current.
        assertEquals("2. Old gate", callout());
    }

    @Test
    public void withHidingOnOnlyThePOIsOfTheNearestBeaconAreShown() {
        AppSession session = MainApp.getSession(0);
        // The hiding flag is set on the session's shared region.
        session.beaconRegion.hide_poi_not_detected = true;
        scanPeriod(20, -60);
        scanPeriod(10, -60);
        assertFalse(session.appContent.getPOI(1).isHidden);
        // Only POI 1, belonging to beacon 10, the last nearest, stays visible; POI 2 is hidden.
        assertTrue(session.appContent.getPOI(2).isHidden);
    }

    @Test
    public void aBeaconHeardOnTheLastTabBringsBackTheBeaconMapOfTheFirstTab() {
        // four tabs, the beacon map first: from the last tab it is out of the pager
        MainApp.getSession(0).appStructure.getViewControllerDescription(11).descriptions
                .put("default_view_controllers", Arrays.asList(301, 300, 302, 303));
        BackNavBarActivity screen = Tiles.open(11);
        SMAViewPager pager = (SMAViewPager) screen.findViewById(11);
        // The pager starts on the last of the four tabs, far from the beacon map at index 0.
        pager.setCurrentItem(3, false);
        scanPeriod(10, -60);
        // The beacon brings the pager back to the beacon map tab.
        assertEquals(0, pager.getCurrentItem());
    }
}
