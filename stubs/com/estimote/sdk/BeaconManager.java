// Small replacement written for SmartGuide, not the real Estimote SDK: ranges iBeacon
// advertisements through the platform Bluetooth LE scanner, with only the members AppSession calls.
package com.estimote.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.estimote.sdk.service.internal.filters.PredictiveVarianceFilter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Scans for iBeacon advertisements and, every scan period, reports on the main thread the beacons
 * of the ranged region heard during that period, nearest first.
 */
public class BeaconManager {
    private static final String TAG = "BeaconManager";

    /** Bluetooth SIG company identifier of Apple, which carries the iBeacon frame. */
    private static final int APPLE_COMPANY_ID = 0x004C;
    /** iBeacon frame: type 0x02, length 0x15, then 16 bytes uuid, 2 major, 2 minor, 1 tx power. */
    private static final int IBEACON_TYPE = 0x02;
    private static final int IBEACON_LENGTH = 0x15;
    /** A beacon unheard for this long starts again from a fresh RSSI estimate. */
    private static final long FILTER_RESET_MILLIS = 10000;

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long scanPeriodMillis = 1000;
    private long waitTimeMillis = 0;
    private RangingListener rangingListener;
    private Region rangedRegion;
    private BluetoothLeScanner scanner;
    private final Map<String, PredictiveVarianceFilter> filters = new HashMap<>();
    /** Beacons heard in the current scan period, by uuid:major:minor. */
    private final Map<String, Beacon> heardBeacons = new LinkedHashMap<>();

    public BeaconManager(Context context) {
        this.context = context;
    }

    public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        this.scanPeriodMillis = scanPeriodMillis;
        this.waitTimeMillis = waitTimeMillis;
    }

    public void setRangingListener(RangingListener listener) {
        this.rangingListener = listener;
    }

    /** There is no separate service here: the callback comes on the next main-loop turn. */
    public void connect(final ServiceReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    public void startRanging(Region region) {
        rangedRegion = region;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            Log.w(TAG, "Bluetooth LE is off or absent, ranging " + region + " not started");
            return;
        }
        startScan();
    }

    private void startScan() {
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(null, settings, scanCallback);
        handler.postDelayed(endOfScanPeriod, scanPeriodMillis);
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onAdvertisement(result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "Bluetooth LE scan failed: " + errorCode);
        }
    };

    private final Runnable endOfScanPeriod = new Runnable() {
        @Override
        public void run() {
            reportBeacons();
            if (waitTimeMillis > 0) {
                scanner.stopScan(scanCallback);
                handler.postDelayed(restartScan, waitTimeMillis);
            } else {
                handler.postDelayed(this, scanPeriodMillis);
            }
        }
    };

    private final Runnable restartScan = new Runnable() {
        @Override
        public void run() {
            startScan();
        }
    };

    private void onAdvertisement(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE_COMPANY_ID);
        if (data == null || data.length < 23 || data[0] != IBEACON_TYPE || data[1] != IBEACON_LENGTH) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data, 2, IBEACON_LENGTH);
        UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
        int major = buffer.getShort() & 0xFFFF;
        int minor = buffer.getShort() & 0xFFFF;
        int measuredPower = buffer.get();

        String key = uuid + ":" + major + ":" + minor;
        PredictiveVarianceFilter filter = filters.get(key);
        if (filter == null) {
            filter = new PredictiveVarianceFilter(FILTER_RESET_MILLIS);
            filters.put(key, filter);
        }
        int rssi = filter.filter(result.getRssi(), SystemClock.elapsedRealtime());
        heardBeacons.put(key, new Beacon(uuid, major, minor, measuredPower, rssi));
    }

    private void reportBeacons() {
        List<Beacon> beacons = new ArrayList<>();
        for (Beacon beacon : heardBeacons.values()) {
            if (rangedRegion.matches(beacon)) {
                beacons.add(beacon);
            }
        }
        heardBeacons.clear();
        // The smaller the loss from the 1 m power to the received signal, the nearer the beacon.
        Collections.sort(beacons, new Comparator<Beacon>() {
            @Override
            public int compare(Beacon a, Beacon b) {
                return Integer.compare(a.measuredPower - a.rssi, b.measuredPower - b.rssi);
            }
        });
        if (rangingListener != null) {
            rangingListener.onBeaconsDiscovered(rangedRegion, beacons);
        }
    }
}
