package com.estimote.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BeaconManagerTest {

    /** An iBeacon advertisement: Apple manufacturer data 0x02 0x15, uuid, major 7, minor, power -59. */
    private static ScanResult advertisement(BluetoothAdapter adapter, String address, int minor, int rssi) {
        byte[] bytes = new byte[27];
        byte[] head = {0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, bytes, 0, head.length);
        bytes[6] = (byte) 0xB9; // uuid B9..., rest zero
        bytes[23] = 7;
        bytes[25] = (byte) minor;
        bytes[26] = (byte) -59;
        return new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(bytes), rssi, 0);
    }

    @Test
    public void advertisementsReachRangingListenerNearestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advertisement(adapter, "00:11:22:33:44:01", 1, -85));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advertisement(adapter, "00:11:22:33:44:02", 2, -50));
        final List<Integer> minors = new ArrayList<>();
        final BeaconManager beaconManager = new BeaconManager(context);
        beaconManager.setBackgroundScanPeriod(1000, 0);
        beaconManager.setRangingListener(new BeaconManager.RangingListener() {
            @Override
            public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
                for (Beacon beacon : beacons) {
                    minors.add(beacon.getMinor());
                }
            }
        });
        final Region region = new Region("regionId", null, null, null);
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                beaconManager.startRanging(region);
            }
        });
        // The shadow scanner hands its queued results to the callback when the scan starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals("[2, 1]", minors.toString());
    }
}
