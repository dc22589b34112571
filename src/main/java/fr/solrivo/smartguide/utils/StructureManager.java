package fr.solrivo.smartguide.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.data.xmlfeed.Entry;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

/**
 * Reads the screens of the app structure in order and builds the view controllers of the screens
 * opened from the content (POI, web page, video, map...). A built controller has the fragment
 * class of its screen as action (BackNavBarActivity instantiates it) and, as descriptions, the
 * keys that fragment reads; "title" is the title BackNavBarActivity shows.
 */
public class StructureManager {

    private static final String TAG = "StructureManager";

    /**
     * Actions are fully qualified class names loaded with Class.forName, so moving or renaming a
     * fragment class breaks every screen built with its action.
     */
    private static final String FRAGMENT_PACKAGE = "fr.solrivo.smartguide.fragment.";
    public static final String ACTION_WEB_VIEW = FRAGMENT_PACKAGE + "WebViewFragment";
    public static final String ACTION_GAME_WEB_VIEW = FRAGMENT_PACKAGE + "GameWebViewFragment";
    public static final String ACTION_VIDEO = FRAGMENT_PACKAGE + "VideoFragment";
    public static final String ACTION_MEDIA_IMAGE = FRAGMENT_PACKAGE + "MediaImageFragment";
    public static final String ACTION_AGENDA_POI = FRAGMENT_PACKAGE + "AgendaPOIFragment";
    public static final String ACTION_SELFIE = FRAGMENT_PACKAGE + "SelfieFragment";
    public static final String ACTION_LEXIQUE = FRAGMENT_PACKAGE + "LexiqueFragment";
    public static final String ACTION_MAP = FRAGMENT_PACKAGE + "MapFragment";
    public static final String ACTION_MAPBOX = FRAGMENT_PACKAGE + "MapboxFragment";
    /**
     * Not under the fragment package; createFragments builds only classes that are
     * android.app.Fragment.
     */
    public static final String ACTION_PROFILE = "fr.solrivo.smartguide.activity.MultiPackagesActivity";

    /** Map engine (map extras "engine=...") drawn by MapboxFragment; any other is a tiled map. */
    public static final String MAP_ENGINE_MAPBOX = "mapbox";

    private StructureManager() {
    }

    /*---------------------------- App structure -----------------------------*/

    /**
     * The screens listed by appStructure.viewControllers, in that order; an idx without a
     * description is skipped.
     */
    public static List<ViewControllerDescription> getOrderedViewControllers(AppStructure appStructure) {
        List<ViewControllerDescription> ordered = new ArrayList<>();
        // A structure without a viewControllers list gives an empty list, and so no screens,
        // titles or fragments.
        if (appStructure.viewControllers != null) {
            for (int idx : appStructure.viewControllers) {
                // An idx listed twice gives the same description twice.
                ViewControllerDescription viewController = appStructure.getViewControllerDescription(idx);
                if (viewController != null) {
                    ordered.add(viewController);
                } else {
                    Log.e(TAG, "no view controller description for idx " + idx);
                }
            }
        }
        return ordered;
    }

    /**
     * One fragment per ordered screen, built from its action with the session idx and the view
     * controller as arguments.
     */
    public static List<Fragment> getFragmentList(AppStructure appStructure, int appSessionIdx) {
        return createFragments(getOrderedViewControllers(appStructure), appSessionIdx);
    }

    /**
     * One title per ordered screen. A title naming a string resource is shown translated, any
     * other is shown as written.
     */
    public static List<DataTitle> getDataTitleList(Context context, AppStructure appStructure) {
        List<DataTitle> titles = new ArrayList<>();
        for (ViewControllerDescription viewController : getOrderedViewControllers(appStructure)) {
            String title = viewController.getTitle(context);
            // Null means the title names no string resource, and the title is shown as written.
            String translated = Utils.getString(context, title);
            titles.add(new DataTitle(translated != null ? translated : title, viewController.getIdx(), 0));
        }
        return titles;
    }

    /**
     * One entry per ordered screen: its right action view controller, or null when it has none.
     */
    public static List<ViewControllerDescription> getRightActionViewControllers(Context context, AppStructure appStructure) {
        List<ViewControllerDescription> rightActions = new ArrayList<>();
        for (ViewControllerDescription viewController : getOrderedViewControllers(appStructure)) {
            // Null entries are kept so this list stays index-aligned with the ordered screens and
            // getDataTitleList.
            rightActions.add(viewController.getRightActionViewController(context, appStructure));
        }
        return rightActions;
    }

    /**
     * The fragments of a container screen's children (its view controllers key), in that order.
     */
    public static List<Fragment> getOrderedFragmentChildren(ViewControllerDescription viewController, Activity activity, int appSessionIdx, AppStructure appStructure) {
        return createFragments(viewController.getOrderedViewControllerChildren(activity, appStructure), appSessionIdx);
    }

    /**
     * A screen whose action is not an instantiable android.app.Fragment is logged and left out.
     */
    private static List<Fragment> createFragments(List<ViewControllerDescription> viewControllers, int appSessionIdx) {
        List<Fragment> fragments = new ArrayList<>();
        for (ViewControllerDescription viewController : viewControllers) {
            try {
                // newInstance needs a public no-argument constructor; all data reaches the
                // fragment through the Bundle below.
                Fragment fragment = (Fragment) Class.forName(viewController.action).newInstance();
                Bundle b = new Bundle();
                b.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
                // The whole description goes in the Bundle, so every value put in descriptions
                // must be Serializable once the Bundle is saved.
                b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, viewController);
                fragment.setArguments(b);
                fragments.add(fragment);
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | ClassCastException | NullPointerException e) {
                Log.e(TAG, "cannot create the fragment of view controller " + viewController.idx + " (" + viewController.action + ") : " + e);
            }
        }
        return fragments;
    }

    /*---------------------------- Built screens -----------------------------*/

    private static ViewControllerDescription newViewController(Context context, String action, String title) {
        ViewControllerDescription viewController = new ViewControllerDescription();
        viewController.action = action;
        // A new map per controller, so a builder's keys never reach another controller.
        viewController.descriptions = new HashMap<>();
        // Description keys are string resource values, not ids; they must match the keys the
        // fragments read.
        viewController.descriptions.put(key(context, R.string.default_title), title);
        return viewController;
    }

    private static String key(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Web page (WebViewFragment): url (http(s) or asset path) and whether its links load in the
     * page itself.
     */
    public static ViewControllerDescription getWebViewController(Context context, String url, String title, boolean loadInFragment) {
        ViewControllerDescription viewController = newViewController(context, ACTION_WEB_VIEW, title);
        viewController.descriptions.put(key(context, R.string.webview_url), url);
        // Stored as a Boolean under the key named by R.string.webiew_load_in_fragment.
        viewController.descriptions.put(key(context, R.string.webiew_load_in_fragment), loadInFragment);
        return viewController;
    }

    /**
     * Web game (GameWebViewFragment, hosted by GameWebViewActivity): for this fragment the boolean
     * key means its links open a new game activity.
     */
    public static ViewControllerDescription getGameWebViewController(Context context, String url, String title, boolean loadNewActivityUrl) {
        ViewControllerDescription viewController = newViewController(context, ACTION_GAME_WEB_VIEW, title);
        viewController.descriptions.put(key(context, R.string.webview_url), url);
        // Same key as the web view, so both fragments read one key name with their own meaning.
        viewController.descriptions.put(key(context, R.string.webiew_load_in_fragment), loadNewActivityUrl);
        return viewController;
    }

    /**
     * Video player (VideoFragment) for the video path.
     */
    public static ViewControllerDescription getVideoViewController(Context context, String title, String path) {
        ViewControllerDescription viewController = newViewController(context, ACTION_VIDEO, title);
        // The video path goes under the web view URL key, which VideoFragment reads.
        viewController.descriptions.put(key(context, R.string.webview_url), path);
        return viewController;
    }

    /**
     * A POI screen: the fragment class follows the POI player type, as in POIPagerActivity.
     */
    public static ViewControllerDescription getPOIViewController(Context context, String title, int playerType, int tourIdx, int poiIdx) {
        return getPOIViewController(context, title, playerType, tourIdx, poiIdx, false);
    }

    /**
     * Map callouts open POIs through this form with fromMap true; no POI screen reads that flag,
     * so the controller built is the same.
     */
    public static ViewControllerDescription getPOIViewController(Context context, String title, int playerType, int tourIdx, int poiIdx, boolean fromMap) {
        ViewControllerDescription viewController = newViewController(context, getPOIFragmentAction(playerType), title);
        // Both indices are stored as Integer; fromMap is not stored at all.
        viewController.descriptions.put(key(context, R.string.poi_tour_idx), tourIdx);
        viewController.descriptions.put(key(context, R.string.poi_poi_idx), poiIdx);
        return viewController;
    }

    private static String getPOIFragmentAction(int playerType) {
        // Player types 0 to 4 have their own fragment; any other value opens ErrorFragment instead
        // of being dropped by createFragments.
        switch (playerType) {
            case 0:
                return FRAGMENT_PACKAGE + "POIShortTextFragment";
            case 1:
                return FRAGMENT_PACKAGE + "POIFullScreenFragment";
            case 2:
                return FRAGMENT_PACKAGE + "POILongTextFragment";
            case 3:
                return FRAGMENT_PACKAGE + "POIWebViewFragment";
            case 4:
                return FRAGMENT_PACKAGE + "POIFatherSonsFragment";
            default:
                return FRAGMENT_PACKAGE + "ErrorFragment";
        }
    }

    /**
     * Map of a tour centred on one POI: MapboxFragment for the "mapbox" engine, else the tiled
     * MapFragment.
     */
    public static ViewControllerDescription getMapViewController(Context context, String engine, String title, int tourIdx, int poiIdx) {
        // Called on the constant, so a null engine gives the tiled map instead of throwing.
        String action = MAP_ENGINE_MAPBOX.equalsIgnoreCase(engine) ? ACTION_MAPBOX : ACTION_MAP;
        ViewControllerDescription viewController = newViewController(context, action, title);
        // The tour goes under map_tour, not under poi_tour_idx as on POI screens.
        viewController.descriptions.put(key(context, R.string.map_tour), tourIdx);
        viewController.descriptions.put(key(context, R.string.poi_poi_idx), poiIdx);
        return viewController;
    }

    /**
     * One gallery image (MediaImageFragment).
     */
    public static ViewControllerDescription getMediaImageViewController(Context context, String title, int mediaIdx) {
        ViewControllerDescription viewController = newViewController(context, ACTION_MEDIA_IMAGE, title);
        viewController.descriptions.put(key(context, R.string.media_media_idx), mediaIdx);
        return viewController;
    }

    /**
     * One agenda event (AgendaPOIFragment): the feed entry and the HTML template asset it is
     * rendered into.
     */
    public static ViewControllerDescription getAgendaPOIViewController(Context context, String title, Entry entry, String templateHtml) {
        ViewControllerDescription viewController = newViewController(context, ACTION_AGENDA_POI, title);
        // Raw InitConfig keys here, not string resource values as in the other builders.
        viewController.descriptions.put(InitConfig.INTENT_EXTRA_FEED_AGENDA_ENTRY, entry);
        viewController.descriptions.put(InitConfig.INTENT_EXTRA_TEMPLATE_HTML, templateHtml);
        return viewController;
    }

    /**
     * Selfie camera (SelfieFragment).
     */
    public static ViewControllerDescription getSelfieViewController(Context context, String title) {
        return newViewController(context, ACTION_SELFIE, title);
    }

    /**
     * The package screen (MultiPackagesActivity) for a package guid, under "packageID".
     */
    public static ViewControllerDescription getProfileViewController(Context context, String packageID) {
        // Built without newViewController, so it has no title key and its key is the literal
        // "packageID".
        ViewControllerDescription viewController = new ViewControllerDescription();
        viewController.action = ACTION_PROFILE;
        viewController.descriptions = new HashMap<>();
        viewController.descriptions.put("packageID", packageID);
        return viewController;
    }

    /**
     * The glossary (LexiqueFragment) opened from a "lookup" link: the glossary screen configured
     * in the app structure, with its design keys, or a plain one when none is configured. The
     * glossary lists every entry; the looked-up reference is only logged.
     */
    public static ViewControllerDescription getLexiqueViewController(Context context, String url, AppStructure appStructure) {
        Log.d(TAG, "lexique lookup : " + url);
        List<ViewControllerDescription> configured = appStructure.searchForViewControllerList(ACTION_LEXIQUE);
        if (!configured.isEmpty()) {
            // When several glossary screens are configured, only the first is used.
            return configured.get(0);
        }
        // A plain glossary with an empty title when the structure configures none.
        return newViewController(context, ACTION_LEXIQUE, "");
    }
}
