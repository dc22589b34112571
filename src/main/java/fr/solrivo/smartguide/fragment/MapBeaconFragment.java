/*
 * Extends the tour map with beacon-driven layers. It registers with the session for beacon events,
 * and when a beacon of the session's region that belongs to the current tour is seen steadily, it
 * overlays that beacon's tile layer. Depending on settings it can also open a callout for the
 * beacon's first POI and hide other pins. onCreateView runs initBeacons, enableBluetooth and
 * initMapMode before the parent builds the map, and onStart/onStop register the Bluetooth state
 * receiver that enableBluetooth creates. Two counters debounce the signal: one delays switching to
 * a different beacon, the other delays dropping the layer when nothing is detected.
 */
package fr.solrivo.smartguide.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v13.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.MapPoint;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.function.Beacon;
import fr.solrivo.smartguide.data.function.BeaconMapListener;
import fr.solrivo.smartguide.data.function.BeaconRegion;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;

public class MapBeaconFragment extends MapFragment implements BeaconMapListener {
    private String TAG = "BeaconMapFragment";
    /**
     * currentBeacon is the beacon whose layer is shown, or null when none is; nextBeacon is a
     * candidate that must be seen repeatedly before it replaces currentBeacon.
     */
    protected Beacon currentBeacon, nextBeacon;
    protected BeaconRegion beaconRegion;

    /**
     * Consecutive misses; when it reaches maxCounterNoBeacon (20) the layer is dropped.
     */
    protected int counterNoBeacon = 0;
    /**
     * Repeat sightings of nextBeacon; when it reaches maxCounterChangeRegion (3) the layer
     * switches to nextBeacon.
     */
    protected int counterChangeRegion = 0;
    protected final int maxCounterNoBeacon = 20;
    protected final int maxCounterChangeRegion = 3;

    /* Bluetooth Service */
    protected final int REQUEST_ENABLE_BT = 1;
    /**
     * Copied from the region in initMapMode; when true, setNewTile shows only the pins of the
     * detected beacon's POIs.
     */
    protected boolean hidePoiNotDeteccted = false;
    /**
     * MODE_TILES by default, or MODE_TILES_AND_CALLOUT when the view controller says so; only the
     * latter opens a callout in setNewTile.
     */
    protected int beaconTracking = 1;
    protected final int MODE_TILES = 1;
    protected final int MODE_TILES_AND_CALLOUT = 2;
    private final int BLUETOOTH_PERMISSION_ID = 1;

    /**
     * Static, so it is shared by every instance in the process: once an enable request has been
     * launched, later fragments skip the permission and enable prompts.
     */
    protected static boolean bluetoothAsked = false;

    /**
     * Created in enableBluetooth during onCreateView, which runs before onStart registers it.
     */
    private BroadcastReceiver broadcastReceiver;

    public static MapBeaconFragment newInstance() {
        return new MapBeaconFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Order matters: beaconRegion must be set before initMapMode reads its hide flag, and the
        // receiver must exist before onStart.
        initBeacons();

        enableBluetooth();

        initMapMode();

        // The parent inflates the view and sets up mapView, currentTour and calibrationPoints,
        // which the beacon callbacks rely on.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        getActivity().registerReceiver(broadcastReceiver, filter);
        Log.e(TAG,"onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Balances the registration made in onStart.
        getActivity().unregisterReceiver(broadcastReceiver);
        Log.e(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered again by initBeacons when the view is made again.
        MainApp.getSession(appSessionIdx).beaconMapListenerList.remove(this);
    }

    @Override
    public void onBeaconDetected(final Beacon beacon, int major) {

        // Beacons outside the session's region are ignored and touch no counter; a region beacon
        // of another tour counts as a miss.
        if (beaconRegion.beacons.contains(beacon)) {
            if (!beacon.tour_idx.equals(currentTour.idx)) {
                noBeaconDetected();
                return;
            }

            // With no layer shown, the first matching beacon takes effect at once; otherwise any
            // sighting resets the miss counter.
            if (currentBeacon == null) {
                setNewTile(beacon);
            } else {
                counterNoBeacon = 0;
                Log.e(TAG, "beacon discovered = " + beacon.minor + " / " + major);
                // A new candidate starts at 0. Each further sighting of the same candidate adds
                // one, a sighting of the current beacon resets the count to 0 but keeps the
                // candidate, and a different candidate restarts. E.g. while A is shown, sightings
                // B, B, B, B give counts 0, 1, 2, 3, and the fourth sighting switches to B.
                if (currentBeacon != beacon) {
                    if (nextBeacon != beacon) {
                        counterChangeRegion = 0;
                        nextBeacon = beacon;
                    } else {
                        counterChangeRegion++;
                        Log.e(TAG, "counter change region : " + counterChangeRegion);
                        if (counterChangeRegion == maxCounterChangeRegion) {
                            // Clear the old layer and any pin filter before setNewTile adds the
                            // new layer.
                            mapView.removeTilesView();
                            mapView.showAllPins();
                            setNewTile(beacon);
                        }
                    }
                } else {
                    counterChangeRegion = 0;
                }
            }
        }
    }

    @Override
    public void noBeaconDetected() {
        Log.e(TAG, "No beacon detected");
        counterNoBeacon++;
        Log.e(TAG, "counter no beacon : " + counterNoBeacon);
        // E.g. twenty misses drop the layer, restore all pins and restart the count; sightings
        // only reset the count while a beacon is shown.
        if (counterNoBeacon == maxCounterNoBeacon) {
            currentBeacon = null;
            mapView.removeTilesView();
            mapView.showAllPins();
            counterNoBeacon = 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The user declined the Bluetooth enable request, so no beacon layer is kept.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            currentBeacon = null;
            mapView.removeTilesView();
        }
    }

    /**
     * Reads the tracking mode from the view controller in the arguments and the hide flag from
     * beaconRegion, so initBeacons must already have run.
     */
    public void initMapMode() {

        Bundle args = getArguments();
        if (args != null) {
            viewController = (ViewControllerDescription) args.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        if (viewController.getDescription(RString(R.string.map_beacon_tracking_mode)) != null) {
            beaconTracking = (int) viewController.getDescription(RString(R.string.map_beacon_tracking_mode));
        }

        if (beaconRegion.hide_poi_not_detected) {
            hidePoiNotDeteccted = true;
        }
    }

    /**
     * Callers either clear the previous layer first or call this when none is shown. The tile file
     * is map_layer_name plus "_25_01.png", e.g. a layer named hall loads hall_25_01.png.
     */
    public void setNewTile(Beacon beacon) {
        counterChangeRegion = 0;
        currentBeacon = beacon;

        //Set the new Map Layer
        mapView.addTileView(assetManager.getDrawable(beacon.map_layer_name + "_25_01.png"));

        currentBeacon = beacon;

        // Only the beacon's first POI gets a callout, and only if that POI has a point on the
        // current tour's map.
        if (beaconTracking == MODE_TILES_AND_CALLOUT && beacon.pois_idx != null && beacon.pois_idx.size() != 0) {
            POI poi = appContent.getPOI(beacon.pois_idx.get(0));
            if (poi != null) {
                MapPoint mapPoint = poi.mapPoint(currentTour.map_idx);
                if (mapPoint != null) {
                    // On a calibrated map the pins stand at longitude/latitude, so the callout goes there too.
                    double point[] = calibrationPoints != null ? new double[]{mapPoint.map_lng, mapPoint.map_lat} : new double[]{mapPoint.map_x, mapPoint.map_y};
                    mapView.showCallout(poi.idx, getActivity(), point, poi.getTitleCartel(), true);
                }
            }
        }

        if (hidePoiNotDeteccted) {
            // The other pins stay hidden until showAllPins runs on a beacon change, a timeout or
            // Bluetooth turning off.
            mapView.showSomePinsOnly(beacon.pois_idx);
        }

    }

    /**
     * Registers this fragment with the session so that onBeaconDetected and noBeaconDetected are
     * called.
     */
    public void initBeacons() {

        beaconRegion = appSession.beaconRegion;
        MainApp.getSession(appSessionIdx).addBeaconMapListener(this);
    }

    public void enableBluetooth() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(TAG,"onReceive");
                final String action = intent.getAction();
                // Only the turning-off transition is handled: the layer is dropped and all pins
                // return, so the next detection starts again from no beacon.
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            mapView.removeTilesView();
                            mapView.showAllPins();
                            currentBeacon = null;
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        if (!bluetoothAsked) {
            checkBluetoothPermission();
        }
    }

    /**
     * With no adapter only a toast is shown, and if Bluetooth is already on nothing is asked.
     * Otherwise the system enable dialog starts, and its outcome comes back to onActivityResult
     * with REQUEST_ENABLE_BT.
     */
    private void askToEnableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            Toast.makeText(getActivity(), "Bluetooth not supported",
                    Toast.LENGTH_SHORT).show();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                bluetoothAsked = true;
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case BLUETOOTH_PERMISSION_ID: {
                // When granted, the flow moves on to the enable request. When denied and no
                // rationale should be shown, the user chose not to be asked again, so the snackbar
                // points to the settings; otherwise it offers to ask again.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    askToEnableBluetooth();
                } else {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH)) {
                        bluetoothPermissionRefusedAndHide();
                    } else {
                        bluetoothPermissionRefused();
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @TargetApi(23)
    private void askBluetoothPermission() {
        requestPermissions(new String[]{Manifest.permission.BLUETOOTH}, BLUETOOTH_PERMISSION_ID);
    }

    /**
     * The action opens this app's details screen in system settings, where a permission that can
     * no longer be requested can still be granted.
     */
    private void bluetoothPermissionRefusedAndHide() {
        // Display UI and wait for user interaction
        Snackbar.make(view, R.string.ANDROID_PERMISSION_ALWAYS_DENIED, Snackbar.LENGTH_LONG)
                .setAction(R.string.ANDROID_SETTINGS, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent i = new Intent();

                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        i.setData(uri);
                        startActivity(i);
                    }
                }).show();
    }

    /**
     * The action calls askBluetoothPermission again, so the result returns to
     * onRequestPermissionsResult.
     */
    private void bluetoothPermissionRefused() {
        // Display UI and wait for user interaction
        Snackbar.make(view, R.string.ANDROID_PERMISSION_BLUETOOTH_DENIED, Snackbar.LENGTH_LONG)
                .setAction(R.string.ANDROID_PERMISSION_ENABLE, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        askBluetoothPermission();
                    }
                }).show();
    }

    @TargetApi(23)
    private void checkBluetoothPermission() {

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            // Request missing bluetooth permission.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH)) {
                // Request the permission. The result will be received in onRequestPermissionResult().
                askBluetoothPermission();
            } else {
                // Display UI and wait for user interaction
                bluetoothPermissionRefused();
            }
        } else {
            askToEnableBluetooth();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is refused: rotating into it requests portrait again, as the parent also does.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
