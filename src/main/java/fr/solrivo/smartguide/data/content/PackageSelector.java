/*
 * Fetches and looks up downloadable tour packages. When the device is online, loadPackages makes a
 * GET request to the session's two-step URL. The JSON reply fills a static package list on the
 * network callback. If the request fails, a dialog is posted to the main thread. getPackageUrl
 * later searches that shared list by a guid built from the campus, ville and current locale. It
 * returns an empty string until a response has been parsed, so loadPackages must run and complete
 * first.
 */
package fr.solrivo.smartguide.data.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import fr.solrivo.lib_sma_packagemanager.package_manager.SMAPackageManager;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.config.PackageDescription;
import fr.solrivo.smartguide.data.config.PackageDescriptionList;
import fr.solrivo.smartguide.utils.Utils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PackageSelector {

    private static String BASE_PACKAGE_NAME = "com.nancy.";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PackageSelector instance;
    /**
     * Static and null until a parsed response arrives; it is replaced as a whole on each
     * successful load.
     */
    private static List<PackageDescription> packages;
    private static List<String> localPackages;

    public void initPackageSelector(){

    }

    public static PackageSelector getInstance(){
        if (instance == null){
            instance = new PackageSelector();
        }
        return instance;
    }

    /**
     * When offline, nothing is requested and no dialog is shown, so the package list keeps
     * whatever it held before.
     */
    public void loadPackages(SMAPackageManager packageManager, Context context){
        if (Utils.isOnline(context)) {
            packageManager.startGETRequest(MainApp.getSession(0).appDescription.two_steps_url, new Callback(){

                // Any transport failure is reported to the user as a lost connection, on the main
                // thread.
                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                            alertBuilder.setTitle("No internet connection");
                            alertBuilder.setMessage("You are not connected to the internet, the app will not be able to load the content");
                            alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertBuilder.show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The reply body is read in full as a string and then parsed into a
                    // PackageDescriptionList.
                    String result =  response.body().string();
                    PackageDescriptionList list = Utils.parseJsonString(result, PackageDescriptionList.class);
                    // If parsing yields null, the previously loaded list is kept unchanged.
                    if (list != null){
                        packages = list.packages;

                    }
                }
            });
        }
    }

    /**
     * Returns the URL of the first package whose lowercased guid equals the built guid, or an
     * empty string when the list is missing, empty or has no match.
     */
    public String getPackageUrl(String campus, String ville){
        if (packages != null && packages.size() != 0){
            for (PackageDescription tourPackage : packages)
            {
                // For example, campus "a", ville "b" and locale "fr" give "com.nancy.abfr". Only
                // the package guid is lowercased, so the arguments and the locale must already be
                // lowercase to match.
                String guid = BASE_PACKAGE_NAME + campus + ville + MainApp.currentLocale;
                if (tourPackage.guid.toLowerCase().equals(guid)){
                    return tourPackage.package_url;
                }
            }
        }
        return "";
    }

    public String getPackageID(int campusPos, int villePos){
        return "";
    }

    /**
     * Maps "fr" to 10 and "de" to 30; "en" and every other locale give 20.
     */
    private static int getLangValue(){
        int langValue = 20;
        switch (MainApp.currentLocale){
            case "en":
                langValue = 20;
                break;
            case "fr":
                langValue = 10;
                break;
            case "de":
                langValue = 30;
                break;
        }
        return langValue;
    }
}
