/*
 * Resolves which downloaded content package to open for the packageID carried by the incoming view
 * controller, then hands it to a new app session. onCreate loads the installed package names and
 * the saved guid-to-package set, then init2Steps either fetches the remote package list through
 * the package manager, with this activity as the HTTP callback, or, offline, searches the last
 * cached list. onResponse picks the remote package and either opens it at once or asks the user to
 * update or download it. A finished download reports back through onFinishTask, which records the
 * package and opens it. Every path that opens content goes through startNewApp, which replaces
 * session 1 and finishes this activity.
 */
package fr.solrivo.smartguide.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.solrivo.commonlib.dialog.SMADialog;
import fr.solrivo.commonlib.dialog.SMADialogListener;
import fr.solrivo.lib_sma_packagemanager.package_manager.SMAPackageManager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.config.AppDescription;
import fr.solrivo.smartguide.data.config.PackageDescription;
import fr.solrivo.smartguide.data.config.PackageDescriptionList;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.DialogDownload;
import fr.solrivo.smartguide.utils.DialogDownloadListener;
import fr.solrivo.smartguide.utils.SharedPref;
import fr.solrivo.smartguide.utils.Utils;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MultiPackagesActivity extends BaseActivity implements Callback, DialogDownloadListener {

    private String TAG = "MultiPackagesActivity";

    /**
     * Holds this activity so that anonymous Runnable and listener bodies can pass it as the
     * request callback, where a bare this would be the inner object.
     */
    protected MultiPackagesActivity context;

    /**
     * Address of the remote package list, taken in onCreate from the first session's app
     * description.
     */
    protected String url2Steps;
    protected SMAPackageManager packageManager;
    /**
     * Package names currently installed by the package manager; it is reloaded before each
     * decision, since a download may have added entries.
     */
    protected List<String> localPackages;
    /**
     * Saved set of "guid/package_unique_id" strings; it stays null until preferences hold one or
     * onFinishTask creates it.
     */
    protected Set<String> localPackagesGUID;
    protected PackageDescriptionList remotePackageDescriptionList;
    /**
     * Package chosen from the last response; onFinishTask and the update dialog's cancel button
     * read its guid, so they rely on onResponse having set it.
     */
    protected PackageDescription remotePackage;
    protected ViewControllerDescription viewController;

    protected ClassStyleDescription classStyleDescription;
    protected ImageView backgroundView;

    protected DialogDownload dialogDownload;
    protected AppDescription appDescription;

    /**
     * Preference key under which the raw JSON of the last parsable package list is kept for
     * offline use.
     */
    private String PACKAGE_LIST_CACHE = "PACKAGE_LIST_CACHE";

    /**
     * Fields are filled before init2Steps runs, because both the online and offline paths read
     * viewController, localPackages and url2Steps; without intent extras viewController stays
     * null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // SharedPref is initialised before the reads below and before any write made later from
        // the callbacks.
        SharedPref.init(this);

        appDescription = MainApp.appSessionList.get(0).appDescription;

        setContentView(R.layout.activity_two_steps);

        initDesign(this.getClass().getName());

        url2Steps = appDescription.two_steps_url;
        Log.e(TAG, "url 2 steps : "+url2Steps);

        packageManager = SMAPackageManager.getInstance(getApplicationContext());
        localPackages = packageManager.packageList();

        // The set is read only when present, so localPackagesGUID remains null on a first run.
        if (SharedPref.read(InitConfig.SHARED_PREFERENCE_LOCAL_PACKAGES) != null){
            localPackagesGUID = SharedPref.read(InitConfig.SHARED_PREFERENCE_LOCAL_PACKAGES);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            viewController = (ViewControllerDescription)extras.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        init2Steps();
    }

    /**
     * Hides the background image and looks up the style registered for the given class name; here
     * the style is only logged.
     */
    protected void initDesign(String classPath) {

        backgroundView = (ImageView) findViewById(R.id.background);
        backgroundView.setVisibility(View.GONE);

        classStyleDescription = appStructure.getClassStyleDescription(classPath);
        if (classStyleDescription != null)
            Log.e(TAG, "classStyleDescription : "+classStyleDescription.toString());

    }

    /**
     * On network failure the installed package of the requested guid is opened. Without one the
     * request is sent again, which repeats for as long as the failure continues.
     */
    @Override
    public void onFailure(Call call, IOException e) {

        // OkHttp reports failures off the main thread, so the lookup and any activity start are
        // posted to the UI thread. The packageID is lowercased to match saved entries, whose guid
        // comes from the lowercased remote guid.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                localPackages = packageManager.packageList();
                String installedPackage = getInstalledPackage(((String) viewController.getDescription("packageID")).toLowerCase());
                if (installedPackage != null){
                    startNewApp(1, installedPackage);
                } else {
                    packageManager.startGETRequest(url2Steps, context);
                }
            }
        });
    }

    /**
     * The body is read into a string here on the callback thread, and only that string goes to the
     * UI thread, where parsing and every dialog or activity action happen.
     */
    @Override
    public void onResponse(Call call, final Response response) throws IOException {

        final String result = response.body().string();
        Log.e(TAG,"response : "+result);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                remotePackageDescriptionList = Utils.parseJsonString(result, PackageDescriptionList.class);
                localPackages = packageManager.packageList();
                // Only a body that parses is cached, so the offline path in init2Steps keeps the
                // last good list.
                if (remotePackageDescriptionList != null) SharedPref.write(PACKAGE_LIST_CACHE,result);

                // Reset so that a package from an earlier response is not reused when this list
                // has no match.
                remotePackage = null;
                if (remotePackageDescriptionList != null && remotePackageDescriptionList.packages != null &&
                        remotePackageDescriptionList.packages.size() > 0) {

                    if (viewController.getDescription("packageID") != null) {
                        // The guid is lowercased so it agrees with the saved entries and with the
                        // lowercased packageID used by the failure path.
                        remotePackage = remotePackageDescriptionList.getTourPackage((String) viewController.getDescription("packageID"));
                        if (remotePackage != null && remotePackage.guid != null)
                            remotePackage.guid = remotePackage.guid.toLowerCase();
                    }

                    if (remotePackage != null){
                        // Three cases: the exact package_unique_id is installed and opens at once;
                        // an older package of the same guid is installed and the user may update
                        // or cancel; nothing is installed and the download is forced.
                        if (isLocalPackageAvailable(remotePackage.package_unique_id)){
                            startNewApp(1,remotePackage.package_unique_id);
                        } else {
                            if (isOldLocalPackageAvailable(remotePackage.guid)){
                                // Size is shown in whole megabytes by integer division, e.g.
                                // package_filesize "25600000" gives 25, and any size under 1000000
                                // gives 0.
                                int sizeInMB = Integer.parseInt(remotePackage.package_filesize)/1000000;
                                startDialogConfirmation( String.format(getString(R.string.TWO_STEPS_UPDATE_CONTENT), sizeInMB), false, remotePackage.package_url, remotePackage.package_unique_id);
                            } else {
                                int sizeInMB = Integer.parseInt(remotePackage.package_filesize)/1000000;
                                startDialogConfirmation( String.format(getString(R.string.TWO_STEPS_DOWNLOAD_CONTENT), sizeInMB), true, remotePackage.package_url, remotePackage.package_unique_id);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Called by DialogDownload when a download ends; the package unique id is the last path
     * segment of the result, e.g. "packages/abc" gives "abc", and a result without "/" is used
     * whole.
     */
    @Override
    public void onFinishTask(String result) {
        String packageUniqueID = result.split("/")[result.split("/").length-1];

        // Reread from preferences instead of using the field, so the set written back includes
        // whatever is saved now.
        localPackagesGUID = SharedPref.read(InitConfig.SHARED_PREFERENCE_LOCAL_PACKAGES);
        if (localPackagesGUID == null){
            localPackagesGUID = new HashSet<>();
        }

        // Entries are stored as "guid/package_unique_id", once the package is downloaded.
        localPackagesGUID.add(remotePackage.guid+"/"+packageUniqueID);
        // Written back at once so that the offline and failure paths can find this package after a
        // restart.
        SharedPref.write(InitConfig.SHARED_PREFERENCE_LOCAL_PACKAGES, localPackagesGUID);

        startNewApp(1,packageUniqueID);
    }

    /**
     * Builds the progress dialog with the current session's dialog colours and font; this activity
     * is its listener, so a completed download continues in onFinishTask.
     */
    protected void startDialogDownloadPackage(String url, String packageUniqueID){
        dialogDownload = new DialogDownload(this, url, assetManager, packageUniqueID);
        dialogDownload.COLOR_TEXT = appSession.COLOR_DIALOG_TEXT;
        dialogDownload.FONT_TEXT = appSession.FONT_DIALOG_TEXT;
        dialogDownload.MAIN_COLOR = appSession.COLOR_DIALOG_BUTTON_TEXT;
        dialogDownload.MAIN_COLOR_SELECTED = appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED;
        dialogDownload.PROGRESS_COLOR_FINISHED = appSession.COLOR_DIALOG_FINISHED_PROGRESS;
        dialogDownload.PROGRESS_COLOR_UNFINISHED = appSession.COLOR_DIALOG_UNFINISHED_PROGRESS;
        dialogDownload.setDialogDownloadListener(this);
        dialogDownload.show();
    }

    /**
     * Any session that getSession returns for the index is removed before the new one is added, so
     * the new session replaces it. The session points at the package folder name joined with
     * packageID, e.g. folder "packages" and id "abc" give "packages/abc". This activity finishes
     * after starting PagerTabActivity, so going back does not return here.
     */
    protected void startNewApp(int appSessionIdx, String packageID){

        if (MainApp.getSession(appSessionIdx) != null){
            MainApp.appSessionList.remove(MainApp.getSession(appSessionIdx));
        }

        MainApp.appSessionList.add(MainApp.getNewSession(appSessionIdx,
                packageManager.getPackageFolder().getName()+"/"+packageID, 3, getApplication()));

        startActivitySmartGuide(PagerTabActivity.class, new Bundle(), appSessionIdx, false);
        finish();
    }

    /**
     * With forceDownload false an update is offered with Cancel and OK; with true only OK is
     * shown, since no installed package could be opened instead. packageName is the
     * package_unique_id handed to the download. In both dialogs Back ends the activity, and onKey
     * returns false so the dialog still receives the key.
     */
    protected void startDialogConfirmation(final String confirmationMessage, boolean forceDownload, final String url, final String packageName){

        if (!forceDownload){
            dialog = new SMADialog(this);
            dialog.cancelableOnTouchOutside(false);
            dialog.setCustomlayout(R.layout.dialog_2_buttons, new SMADialogListener() {
                @Override
                public void onCreate(final Dialog dialog) {

                    dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface myDialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                MultiPackagesActivity.this.finish();
                            }
                            return false;
                        }
                    });

                    LinearLayout background  = (LinearLayout)dialog.findViewById(R.id.dialog_background);
                    background.setBackground(assetManager.getColorDrawable(appSession.BACKGROUND_DIALOG_BACKGROUND));

                    TextView messageView = (TextView)dialog.findViewById(R.id.dialog_message);
                    messageView.setText(confirmationMessage);
                    messageView.setTypeface(assetManager.getTypeFace(appSession.FONT_DIALOG_TEXT));
                    messageView.setTextColor(Color.parseColor(appSession.COLOR_DIALOG_TEXT));

                    Button buttonLeft = (Button)dialog.findViewById(R.id.dialog_button_left);
                    buttonLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel keeps the installed earlier version of the package, or
                            // fetches the list again when there is none.
                            localPackages = packageManager.packageList();
                            if (isOldLocalPackageAvailable(remotePackage.guid)){
                                startNewApp(1,getInstalledPackage(remotePackage.guid));
                            } else {
                                packageManager.startGETRequest(url2Steps, context);
                            }
                            dialog.cancel();
                        }
                    });
                    buttonLeft.setText(getString(R.string.WORDING_CANCEL));
                    buttonLeft.setTextColor(assetManager.getStateListColor().selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED).inverse(appSession.COLOR_DIALOG_BUTTON_TEXT));

                    Button buttonRight  = (Button)dialog.findViewById(R.id.dialog_button_right);
                    buttonRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirmation is cancelled once the download dialog is shown;
                            // from there the download's listener carries on.
                            startDialogDownloadPackage(url,packageName);
                            dialog.cancel();
                        }
                    });
                    buttonRight.setText(getString(R.string.WORDING_OK));
                    buttonRight.setTextColor(assetManager.getStateListColor().selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED).inverse(appSession.COLOR_DIALOG_BUTTON_TEXT));
                }
            });
            dialog.show();
        } else {
            dialog = new SMADialog(this);
            dialog.cancelableOnTouchOutside(false);
            dialog.setCustomlayout(R.layout.dialog_1_button, new SMADialogListener() {
                @Override
                public void onCreate(final Dialog dialog) {

                    LinearLayout background  = dialog.findViewById(R.id.dialog_background);
                    background.setBackground(assetManager.getColorDrawable(appSession.BACKGROUND_DIALOG_BACKGROUND));

                    dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                MultiPackagesActivity.this.finish();
                            }
                            return false;
                        }
                    });

                    TextView messageView = (TextView)dialog.findViewById(R.id.dialog_message);
                    messageView.setText(confirmationMessage);
                    messageView.setTypeface(assetManager.getTypeFace(appSession.FONT_DIALOG_TEXT));
                    messageView.setTextColor(Color.parseColor(appSession.COLOR_DIALOG_TEXT));

                    Button buttonLeft  = (Button)dialog.findViewById(R.id.dialog_button);
                    buttonLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDialogDownloadPackage(url,packageName);
                            dialog.cancel();
                        }
                    });
                    buttonLeft.setText(getString(R.string.WORDING_OK));
                    buttonLeft.setTextColor(assetManager.getStateListColor().selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED).inverse(appSession.COLOR_DIALOG_BUTTON_TEXT));
                }
            });
            dialog.show();
        }


    }

    /**
     * Online, the list is always requested afresh and the answer arrives in onResponse or
     * onFailure. Offline, viewController must be set, and its packageID is compared with each
     * cached guid as is, without lowercasing.
     */
    protected void init2Steps(){
        if (Utils.isOnline(this)){
            packageManager.startGETRequest(url2Steps, this);
        } else {

            // Offline: open an installed package matching the cached list, if any
            String cachedList = SharedPref.read(PACKAGE_LIST_CACHE,"");
            PackageDescriptionList packagesList = Utils.parseJsonString(cachedList, PackageDescriptionList.class);
            String currentGUID = viewController.getDescription("packageID").toString();
            if (packagesList != null){
                // Both loops stop at the first cached entry whose package_unique_id is installed;
                // if the loops end without one, the offline dialog is shown.
                for (PackageDescription packageDescription :packagesList.packages) {
                    if (packageDescription.guid.equals(currentGUID)){
                        for (String packageName: localPackages) {
                            if (packageName.equals(packageDescription.package_unique_id)){
                                startNewApp(1,packageName);
                                return;
                            }
                        }
                    }
                }
                offlineDialog();
            } else offlineDialog();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Shown when offline with no usable package: both the close button and Back dismiss the dialog
     * and end the activity, since nothing can be displayed without a network.
     */
    protected void offlineDialog(){

        final Dialog dialog = new Dialog(this);
        dialog.setTitle("No internet");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.text_no_internet);

        Button button = dialog.findViewById(R.id.close_button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MultiPackagesActivity.this.finish();
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface myDialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    MultiPackagesActivity.this.finish();
                }
                return false;
            }
        });

        dialog.show();
    }

    /**
     * Exact, case-sensitive match against the installed package names; an empty list gives false.
     */
    protected boolean isLocalPackageAvailable(String packageGUID){

        if (localPackages.size() >= 1){
            for (String packageName :localPackages) {
                if (packageName.equals(packageGUID))
                    return true;
            }
        }

        return false;
    }

    /**
     * True when any package recorded for this guid is still installed, whether or not it is the
     * current remote version.
     */
    protected boolean isOldLocalPackageAvailable(String packageGUID){
        return getInstalledPackage(packageGUID) != null;
    }

    /**
     * The installed package downloaded for this guid (set entries are "guid/package_unique_id"),
     * or null when none of them is installed.
     */
    protected String getInstalledPackage(String packageGUID){

        // Each entry is split on "/", so when several installed packages share a guid, the first
        // in the set's iteration order is returned; entries whose package was removed are skipped.
        if (localPackagesGUID != null && localPackagesGUID.size() >= 1){
            for (String packageName :localPackagesGUID) {
                String[] entry = packageName.split("/");
                if (entry[0].equals(packageGUID) && isLocalPackageAvailable(entry[1]))
                    return entry[1];
            }
        }

        return null;
    }

    /**
     * Position of the package in localPackages by linear search; 0 is returned both for a match at
     * the first position and when the id is absent or the list is empty.
     */
    protected int getIndexOfPackage(String packageUniqueID){

        if (localPackages.size() >= 1){
            for (int i=0; i<localPackages.size(); i++) {
                if (localPackages.get(i).equals(packageUniqueID))
                    return i;
            }
        }

        return 0;
    }
}
