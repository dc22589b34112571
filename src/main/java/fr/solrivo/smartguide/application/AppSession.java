/*
 * Holds the data of one session: the parsed structure, description, content and beacon
 * configuration, the asset manager they were read from, and the UI colors and fonts for that
 * session. The constructor stores every argument and then runs three setup steps in order.
 * dispatchContent links each POI media role to its Media object, initBeacon starts beacon ranging
 * when a beacon region is configured, and initDesign overrides the default style strings from the
 * structure file. Ranging results become POI visibility changes and callbacks to the listeners in
 * beaconMapListenerList, which callers fill through addBeaconMapListener after construction.
 */
package fr.solrivo.smartguide.application;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;

import fr.solrivo.lib.SMAAssetManager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.config.AppDescription;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.function.BeaconMapListener;
import fr.solrivo.smartguide.data.function.BeaconRegion;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * AppSession est l'ensemble des données nécessaires au fonctionnement de l'application.
 * Il permet de gérer les fichiers d'extension expandable par exemple.
 * On peut avoir plusieurs session sur la même app ou sur des apps différentes
 */
public class AppSession {
    private String TAG = "AppSession";

    /**
     * Index that MainApp.getSession compares against to find this session; MainApp gives the main
     * session index 0.
     */
    public int idx;
    public AppStructure appStructure;
    public AppDescription appDescription;
    public BeaconRegion beaconRegion;
    public AppContent appContent;
    /**
     * Used for string resource lookups in RString and, through its application context, to create
     * the beacon manager.
     */
    public Context context;
    public SMAAssetManager assetManager;
    // Copied on write, so a listener may add or remove itself while the listeners are being called.
    public List<BeaconMapListener> beaconMapListenerList = new CopyOnWriteArrayList<>();

    /**
     * Defaults, in the same string form as the configured values, that stay in place whenever
     * initDesign finds no entry for their key; the two font fields default to an empty string.
     */
    public String  COLOR_STATUS_BAR = "#CCCCCC",
                    BACKGROUND_NAVBAR = "#FFFFFF", //Barre de titre du haut
                    COLOR_TITLE = "#FFFFFF",
                    COLOR_TINT_SELECTED = "#FFFFFF",
                    COLOR_TINT_ICON = "#FFFFFF",
                    FONT_TITLE = "",
                    COLOR_DROP_DOWN_TITLE = "#FFFFFF",
                    COLOR_BACKGROUND_DROP_DOWN_TITLE = "#FFFFFF",
                    COLOR_DIVIDER_DROP_DOWN = "#555555",
                    COLOR_DROP_DOWN_VALIDATE = "#555555",
                    COLOR_SPINNER_ON_OFF = "#555555",
                    BACKGROUND_DIALOG_BACKGROUND = "#99FFFFFF",
                    COLOR_DIALOG_TEXT = "#555555",
                    COLOR_DIALOG_BUTTON_TEXT = "#789789",
                    COLOR_DIALOG_BUTTON_TEXT_SELECTED = "#ABCABC",
                    COLOR_DIALOG_FINISHED_PROGRESS = "#ABCABC",
                    COLOR_DIALOG_UNFINISHED_PROGRESS = "#CCCCCC",
                    FONT_DIALOG_TEXT = ""
                    ;


    /**
     * Name passed in by MainApp.getNewSession; it is empty for the main session, and only a
     * non-empty value sets the asset manager's extension directory there.
     */
    public String packageName;

    /**
     * All fields are assigned before the three setup calls because those calls read them:
     * initDesign needs context for resource strings, and the ranging callback needs beaconRegion
     * and appContent. Ranging starts from here, so a listener registered after construction only
     * receives the results that arrive after it is added.
     */
    public AppSession(  int idx, Context context,
                        AppStructure appStructure,
                        AppDescription appDescription,
                        AppContent appContent,
                        BeaconRegion beaconRegion,
                        String packageName,
                        SMAAssetManager assetManager) {
        this.idx = idx;
        this.appStructure = appStructure;
        this.appDescription = appDescription;
        this.appContent = appContent;
        this.beaconRegion = beaconRegion;
        this.packageName = packageName;
        this.context = context;
        this.assetManager = assetManager;

        dispatchContent();
        initBeacon();
        initDesign();
    }

    /**
     * Resolves each media role's media_idx into its Media object through appContent.getMedia, so
     * later code can use role.media directly; without content nothing is linked.
     */
    public void dispatchContent() {
        if (appContent != null) {
            for (POI poi : appContent.pois) {
                for (Media.MediaRole role : poi.medias_roles) {
                    role.media = appContent.getMedia(role.media_idx);
                }
            }
        }
    }

    /**
     * Permet de scanner les balises. Appel l'estimote SDK
     */
    public void initBeacon() {
        // Ranging only starts when a beacon region was parsed; otherwise no ranging callback
        // exists and the listeners are never called.
        if (beaconRegion != null) {
            scanBeaconRegion();
        } else {
            Log.e(TAG, "Scan beacon disabled for this session");
        }
    }

    /**
     * Expects beaconRegion to be non-null, since the ranged region is built from
     * beaconRegion.major; initBeacon checks this before calling. Work happens in two asynchronous
     * steps: connect binds to the ranging service, only its ready callback starts ranging, and
     * each ranging result then calls onBeaconsDiscovered.
     */
    public void scanBeaconRegion() {
        // Below API level 18 nothing is scanned and no listener is ever notified.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final BeaconManager beaconManager = new BeaconManager(context.getApplicationContext());
            // Background scanning runs one-second scan periods with no wait between them.
            beaconManager.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(1), 0);
            beaconManager.setRangingListener(new BeaconManager.RangingListener() {
                @Override
                public void onBeaconsDiscovered(Region region, List<Beacon> list) {
                    if (!list.isEmpty()) {
                        // The first beacon of the ranged list is taken as the nearest one, and
                        // only its minor is compared below.
                        final Beacon nearestBeacon = list.get(0);
                        // Example: configured minors 3 and 7 with hide_poi_not_detected set,
                        // nearest minor 7, so the POIs of beacon 3 become hidden, those of beacon
                        // 7 are shown, and listeners get onBeaconDetected(beacon 7, major) once.
                        // With nearest minor 5, every configured POI is hidden and listeners get
                        // noBeaconDetected.
                        if (beaconRegion != null) {
                            boolean detected = false;
                            for (fr.solrivo.smartguide.data.function.Beacon beacon : beaconRegion.beacons) {
                                // When hide_poi_not_detected is set, the POIs of every configured
                                // beacon are hidden, and those of the matching beacon are shown.
                                if (beaconRegion.hide_poi_not_detected)
                                    for (POI poi : beacon.getPOIs(appContent)) {
                                        // Beacons are matched on minor; the ranged region holds
                                        // only beacons of the configured major.
                                        if (beacon.minor == nearestBeacon.getMinor())
                                            poi.isHidden = false;
                                        else
                                            poi.isHidden = true;
                                    }
                                // Only the first beacon matching the nearest one is reported
                                if (!detected && beacon.minor == nearestBeacon.getMinor() && beaconMapListenerList != null) {
                                    for (BeaconMapListener beaconMapListener : beaconMapListenerList) {
                                        beaconMapListener.onBeaconDetected(beacon, beaconRegion.major);
                                    }
                                    // The flag skips the noBeaconDetected calls below, so each
                                    // callback sends listeners either one onBeaconDetected or
                                    // noBeaconDetected, never both.
                                    detected = true;
                                }
                            }
                            // Reached when the ranged list held beacons but none of them had a
                            // configured minor.
                            if (!detected && beaconMapListenerList != null)
                                for (BeaconMapListener beaconMapListener : beaconMapListenerList) {
                                    beaconMapListener.noBeaconDetected();
                                }
                        }
                    } else {
                        // An empty ranging result leaves POI visibility as it was and only reports
                        // noBeaconDetected.
                        if (beaconMapListenerList != null)
                            for (BeaconMapListener beaconMapListener : beaconMapListenerList) {
                                beaconMapListener.noBeaconDetected();
                            }
                    }
                }
            });
            // A null UUID and minor match any beacon of the configured major, so among those the
            // minor comparison above picks the configured beacon.
            final Region ALL_ESTIMOTE_BEACONS = new Region("regionId", null, beaconRegion.major, null);
            // Ranging can only start once the SDK service is bound, so startRanging waits for
            // onServiceReady instead of being called right after connect.
            beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
                @Override
                public void onServiceReady() {
                    beaconManager.startRanging(ALL_ESTIMOTE_BEACONS);
                }
            });
        }
    }

    /**
     * The same listener added twice sits in the list twice and is called twice for each result.
     */
    public void addBeaconMapListener(BeaconMapListener beaconMapListener)
    {
        beaconMapListenerList.add(beaconMapListener);
    }
    /**
     * Reads the style entry registered under this object's runtime class name, so a subclass would
     * look up its own name instead. Each key name comes from a string resource through RString. A
     * key with no entry keeps the field's default, and an entry that is not a String makes the
     * cast throw ClassCastException. Example: if only the status bar key has a value,
     * COLOR_STATUS_BAR takes it and every other field keeps its default.
     */
    public void initDesign() {
        if (appStructure != null) {
            ClassStyleDescription classStyleDescription = appStructure.getClassStyleDescription(getClass().getName());
            if (classStyleDescription != null) {
                // Each key is looked up twice, once for the null check and once for the value, and
                // the same pattern repeats for every field below.
                if (classStyleDescription.getDescription(RString(R.string.app_color_status_bar)) != null) {
                    COLOR_STATUS_BAR = (String) classStyleDescription.getDescription(RString(R.string.app_color_status_bar));
                }
                if (classStyleDescription.getDescription(RString(R.string.app_bkg_nav_bar)) != null) {
                    BACKGROUND_NAVBAR = (String) classStyleDescription.getDescription(RString(R.string.app_bkg_nav_bar));
                }
                if (classStyleDescription.getDescription(RString(R.string.app_color_title)) != null) {
                    COLOR_TITLE = (String) classStyleDescription.getDescription(RString(R.string.app_color_title));
                }
                if (classStyleDescription.getDescription(RString(R.string.app_font_title)) != null) {
                    FONT_TITLE = (String) classStyleDescription.getDescription(RString(R.string.app_font_title));
                }
                if (classStyleDescription.getDescription(RString(R.string.app_color_tint_selected_nav_bar_button)) != null) {
                    COLOR_TINT_SELECTED = (String) classStyleDescription.getDescription(RString(R.string.app_color_tint_selected_nav_bar_button));
                }
                if (classStyleDescription.getDescription(RString(R.string.app_color_tint_main_icon)) != null) {
                    COLOR_TINT_ICON = (String) classStyleDescription.getDescription(RString(R.string.app_color_tint_main_icon));
                }
                if (classStyleDescription.getDescription(RString(R.string.app_color_bkg_dialog)) != null) {
                    BACKGROUND_DIALOG_BACKGROUND = (String) classStyleDescription.getDescription(RString(R.string.app_color_bkg_dialog));
                }
                if (classStyleDescription.getDescription(RString(R.string.app_color_dialog_text)) != null) {
                    COLOR_DIALOG_TEXT = (String) classStyleDescription.getDescription(RString(R.string.app_color_dialog_text));
                }
                if (classStyleDescription.getDescription(RString(R.string.app_color_dialog_btn_text)) != null) {
                    COLOR_DIALOG_BUTTON_TEXT = (String) classStyleDescription.getDescription(RString(R.string.app_color_dialog_btn_text));
                }
                if (classStyleDescription.getDescription(RString(R.string.app_color_dialog_btn_text_selected)) != null) {
                    COLOR_DIALOG_BUTTON_TEXT_SELECTED = (String) classStyleDescription.getDescription(RString(R.string.app_color_dialog_btn_text_selected));
                }
                if (classStyleDescription.getDescription(RString(R.string.app_font_dialog_text)) != null) {
                    FONT_DIALOG_TEXT = (String) classStyleDescription.getDescription(RString(R.string.app_font_dialog_text));
                }
                if (classStyleDescription.getDescription(RString(R.string.app_color_dialog_finished_progress)) != null) {
                    COLOR_DIALOG_FINISHED_PROGRESS = (String) classStyleDescription.getDescription(RString(R.string.app_color_dialog_finished_progress));
                }
                if (classStyleDescription.getDescription(RString(R.string.app_color_dialog_unfinished_progress)) != null) {
                    COLOR_DIALOG_UNFINISHED_PROGRESS = (String) classStyleDescription.getDescription(RString(R.string.app_color_dialog_unfinished_progress));
                }
                if (classStyleDescription.getDescription(RString(R.string.app_color_background_drop_down_title)) != null) {
                    COLOR_BACKGROUND_DROP_DOWN_TITLE = (String) classStyleDescription.getDescription(RString(R.string.app_color_background_drop_down_title));
                }
                if (classStyleDescription.getDescription(RString(R.string.app_color_drop_down_title)) != null) {
                    COLOR_DROP_DOWN_TITLE = (String) classStyleDescription.getDescription(RString(R.string.app_color_drop_down_title));
                }
                if (classStyleDescription.getDescription(RString(R.string.app_color_divider_drop_down)) != null) {
                    COLOR_DIVIDER_DROP_DOWN = (String) classStyleDescription.getDescription(RString(R.string.app_color_divider_drop_down));
                }
                if (classStyleDescription.getDescription(RString(R.string.app_color_drop_down_validate)) != null) {
                    COLOR_DROP_DOWN_VALIDATE = (String) classStyleDescription.getDescription(RString(R.string.app_color_drop_down_validate));
                }
                if (classStyleDescription.getDescription(RString(R.string.app_color_spinner_on_off)) != null) {
                    COLOR_SPINNER_ON_OFF = (String) classStyleDescription.getDescription(RString(R.string.app_color_spinner_on_off));
                }
            }
        }
    }

    /**
     * Returns the resource text only when the id names a string resource, and null for any other
     * resource type; an id that names no resource makes getResourceTypeName throw
     * Resources.NotFoundException.
     */
    protected String RString(int id_resource)
    {
        if (context.getResources().getResourceTypeName(id_resource).equals("string"))
            return context.getResources().getString(id_resource);
        return null;
    }
}
