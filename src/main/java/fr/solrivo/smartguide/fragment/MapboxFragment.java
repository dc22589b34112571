/*
 * Shows a tour's points of interest on a Mapbox map inside a fragment, with a floating button that
 * moves the camera to the user's position. onCreateView resolves the map options and access token,
 * reads the view-controller description, loads the tour and its map through initContentViews, and
 * builds the MapView with the button laid over it. The map-ready callback built in
 * initContentViews and requested in onStart styles the map, then either pins every POI of the tour
 * or selects one given POI. markerList maps each pin position back to its POI so that a tapped
 * info window can open that POI's screen. The button runs a permission check and then a GPS check
 * before moving the camera, and the lifecycle methods forward to the MapView.
 */
package fr.solrivo.smartguide.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.MapboxAccountManager;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.exceptions.InvalidAccessTokenException;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationServices;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.UiSettings;

import fr.solrivo.commonlib.dialog.SMADialog;
import fr.solrivo.commonlib.dialog.SMADialogListener;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.content.MapPoint;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * Fragment whose root view is a MapView. The view-controller description chooses the tour and,
 * optionally, a single POI to show.
 */
public class MapboxFragment extends BaseFragment {
    private String TAG = "MapboxFragment";
    /**
     * Read from the fragment arguments under InitConfig.INTENT_EXTRA_VIEW_CONTROLLER. The view
     * setup and the map callbacks use it without a null check, so the arguments must carry it.
     */
    protected ViewControllerDescription viewController;
    /**
     * Maps each pin's position to its POI index. Two POIs at the same position share one key, so
     * the later put wins and a tap on either info window opens that later POI.
     */
    protected HashMap<LatLng, Integer> markerList = new HashMap<LatLng, Integer>();
    /**
     * Builds a plain Mapbox MapFragment rather than this class. The options are stored under
     * "MapboxMapOptions", the same key onCreateView reads from its own arguments.
     */
    public static com.mapbox.mapboxsdk.maps.MapFragment newInstance(MapboxMapOptions mapboxMapOptions) {
        com.mapbox.mapboxsdk.maps.MapFragment mapFragment = new com.mapbox.mapboxsdk.maps.MapFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("MapboxMapOptions", mapboxMapOptions);
        mapFragment.setArguments(bundle);
        return mapFragment;
    }

    private MapView map;

    /**
     * Null until the map-ready callback runs, and set back to null in onDestroyView. onStart and
     * onResume test it to tell whether the current view's map is ready.
     */
    protected MapboxMap mapMapbox;
    protected Tour currentTour;
    /**
     * Index of the tour read from the description, kept so that an info-window tap can build a
     * RestrictedTourPOI for this tour.
     */
    protected int tourIdx;
    /**
     * Pin density chosen in initContentViews from the screen's dp factor: 1, 3 or 5.
     */
    int density;

    protected Map smamap;
    private OnMapReadyCallback onMapReadyCallback;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public final int LOCATION_PERMISSION_ID = 1;
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The account manager is started before the options are read, so the token lookup below
        // can ask it for a token.
        MapboxAccountManager.start(getActivity(), "YOUR_MAPBOX_ACCESS_TOKEN");
        // Read params
        Context context = inflater.getContext();
        MapboxMapOptions options = null;
        Bundle bundle = this.getArguments();
        if (bundle != null && bundle.containsKey("MapboxMapOptions")) {
            options = bundle.getParcelable("MapboxMapOptions");
        }

        // The token comes from the options if they carry one, else from the account manager, else
        // from the app metadata or resources. A null or empty result stops view creation with
        // InvalidAccessTokenException.
        if (options == null || options.getAccessToken() == null) {
            // Get token from the account manager, or else from the app metadata/resources
            String accessToken;
            if (MapboxAccountManager.getInstance() != null) {
                accessToken = MapboxAccountManager.getInstance().getAccessToken();
            } else {
                accessToken = getToken(inflater.getContext());
            }

            if (TextUtils.isEmpty(accessToken)) {
                throw new InvalidAccessTokenException();
            }

            if (options == null) {
                options = new MapboxMapOptions().accessToken(accessToken);
            } else {
                options.accessToken(accessToken);
            }
        }

        Drawable drawableFg = options.getMyLocationForegroundDrawable();
        Drawable drawableFgBearing = options.getMyLocationForegroundBearingDrawable();
        // Only the missing drawables get the app's defaults, so a foreground icon given in the
        // options is kept even when its bearing variant is filled in.
        if (drawableFg == null || drawableFgBearing == null) {
            if (drawableFg == null) {
                drawableFg = ContextCompat.getDrawable(context, R.drawable.ic_mylocationview_normal);
            }
            if (drawableFgBearing == null) {
                drawableFgBearing = ContextCompat.getDrawable(context, R.drawable.ic_mylocationview_bearing);
            }
            options.myLocationForegroundDrawables(drawableFg, drawableFgBearing);
        }

        Drawable drawableBg = options.getMyLocationBackgroundDrawable();
        if (drawableBg == null) {
            drawableBg = ContextCompat.getDrawable(context, R.drawable.ic_mylocationview_background);
            options.myLocationBackgroundDrawable(drawableBg);
        }


        Bundle b = getArguments();
        if(b != null)
            viewController = (ViewControllerDescription)b.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        // initContentViews reads the arguments again and builds the map-ready callback, so it must
        // run before onStart requests the map.
        initContentViews();
        initDesign(this.getClass().getName());

        // The MapView is built only after the options hold a token and all three location
        // drawables.
        map = new MapView(inflater.getContext(), options);

        final FloatingActionButton fab = new FloatingActionButton(getActivity());
        RelativeLayout fabLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams relLoc = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        fabLayout.setLayoutParams(relLoc);
        RelativeLayout.LayoutParams fabRelLoc = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        fabRelLoc.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM );
        fabRelLoc.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
        // The dp factor is rounded before it is multiplied, so a factor of 1.5 gives 2 * 8 = 16 px
        // of margin rather than 12.
        int dp8 = Math.round(Utils.getDp(getActivity())) * 8;
        fabRelLoc.setMargins(dp8,dp8,dp8,dp8);
        fab.setLayoutParams(fabRelLoc);
        // The button colour comes from this screen's own "locationIconColor". Failing that, it
        // comes from the first description the app structure lists for this fragment class, and
        // with no such description the default tint stays.
        if(viewController.getDescription("locationIconColor")!= null){
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor((String) viewController.getDescription("locationIconColor"))));
            fab.setBackgroundColor(Color.parseColor((String) viewController.getDescription("locationIconColor")));
        } else {
            List<ViewControllerDescription> liste = appStructure.searchForViewControllerList("fr.solrivo.smartguide.fragment.MapboxFragment");
            if(liste!= null && liste.size() > 0)
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor((String) liste.get(0).getDescription("locationIconColor"))));
        }
        fab.setImageDrawable(assetManager.getDrawable("location_icon.png"));

        fabLayout.addView(fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkLocationPermission();

            }
        });
        fab.setContentDescription(getString(R.string.ACCESSIBILITY_TALKBACK_MAP_LOCATION));
        // The button layout fills the MapView and pins the button to its bottom-right corner,
        // drawn over the map.
        map.addView(fabLayout);

        return map;
    }

    /**
     * Moves the camera only when the GPS provider is enabled. It then uses the last location known
     * to Mapbox LocationServices, and with none it leaves the camera where it is. When GPS is off,
     * it shows a dialog that can open the system location settings.
     */
    private void doLocation(){
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if(isGPSEnabled) {
            LocationServices locationServices = LocationServices.getLocationServices(getActivity());
            Location currentLocation = locationServices.getLastLocation();
            if(currentLocation != null)
                mapMapbox.setCameraPosition(new CameraPosition.Builder().target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())).zoom(15).build());
        } else {
            // show dialog
            SMADialog dialog = new SMADialog(getActivity()).cancelableOnTouchOutside(true).setCustomlayout(R.layout.dialog_enable_gps, new SMADialogListener() {
                @Override
                public void onCreate(final Dialog dialog) {
                    final TextView text = (TextView) dialog.findViewById(R.id.dialog_title);
                    text.setText(getString(R.string.GPS_ENABLE));
                    final TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
                    message.setText(getString(R.string.GPS_ENABLE_DIALOG));
                    final Button btn_ok = (Button) dialog.findViewById(R.id.button_ok);
                    btn_ok.setText(getString(R.string.ANDROID_SETTINGS));
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent callGPSSettingIntent = new Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(callGPSSettingIntent);
                            dialog.cancel();
                        }
                    });


                    final Button btn_annuler = (Button) dialog.findViewById(R.id.button_cancel);
                    btn_annuler.setText(getString(R.string.WORDING_CANCEL));
                    btn_annuler.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                }
            });
            dialog.show();
        }

    }

    /**
     * Runs when the button is tapped. With the permission already granted it goes straight to
     * doLocation. Otherwise it asks at once when no rationale is due, which Android reports on the
     * very first request. When a rationale is due, it first shows a snackbar whose action asks for
     * the permission.
     */
    @TargetApi(23)
    private void checkLocationPermission(){
        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                askLocationPermission();
            } else {
                locationPermissionRefused();
            }
        } else {
            doLocation();
        }
    }

    /**
     * Shown when the permission is refused and no rationale is due any more. Asking again would
     * bring up no dialog, so the action opens this app's system settings page instead.
     */
    private void locationPermissionRefusedAndHide(){
        Snackbar.make(map, R.string.ANDROID_PERMISSION_ALWAYS_DENIED, Snackbar.LENGTH_LONG)
                .setAction(R.string.ANDROID_SETTINGS,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(
                                        android.provider.Settings
                                                .ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package",
                                        getActivity().getPackageName(), null);
                                i.setData(uri);
                                startActivity(i);
                            }
                        }).show();
    }

    /**
     * Handles only LOCATION_PERMISSION_ID, and forwards every request code to the superclass in
     * all cases.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode) {
            case LOCATION_PERMISSION_ID: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0) {
                    break;
                }
                // Only the first result is read, because askLocationPermission requests a single
                // permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doLocation();
                } else {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // Si il refuse on lui demande d'aller dans les paramètres système car il à certainement check never again
                        locationPermissionRefusedAndHide();
                    } else {
                        locationPermissionRefused();
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Explains the refusal and offers an action that runs the permission request again, which can
     * loop back through onRequestPermissionsResult.
     */
    private void locationPermissionRefused(){
        Snackbar.make(this.map, R.string.ANDROID_PERMISSION_LOCATION_DENIED, Snackbar.LENGTH_LONG)
                .setAction(R.string.ANDROID_PERMISSION_ENABLE,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                askLocationPermission();
                            }
                        }).show();
    }

    @TargetApi(23)
    private void askLocationPermission(){
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},LOCATION_PERMISSION_ID);
    }

    /**
     * Looks first in the manifest metadata under "com.mapbox.AccessToken". A null or empty value
     * is thrown as IllegalArgumentException so that it falls into the same fallback as a failed
     * lookup. The fallback is the string resource "mapbox_access_token", and with neither source
     * it returns null.
     */
    @Deprecated
    private String getToken(Context context) {
        String token = null;

        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            token = info.metaData.getString("com.mapbox.AccessToken");
            if ((token == null) || token.isEmpty()) {
                throw new IllegalArgumentException();
            }
        } catch (Exception e) {
            // Fallback to string resource
            int stringId = context.getResources().getIdentifier("mapbox_access_token", "string", context.getPackageName());
            // getIdentifier returns 0 when no such resource exists.
            if (stringId != 0) {
                token = context.getString(stringId);
            } else {
                token = null;
            }
        }

        return token;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The MapView's own lifecycle starts here, once the fragment's view exists, with the saved
        // state forwarded to it.
        map.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses whichever callback is set last: the one built in initContentViews, or one passed to
        // getMapAsync, which replaces it. A map already ready keeps its markers and camera.
        if (mapMapbox == null)
            map.getMapAsync(onMapReadyCallback);
    }

    /**
     * Turns the my-location layer back on for a map that is already ready. The ready callback does
     * the same the first time.
     */
    @Override
    public void onResume() {
        super.onResume();
        map.onResume();
        if (mapMapbox != null) {
            mapMapbox.setMyLocationEnabled(true);
        }
    }

    /**
     * Loads the tour named by the description and that tour's map, picks the pin density, and
     * builds the callback that fills the map. Any callback set earlier through getMapAsync is
     * replaced here.
     */
    @Override
    protected void initContentViews() {
        Bundle b = getArguments();
        if(b != null)
            viewController = (ViewControllerDescription)b.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);

        float dp = Utils.getDp(getActivity());
        // The density follows the dp factor: below 2 gives 1 (1.5 gives 1), exactly 2 gives 3, and
        // above 2 gives 5 (3.0 gives 5).
        if(dp < 2){
            density = 1;
        } else if(dp == 2){
            density = 3;
        } else{
            density = 5;
        }


        tourIdx = (int)viewController.getDescription(RString(R.string.map_tour));

        currentTour = appContent.getTour(tourIdx);
        smamap = appContent.getMap(currentTour.map_idx);

        onMapReadyCallback = new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                mapMapbox = mapboxMap;
                UiSettings mapboxUiSettings = mapboxMap.getUiSettings();
                mapboxUiSettings.setLogoEnabled(false);
                mapboxUiSettings.setAttributionEnabled(false);
                if(smamap.getUrlMapboxSkinning() != null)
                    mapboxMap.setStyleUrl(smamap.getUrlMapboxSkinning());
                // A start zoom of -1 means none is set, and then the camera keeps the style's
                // default.
                if(smamap.getStartLocation() != null && smamap.getStartZoom() != -1)
                    mapboxMap.setCameraPosition(new CameraPosition.Builder().target(smamap.getStartLocation()).zoom(smamap.getStartZoom()).build());
                final IconFactory iconFactory = IconFactory.getInstance(getActivity());

                // With no POI in the description, every tour POI that has a point on this tour's
                // map gets a pin. Otherwise only that one POI is pinned, selected and centred.
                if (viewController.getDescription(RString(R.string.poi_poi_idx)) == null) {
                    if (currentTour.pois_idx != null) {
                        for (int poiIdx : currentTour.pois_idx) {
                            POI poi = appContent.getPOI(poiIdx);
                            MapPoint mp = poi.mapPoint(currentTour.map_idx);
                            if (mp != null) {
                                Icon icon;
                                // A pin_media_idx of 0 selects the shared map_pin.png. Any other
                                // value names a media item whose file is loaded from the xhdpi
                                // folder, so a filename "x" loads "xhdpi/x.png".
                                if (mp.pin_media_idx == 0) {
                                    icon = iconFactory.fromDrawable(assetManager.getDrawable("map_pin.png").density(density));
                                } else {
                                    icon = iconFactory.fromDrawable(assetManager.getDrawable("xhdpi/" + appContent.getMedia(mp.pin_media_idx).filename + ".png").density(density));
                                }
                                LatLng poiPosition = new LatLng(mp.map_lat, mp.map_lng);
                                // The "    >" suffix appears only in this all-POIs mode, where
                                // tapping the info window opens the POI.
                                mapboxMap.addMarker(new MarkerOptions().position(poiPosition).snippet(poi.getTitleCartel()+"    >").icon(icon));
                                markerList.put(poiPosition, poiIdx);
                            }
                        }
                    }
                } else {
                    int poiIdx = (int)viewController.getDescription(RString(R.string.poi_poi_idx));
                    POI poi = appContent.getPOI(poiIdx);
                    // This path calls map_lat on the map point without a null check, so the given
                    // POI must have a point on the tour's map.
                    MapPoint mp = poi.mapPoint(currentTour.map_idx);
                    LatLng poiPosition = new LatLng(mp.map_lat, mp.map_lng);
                    Icon icon;
                    if(mp.pin_media_idx == 0){
                        icon = iconFactory.fromDrawable(assetManager.getDrawable("map_pin.png").density(density));
                    } else {
                        icon = iconFactory.fromDrawable(assetManager.getDrawable("xhdpi/" + appContent.getMedia(mp.pin_media_idx).filename + ".png").density(density));
                    }
                    // The marker added to the map is the one selected below, so its info window opens.
                    Marker marker = mapboxMap.addMarker(new MarkerOptions().position(poiPosition).snippet(poi.getTitleCartel()).icon(icon));
                    markerList.put(poiPosition, poiIdx);
                    mapboxMap.selectMarker(marker);
                    // Without a start zoom (-1), the street-level zoom 15 of the location button is used.
                    mapboxMap.setCameraPosition(new CameraPosition.Builder().target(poiPosition).zoom(smamap.getStartZoom() != -1 ? smamap.getStartZoom() : 15).build());
                }

                // The info window opens the POI screen only in the all-POIs mode. The POI is found
                // from the marker's position through markerList, so a position missing from the
                // map yields no POI and no screen.
                mapboxMap.setOnInfoWindowClickListener(new MapboxMap.OnInfoWindowClickListener() {
                    @Override
                    public boolean onInfoWindowClick(Marker marker) {
                        if (viewController.getDescription(RString(R.string.poi_poi_idx)) == null) {
                            Bundle b = new Bundle();
                            POI poi = appContent.getPOI(markerList.get(marker.getPosition()));

                            if (poi != null) {
                                RestrictedTourPOI restrictedTourPOI = new RestrictedTourPOI(poi, tourIdx);
                                // The view controller is built from a RestrictedTourPOI tied to
                                // this tour, and BackNavBarActivity shows it.
                                b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(), restrictedTourPOI.title, restrictedTourPOI.player_type, restrictedTourPOI.tour_idx, restrictedTourPOI.idx, true));
                                startActivitySmartGuide(BackNavBarActivity.class, b);
                            }
                        }
                        return false;
                    }
                });
                mapboxMap.setMyLocationEnabled(true);
            }
        };

    }

    /**
     * Left empty: this fragment applies no design of its own after its views are set up.
     */
    @Override
    protected void initDesign(String currentClassInfo) {

    }

    @Override
    public void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        map.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView is destroyed with the fragment's view, not with the fragment.
        map.onDestroy();
        // A new view gets a new map, made ready again at the next onStart.
        mapMapbox = null;
    }

    /**
     * Only stores the callback and does not request the map. It takes effect at the next onStart
     * while no map is ready, and only if it was set after initContentViews last ran.
     */
    public void getMapAsync(OnMapReadyCallback onMapReadyCallback) {
        this.onMapReadyCallback = onMapReadyCallback;
    }
}
