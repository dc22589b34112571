/*
 * Application class that builds the main session when the process starts and keeps every session
 * in the static appSessionList, where getSession finds them by index. onCreate first creates the
 * main session through getNewSession. That method sets up an asset manager, parses four JSON
 * configuration files through it, starts analytics and hands everything to the AppSession
 * constructor. onCreate then records the package name and picks the app locale from the saved
 * preference or the app language.
 */
package fr.solrivo.smartguide.application;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import fr.solrivo.lib.SMAAssetManager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.config.AppDescription;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.function.BeaconRegion;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.utils.AnalyticsUtils;
import fr.solrivo.smartguide.utils.LanguageUtils;
import fr.solrivo.smartguide.utils.SharedPref;
import fr.solrivo.smartguide.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainApp extends MultiDexApplication {
    private static String TAG = "MainApp";
    /**
     * Created only in onCreate, so getSession must not run before the application has started.
     */
    public static List<AppSession> appSessionList;
    private static MainApp instance;
    public static String   APP_PACKAGE_NAME, currentLocale = "en";

    public int mainSessionIdx = 0;

    public AppStructure appStructure;
    public AppContent appContent;

    public void onCreate() {
        instance = this;
        super.onCreate();
        appSessionList = new ArrayList<>();

        // The boolean resource selects storage type 4, which also prepares the main expansion
        // file, instead of type 1; the empty package name leaves the extension directory unset.
        if (getResources().getBoolean(R.bool.config_expansion_file_needs_main)) {
            appSessionList.add(getNewSession(mainSessionIdx, "", 4, this));
        } else {
            appSessionList.add(getNewSession(mainSessionIdx, "", 1, this));
        }

        // Set after the main session is built, so APP_PACKAGE_NAME is still null while
        // getNewSession runs for it.
        APP_PACKAGE_NAME = getApplicationContext().getPackageName();
        Log.e(TAG, "APP_PACKAGE_NAME = "  + APP_PACKAGE_NAME);

        SharedPref.init(this);
        // A saved locale is used as stored; otherwise the app language is kept only if it is fr,
        // en or de, so a language of es gives en.
        if (SharedPref.read(InitConfig.SHARED_PREFERENCE_APP_LOCALE, "").equals(""))
        {
            currentLocale = LanguageUtils.getAppLanguage(this);
            if (!currentLocale.equals("fr") && !currentLocale.equals("en") && !currentLocale.equals("de"))
                currentLocale = "en";
        } else
            currentLocale = SharedPref.read(InitConfig.SHARED_PREFERENCE_APP_LOCALE, "en");

    }

    /**
     * Types 1 to 3 only set the storage type. Type 4 also calls initMainOBB with the version and
     * size from resources, and any other value leaves the asset manager's default. Analytics is
     * started on every call, with the description's provider and key when both are present and the
     * default provider with a null key otherwise.
     */
    public static AppSession getNewSession(int sessionIdx, String packageName, int type, Context context) {
        SMAAssetManager assetManager = new SMAAssetManager(context);
        switch (type) {
            case 1:
                assetManager.setDefaultStorageType(1);
                break;
            case 2:
                assetManager.setDefaultStorageType(2);
                break;
            case 3:
                assetManager.setDefaultStorageType(3);
                break;
            case 4:
                assetManager.initMainOBB(context.getResources().getInteger(R.integer.config_expansion_file_main_version), context.getResources().getInteger(R.integer.config_expansion_file_main_size));
                assetManager.setDefaultStorageType(4);
                break;
        }

        // A null or empty name sets no extension directory; otherwise the name plus a slash
        // becomes the extension directory for the reads below.
        if (packageName != null && packageName.length() > 0)
            assetManager.setExtensionDirectory(packageName + "/");

        // The session code handles a null result: AppSession checks appStructure, appContent and
        // beaconRegion before use, and the analytics branch below checks appDescription.
        AppStructure appStructure =         Utils.parseJson("app_structure.json", AppStructure.class, assetManager);
        AppContent appContent =             Utils.parseJson("app_content.json", AppContent.class, assetManager);
        AppDescription appDescription =     Utils.parseJson("app_description.json", AppDescription.class, assetManager);
        BeaconRegion beaconRegion =          Utils.parseJson("beacon_region.json", BeaconRegion.class, assetManager);

        if (appDescription != null && appDescription.analytics_provider != null && appDescription.analytics_key != null)
            AnalyticsUtils.get().start(context, appDescription.analytics_provider, appDescription.analytics_key);
        else
            AnalyticsUtils.get().start(context, AnalyticsUtils.PROVIDER_DEFAULT, null);

        return new AppSession(sessionIdx, context, appStructure, appDescription, appContent, beaconRegion, packageName, assetManager);
    }


    /**
     * Linear search that returns the first session whose idx matches, or null when none does.
     */
    public static AppSession getSession(int idx) {
        for ( AppSession appSession : appSessionList)
        {
            if (appSession.idx == idx)
                return appSession;
        }
        return null;
    }


    public static MainApp getInstance() {
        return instance;
    }
}
