/*
 * Decides at startup whether to open an installed content package or to offer one from a remote
 * package list. onCreate reads the list URL from the first app session and calls init2Steps, whose
 * GET request answers through onFailure or onResponse; both move their work onto the UI thread.
 * onResponse parses the list and compares it with the first installed package, then opens a
 * language dialog, a confirmation dialog or the local package. A confirmed download runs in
 * DialogDownload, which reports back to onFinishTask. Every launch goes through startLocalApp and
 * startNewApp, which rebuild session 1, open the splash screen and finish this activity.
 */
package fr.solrivo.smartguide.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.solrivo.commonlib.dialog.SMADialog;
import fr.solrivo.commonlib.dialog.SMADialogListener;
import fr.solrivo.commonlib.list.SMADataView;
import fr.solrivo.commonlib.list.SMAListListener;
import fr.solrivo.commonlib.list.SMAListView;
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
import fr.solrivo.smartguide.utils.LanguageUtils;
import fr.solrivo.smartguide.utils.SharedPref;
import fr.solrivo.smartguide.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Serves as the okhttp Callback for the package-list request and as the listener for download
 * completion, so both asynchronous results come back to this same instance.
 */
public class TwoStepsPackageActivity extends BaseActivity implements Callback, DialogDownloadListener {

    private String TAG = "TwoStepsPackageActivity";
    protected AppDescription appDescription;

    protected ViewControllerDescription viewController;
    protected SMAPackageManager packageManager;
    protected String url2Steps;

    /**
     * Last parsed package list; the code treats null, a null packages field or an empty list as
     * having no remote choice.
     */
    protected PackageDescriptionList remotePackageDescriptionList;
    /**
     * File name of the first installed package, or null when none is installed; only onResponse
     * sets it.
     */
    protected String localPackage;
    /**
     * Fallback used when no language has been stored yet, and the language written back once a
     * download finishes.
     */
    protected String remotePackageLanguage = "fr";
    /**
     * Preference key that keeps the chosen package language across launches.
     */
    protected String SHARED_LANGUAGE_KEY = "language";

    protected DialogDownload dialogDownload;

    protected ImageView backgroundView;
    protected ClassStyleDescription classStyleDescription;

    /**
     * Self reference so anonymous listeners can pass this activity to startGETRequest as its
     * Callback.
     */
    protected TwoStepsPackageActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // Index 0 is read without a check, so this activity needs at least one session in
        // MainApp.appSessionList.
        this.appDescription = MainApp.appSessionList.get(0).appDescription;
        setContentView(R.layout.activity_two_steps);
        // Must follow setContentView, because initDesign looks up views in the inflated layout;
        // the runtime class name lets a subclass pick its own style entry.
        initDesign(getClass().getName());

        // The app description's "two_steps_url" is used by every package-list request.
        url2Steps = appDescription.two_steps_url;
        Log.e(TAG, "url 2 steps : " + url2Steps);
        packageManager = SMAPackageManager.getInstance(this);
        Bundle extras = getIntent().getExtras();
        // getExtras is dereferenced directly, so the launching intent must carry extras.
        viewController = (ViewControllerDescription) extras.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        // Runs last, after url2Steps and packageManager are set, because the request callbacks and
        // retries use both.
        init2Steps();
    }

    protected void initDesign(String className) {
        backgroundView = (ImageView) findViewById(R.id.background);
        backgroundView.setImageDrawable(assetManager.getDrawable(appStructure.backgroundSplash));
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The splash drawable is loaded but the view starts hidden.
        backgroundView.setVisibility(View.GONE);

        classStyleDescription = appStructure.getClassStyleDescription(className);
        if (classStyleDescription != null) {
            Log.e(TAG, "classStyleDescription : " + classStyleDescription.toString());
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // okhttp calls this on a background thread; the package list and any dialogs are handled
        // on the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> list = packageManager.packageList();
                // With a package installed it opens; with none it reissues the same request at
                // once, so failures repeat until one succeeds.
                if (list.size() > 0) {
                    startLocalApp();
                } else {
                    packageManager.startGETRequest(url2Steps, context);
                }
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        // The body is read here, on the callback thread, because string() does the network read
        // and can consume a body only once; the posted Runnable gets only the text.
        final String packageDescription = response.body().string();

        Log.e(TAG, "response : " + packageDescription);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsing happens on the UI thread, and the result is kept in the field so later
                // dialogs can use it.
                remotePackageDescriptionList = Utils.parseJsonString(packageDescription, PackageDescriptionList.class);
                List<String> list = packageManager.packageList();
                if (list.size() > 0) {
                    localPackage = list.get(0);
                }

                if (remotePackageDescriptionList != null && remotePackageDescriptionList.packages != null && remotePackageDescriptionList.packages.size() > 0) {
                    PackageDescription packagePresented = null;
                    // A single-language app looks only for the package that matches its own
                    // description language.
                    if (!isMultiLanguagePackage()) {
                        packagePresented = remotePackageDescriptionList.getLanguagePackage(getLocalAppLanguage());
                    } else {
                        // A multi-language app first tries the phone's language; with nothing
                        // installed and a matching package, the user is asked to confirm that
                        // language.
                        packagePresented = remotePackageDescriptionList.getLanguagePackage(LanguageUtils.getAppLanguage(getApplicationContext()));
                        if (localPackage == null && packagePresented != null) {
                            startDialogPhoneLanguage(remotePackageDescriptionList);
                            return;
                        }

                        // Otherwise the stored language, "fr" by default, is used. With nothing
                        // installed, both of the following branches open the full language picker,
                        // so this path never reaches the download confirmation below.
                        packagePresented = remotePackageDescriptionList.getLanguagePackage(getRemotePackageLanguage());
                        if (localPackage == null && packagePresented != null) {
                            startDialogLanguage(remotePackageDescriptionList);
                            return;
                        } else if (localPackage == null && packagePresented == null) {
                            startDialogLanguage(remotePackageDescriptionList);
                            return;
                        }
                    }

                    // The installed package is launched unchanged when the list has no package for
                    // the language or its file name equals the remote package_unique_id; any
                    // mismatch is treated as an available update.
                    if (list.size() > 0 && (packagePresented == null || packagePresented.package_unique_id.equals(localPackage))) {
                        startLocalApp();
                    } else if (list.size() > 0) {
                        // Whole megabytes by integer division: a package_filesize of "45678901"
                        // shows as 45, and anything under 1000000 shows as 0.
                        int size = (Integer.parseInt(packagePresented.package_filesize)) / 1000000;
                        // download=false gives a two-button dialog whose cancel still opens the
                        // installed package.
                        startDialogConfirmation(String.format(getString(R.string.TWO_STEPS_UPDATE_CONTENT), size), false, packagePresented.package_url, packagePresented.package_unique_id);
                    } else {
                        int size = (Integer.parseInt(packagePresented.package_filesize)) / 1000000;
                        // Nothing is installed, so download=true shows a single OK button with no
                        // way to skip.
                        startDialogConfirmation(String.format(getString(R.string.TWO_STEPS_DOWNLOAD_CONTENT), size), true, packagePresented.package_url, packagePresented.package_unique_id);
                    }
                } else if (list.size() > 0) {
                    // An error or an empty list opens the installed package, as a failed request does.
                    startLocalApp();
                }
            }
        });
    }

    @Override
    public void onFinishTask(String path) {
        // keep only the freshly downloaded package
        String name = path.split("/")[path.split("/").length - 1];
        // Deleting first means startLocalApp, which opens the first listed package, finds the
        // downloaded one.
        packageManager.deleteAllPackages(name);
        startLocalApp();
        // Still runs after startLocalApp, because finish() does not stop this method; it persists
        // the language chosen by either dialog.
        setRemotePackageLanguage(remotePackageLanguage);
    }

    // an app description with language "n/a" lets the user pick the package language
    protected boolean isMultiLanguagePackage() {
        // Re-reads the description from session 0 on every call instead of trusting the field.
        this.appDescription = MainApp.appSessionList.get(0).appDescription;
        return appDescription.getLanguage().equals("n/a");
    }

    protected String getLocalAppLanguage() {
        this.appDescription = MainApp.appSessionList.get(0).appDescription;
        return appDescription.getLanguage();
    }

    /**
     * Re-initialises SharedPref before each read, falls back to the current field value, and
     * caches the result in the field.
     */
    protected String getRemotePackageLanguage() {
        SharedPref.init(this);
        remotePackageLanguage = SharedPref.read(SHARED_LANGUAGE_KEY, remotePackageLanguage);
        return remotePackageLanguage;
    }

    /**
     * Updates the field and the stored preference together, so the next getRemotePackageLanguage
     * returns the same value.
     */
    protected void setRemotePackageLanguage(String remotePackageLanguage) {
        SharedPref.init(this);
        this.remotePackageLanguage = remotePackageLanguage;
        SharedPref.write(SHARED_LANGUAGE_KEY, this.remotePackageLanguage);
    }

    protected void startDialogLanguage(final PackageDescriptionList packageDescriptionList) {
        // One row per remote package, titled with that package's language code and identified by
        // its package_id.
        List<SMADataView> dataViewList = new ArrayList<>();
        for (PackageDescription pckgDesc : packageDescriptionList.packages) {
            SMADataView dataView = new SMADataView(R.layout.list_row_menu);
            dataView.setId(pckgDesc.package_id);
            dataView.setTitle(pckgDesc.getLanguage());
            dataViewList.add(dataView);
        }

        new SMADialog(this).cancelableOnTouchOutside(false).setCustomlayout(R.layout.dialog_language_choice, new SMADialogListener() {
            @Override
            public void onCreate(final Dialog dialog) {
                final SMAListView mListView = (SMAListView) dialog.findViewById(R.id.list);
                mListView.initData(1, dataViewList, new SMAListListener() {
                    @Override
                    public void onBindViewHolder(View p_row, final SMADataView p_item) {
                        TextView title = p_row.findViewById(R.id.row_title);

                        // Shows the localized name when Utils.getString finds one for the code,
                        // otherwise the raw code.
                        if (Utils.getString(getApplication(), p_item.getTitle()) != null) {
                            title.setText(Utils.getString(getApplication(), p_item.getTitle()));
                        } else {
                            title.setText(p_item.getTitle());
                        }

                        p_row.setBackground(assetManager.getStateListDrawable()
                            .pressed("#cccccc")
                            .focused("#cccccc")
                            .inverse("#ffffff"));

                        p_row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Stores the row's language first, because the lookup on the next
                                // line reads it back from preferences.
                                setRemotePackageLanguage(p_item.getTitle());
                                final PackageDescription packagePresented = packageDescriptionList.getLanguagePackage(getRemotePackageLanguage());
                                int size = (Integer.parseInt(packagePresented.package_filesize)) / 1000000;
                                // download=false, so the user can still cancel from the size
                                // dialog and fall back to the installed package or a new request.
                                startDialogConfirmation(String.format(getString(R.string.TWO_STEPS_DOWNLOAD_CONTENT), size), false, packagePresented.package_url, packagePresented.package_unique_id);

                                // Closed after the confirmation has been queued; the picker itself
                                // offers no other way out.
                                dialog.cancel();
                            }
                        });
                    }
                });
            }
        }).show();
    }

    /**
     * Offers the phone's language, with the full picker as the alternative.
     */
    protected void startDialogPhoneLanguage(final PackageDescriptionList packageDescriptionList) {
        new SMADialog(this).cancelableOnTouchOutside(false).setCustomlayout(R.layout.dialog_2_buttons, new SMADialogListener() {
            @Override
            public void onCreate(final Dialog dialog) {
                TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
                // The message names the phone language, localized through Utils.getString.
                dialogMessage.setText(String.format(getString(R.string.TWO_STEPS_LOCALE_PROPOSITION), Utils.getString(getApplication(), LanguageUtils.getAppLanguage(getApplication()))));

                Button negative = dialog.findViewById(R.id.dialog_button_left);
                negative.setText(getString(R.string.TWO_STEPS_LOCALE_OTHER_LANGUAGES));
                negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the full picker before closing this dialog, so one dialog is
                            // always on screen.
                            startDialogLanguage(packageDescriptionList);
                            dialog.cancel();
                    }
                });

                Button positive = dialog.findViewById(R.id.dialog_button_right);
                positive.setText(getString(R.string.TWO_STEPS_VALIDATE_LOCALE));
                positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PackageDescription packagePresented = packageDescriptionList.getLanguagePackage(LanguageUtils.getAppLanguage(getApplication()));
                            if (packagePresented != null) {
                                // Skips the size confirmation and downloads straight away.
                                startDialogDownloadPackage(packagePresented.package_url, packagePresented.package_unique_id);
                                // Only the field is set; onFinishTask writes it to preferences
                                // once the download completes.
                                remotePackageLanguage = packagePresented.getLanguage();
                            }
                            dialog.cancel();
                    }
                });
            }
        }).show();
    }

    protected void startDialogDownloadPackage(String url, String targetName) {
        // Every caller here passes package_unique_id as targetName, the value onResponse later
        // compares with the installed package's file name.
        dialogDownload = new DialogDownload(this, url, assetManager, targetName);
        // Dialog styling comes from the current app session and must be set before show.
        dialogDownload.COLOR_TEXT = appSession.COLOR_DIALOG_TEXT;
        dialogDownload.FONT_TEXT = appSession.FONT_DIALOG_TEXT;
        dialogDownload.MAIN_COLOR = appSession.COLOR_DIALOG_BUTTON_TEXT;
        dialogDownload.MAIN_COLOR_SELECTED = appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED;
        dialogDownload.PROGRESS_COLOR_FINISHED = appSession.COLOR_DIALOG_FINISHED_PROGRESS;
        dialogDownload.PROGRESS_COLOR_UNFINISHED = appSession.COLOR_DIALOG_UNFINISHED_PROGRESS;
        // Routes completion back to onFinishTask on this activity.
        dialogDownload.setDialogDownloadListener(this);
        dialogDownload.show();
    }

    protected void startNewApp(int sessionId, String filePath) {
        // Any existing session with the same id is removed first, so the list holds one session
        // per id.
        if (MainApp.getSession(sessionId) != null) {
            MainApp.appSessionList.remove(MainApp.getSession(sessionId));
        }
        // The new session is built from the package path given by the caller.
        MainApp.appSessionList.add(MainApp.getNewSession(sessionId, filePath, 3, getApplication()));
        Bundle toNextActivity = new Bundle();
        startActivitySmartGuide("fr.solrivo.smartguide.activity.SplashActivity", toNextActivity, sessionId);
        // Finishing removes this activity, so returning from the splash screen does not reopen the
        // package check.
        finish();
    }

    protected void startLocalApp() {
        List<String> list = packageManager.packageList();
        if (list.size() > 0) {
            // Builds a path relative to the folder name, for example folder "packages" and entry
            // "abc" give "packages/abc", and always uses session id 1.
            startNewApp(1, packageManager.getPackageFolder().getName() + "/" + list.get(0));
        }
    }

    protected void startDialogConfirmation(final String message, final boolean download, final String url, final String targetName) {
        // download=false gives cancel and OK buttons; download=true gives a single OK button.
        if (!download) {
            // Kept in this.dialog; inside the listener the dialog parameter shadows that field.
            this.dialog = new SMADialog(this);
            this.dialog.cancelableOnTouchOutside(false);
            this.dialog.setCustomlayout(R.layout.dialog_2_buttons, new SMADialogListener() {
                @Override
                public void onCreate(final Dialog dialog) {
                    LinearLayout linearLayout = dialog.findViewById(R.id.dialog_background);
                    linearLayout.setBackground(assetManager.getColorDrawable(appSession.BACKGROUND_DIALOG_BACKGROUND));

                    TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
                    dialogMessage.setText(message);

                    dialogMessage.setTypeface(assetManager.getTypeFace(appSession.FONT_DIALOG_TEXT));
                    dialogMessage.setTextColor(Color.parseColor(appSession.COLOR_DIALOG_TEXT));

                    Button negative = dialog.findViewById(R.id.dialog_button_left);
                    negative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel behaves like a failed request: it opens the installed
                                // package if there is one, otherwise it asks for the list again.
                                List<String> list = packageManager.packageList();
                                if (list.size() > 0) {
                                    startLocalApp();
                                } else {
                                    // Uses the stored self reference because "this" here is the
                                    // click listener.
                                    packageManager.startGETRequest(url2Steps, TwoStepsPackageActivity.this.context);
                                }
                                dialog.cancel();
                        }
                    });
                    negative.setText(getString(R.string.WORDING_CANCEL));

                        negative.setTextColor(assetManager.getStateListColor()
                                .selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED)
                                .inverse(appSession.COLOR_DIALOG_BUTTON_TEXT));

                    Button positive = dialog.findViewById(R.id.dialog_button_right);
                    positive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // OK starts the download through the same path the phone-language
                                // dialog uses.
                                startDialogDownloadPackage(url, targetName);
                                dialog.cancel();
                    }
                    });
                    positive.setText(getString(R.string.WORDING_OK));

                        positive.setTextColor(assetManager.getStateListColor()
                                .selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED)
                                .inverse(appSession.COLOR_DIALOG_BUTTON_TEXT));
                }
            });

            this.dialog.show();
        } else {
            this.dialog = new SMADialog(this);
            this.dialog.cancelableOnTouchOutside(false);
            this.dialog.setCustomlayout(R.layout.dialog_1_button, new SMADialogListener() {
                @Override
                public void onCreate(final Dialog dialog) {
                    LinearLayout linearLayout = dialog.findViewById(R.id.dialog_background);
                    linearLayout.setBackground(assetManager.getColorDrawable(appSession.BACKGROUND_DIALOG_BACKGROUND));

                    TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
                    dialogMessage.setText(message);

                    dialogMessage.setTypeface(assetManager.getTypeFace(appSession.FONT_DIALOG_TEXT));
                    dialogMessage.setTextColor(Color.parseColor(appSession.COLOR_DIALOG_TEXT));

                    Button single = dialog.findViewById(R.id.dialog_button);
                    // The only button starts the download, so this dialog cannot be skipped.
                    single.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDialogDownloadPackage(url, targetName);
                                dialog.cancel();
                    }
                    });

                    single.setText(getString(R.string.WORDING_OK));

                        single.setTextColor(assetManager.getStateListColor()
                                .selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED)
                                .inverse(appSession.COLOR_DIALOG_BUTTON_TEXT));
                }
            });
            this.dialog.show();
        }
    }

    protected void init2Steps() {
        // Online, the list is always requested, so an installed package can still be offered an
        // update.
        if (Utils.isOnline(this)) {
            packageManager.startGETRequest(url2Steps, this);
        } else {
            List<String> list = packageManager.packageList();
            if (list.size() > 0) {
                startLocalApp();
            } else {
                // Offline with nothing installed, the request is still made, and its result comes
                // back through onFailure or onResponse.
                packageManager.startGETRequest(url2Steps, this);
            }
        }
    }
}
