/*
 * Base class for the app's screens: it resolves a session from MainApp using an index carried in
 * the launching intent, then uses that session's colors, fonts and asset manager to style the nav
 * bar, the title view, the buttons and the dialogs. Subclasses call the init*NavBar and
 * initActionButton helpers after their layout is set, because these look views up by id and skip
 * any that are absent. Navigation goes through startActivitySmartGuide, which forwards the session
 * index. A newActivityLaunched flag blocks further launches until onResume clears it. initGeofence
 * registers entry geofences for POI map points and, on entry, shows a dialog on the main thread
 * that offers to open that POI.
 */
package fr.solrivo.smartguide.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import fr.solrivo.commonlib.dialog.SMADialog;
import fr.solrivo.commonlib.dialog.SMADialogListener;
import fr.solrivo.lib.SMAAssetManager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.MapPoint;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.geofence.GeofenceListener;
import fr.solrivo.smartguide.geofence.GeofenceManager;
import fr.solrivo.smartguide.utils.MyContextWrapper;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

public abstract class BaseActivity extends AppCompatActivity {
    private final String TAG = "BaseActivity";

    protected final String SHARED_PREF_CONTENT_LANGUAGE = "content_language";

    // Session
    protected int appSessionIdx = 0;
    /**
     * Resolved from MainApp by appSessionIdx; the structure, content and asset manager fields
     * below are copied from it only in initSession, so they stay null until onCreate has run.
     */
    protected AppSession appSession;
    protected AppStructure appStructure;
    protected AppContent appContent;
    protected SMAAssetManager assetManager;

    // Geofencing
    protected GeofenceManager geofenceManager;
    /**
     * Holds only the most recent geofence dialog, so that a new entry event can cancel the
     * previous one before showing its own.
     */
    protected SMADialog dialog = null;

    /**
     * Set by startActivitySmartGuide and cleared in onResume; while it is true, further launch
     * requests are ignored, which stops a double tap from opening two screens.
     */
    protected boolean newActivityLaunched = false;
    /**
     * Becomes true once any map point has a positive geofencing radius, and is never reset here.
     */
    protected boolean geofenceEnabled = false;

    protected LinearLayout navBar;
    protected SwitchTitleView switchTitleView;
    protected ImageButton btnHome, btnAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init session
        initSession();

        // Set StatusBar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window status-bar API needs Lollipop or later. This reads appSession, so it must
            // follow initSession, and Color.parseColor throws IllegalArgumentException if
            // COLOR_STATUS_BAR is not a parsable color string.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(appSession.COLOR_STATUS_BAR));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Activity bloque sur activity
        if (newActivityLaunched == true) {
            // Clearing the flag here re-enables startActivitySmartGuide once the user is back on
            // this screen.
            newActivityLaunched = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Geofencing
        if (geofenceManager != null) {
            // The manager exists only if initGeofence was called, hence the null check.
            geofenceManager.onDestroy();
        }
    }

    protected void initDesignNavBar() {
        // Must be called after setContentView; if the layout has no toolbar, the nav bar styling
        // is skipped.
        navBar = (LinearLayout) findViewById(R.id.toolbar);

        if (navBar != null) {
            // BACKGROUND_NAVBAR is either a color starting with "#" or an image file name. For an
            // image, everything from the first dot is dropped and an orientation suffix is added,
            // e.g. "bg.png" in landscape becomes "bg_landscape.png".
            if (appSession.BACKGROUND_NAVBAR.startsWith("#")) {
                navBar.setBackground(assetManager.getColorDrawable(appSession.BACKGROUND_NAVBAR));
            } else {
                String background = appSession.BACKGROUND_NAVBAR.split("\\.")[0];

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    background += "_landscape.png";
                } else {
                    background += "_portrait.png";
                }
                navBar.setBackground(assetManager.getDrawable(background));
            }
        }

        switchTitleView = (SwitchTitleView) findViewById(R.id.title);

        if (switchTitleView != null) {
            // Copies each theme value from the session into the title view's public fields.
            switchTitleView.TITLE_SWITCH_TEXT_COLOR = appSession.COLOR_TITLE;
            switchTitleView.TITLE_SWITCH_TEXT_FONT = appSession.FONT_TITLE;
            switchTitleView.DROP_DOWN_TITLE_COLOR = appSession.COLOR_DROP_DOWN_TITLE;
            switchTitleView.BACKGROUND_DROPDOWN_COLOR = appSession.COLOR_BACKGROUND_DROP_DOWN_TITLE;
            switchTitleView.DROP_DOWN_COLOR_DIVIDER = appSession.COLOR_DIVIDER_DROP_DOWN;
            switchTitleView.DROP_DOWN_COLOR_VALIDATE = appSession.COLOR_DROP_DOWN_VALIDATE;
            switchTitleView.COLOR_SPINNER_ON_OFF = appSession.COLOR_SPINNER_ON_OFF;
        }
    }

    protected void initBackNavBar() {
        // Back variant: shows the back icon, and its click goes through onBackPressed, so the fade
        // transition below applies.
        btnHome = (ImageButton) findViewById(R.id.btn_home);

        if (btnHome != null) {
            btnHome.setVisibility(View.VISIBLE);

            // The state list uses the tint color when pressed, focused or selected, and a fully
            // transparent "#00000000" in every other state.
            btnHome.setBackground(assetManager.getStateListDrawable().pressed(appSession.COLOR_TINT_SELECTED).focused(appSession.COLOR_TINT_SELECTED).selected(appSession.COLOR_TINT_SELECTED).inverse("#00000000"));
            btnHome.setImageDrawable(assetManager.getDrawable("ic_back.png").density(5));
            btnHome.setScaleType(ImageView.ScaleType.FIT_CENTER);

            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    protected void initHomeNavBar() {
        // Home variant: its click calls finish() directly, which bypasses onBackPressed and its
        // fade transition override.
        btnHome = (ImageButton) findViewById(R.id.btn_home);

        if (btnHome != null) {
            btnHome.setVisibility(View.VISIBLE);

            btnHome.setBackground(assetManager.getStateListDrawable().pressed(appSession.COLOR_TINT_SELECTED).focused(appSession.COLOR_TINT_SELECTED).selected(appSession.COLOR_TINT_SELECTED).inverse("#00000000"));
            btnHome.setImageDrawable(assetManager.getDrawable("ic_home.png").density(5));
            btnHome.setScaleType(ImageView.ScaleType.FIT_CENTER);

            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    protected void initCrossNavBar() {
        // Same as the back variant except for the close icon.
        btnHome = (ImageButton) findViewById(R.id.btn_home);

        if (btnHome != null) {
            btnHome.setVisibility(View.VISIBLE);

            btnHome.setBackground(assetManager.getStateListDrawable().pressed(appSession.COLOR_TINT_SELECTED).focused(appSession.COLOR_TINT_SELECTED).selected(appSession.COLOR_TINT_SELECTED).inverse("#00000000"));
            btnHome.setImageDrawable(assetManager.getDrawable("ic_close.png").density(5));
            btnHome.setScaleType(ImageView.ScaleType.FIT_CENTER);

            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    protected void initBurgerNavBar() {
        // Burger variant: the unpressed background uses BACKGROUND_NAVBAR and the icon is tinted
        // with COLOR_TINT_ICON; the click calls openBurgerMenu, which does nothing unless a
        // subclass overrides it.
        btnHome = (ImageButton) findViewById(R.id.btn_home);

        if (btnHome != null) {
            btnHome.setVisibility(View.VISIBLE);

            btnHome.setBackground(assetManager.getStateListDrawable().pressed(appSession.COLOR_TINT_SELECTED).focused(appSession.COLOR_TINT_SELECTED).selected(appSession.COLOR_TINT_SELECTED).inverse(appSession.BACKGROUND_NAVBAR));
            btnHome.setImageDrawable(assetManager.getDrawable("ic_burger.png").filter(appSession.COLOR_TINT_ICON).density(5));
            btnHome.setScaleType(ImageView.ScaleType.FIT_CENTER);

            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openBurgerMenu();
                }
            });

        }
    }

    /**
     * Shows and wires the action button only when both the icon and the listener are non-null.
     * Otherwise it clears the image and disables clicks but leaves the visibility and any earlier
     * listener as they were.
     */
    protected void initActionButton(String iconFilename, View.OnClickListener onActionClickListener) {
        btnAction = (ImageButton) findViewById(R.id.btn_action);

        if (btnAction != null) {
            if (iconFilename != null && onActionClickListener != null) {
                btnAction.setClickable(true);

                btnAction.setVisibility(View.VISIBLE);

                btnAction.setBackground(assetManager.getStateListDrawable().pressed(appSession.COLOR_TINT_SELECTED).focused(appSession.COLOR_TINT_SELECTED).selected(appSession.COLOR_TINT_SELECTED).inverse(appSession.BACKGROUND_NAVBAR));
                btnAction.setImageDrawable(assetManager.getDrawable(iconFilename).filter(appSession.COLOR_TINT_ICON).density(5));
                btnAction.setScaleType(ImageView.ScaleType.FIT_CENTER);

                btnAction.setOnClickListener(onActionClickListener);


            } else {
                btnAction.setImageDrawable(null);
                btnAction.setClickable(false);
            }

        }
    }

    /**
     * Returns the System.nanoTime() counter converted to float.
     */
    protected float getCurrentNanoTime() {
        return System.nanoTime();
    }

    /**
     * Hook called by the burger button; it is empty here so subclasses can supply the menu.
     */
    protected void openBurgerMenu() {

    }


    protected void initSession() {
        // startActivitySmartGuide stores the index with putInt, and getSerializable reads it back
        // as a boxed Integer. If there are no extras or no such key, the index keeps its default
        // of 0.
        Bundle b = getIntent().getExtras();

        if (b != null && b.getSerializable(InitConfig.INTENT_EXTRA_APP_SESSION_IDX) != null) {
            appSessionIdx = (Integer) b.getSerializable(InitConfig.INTENT_EXTRA_APP_SESSION_IDX);
        }
        Log.e(TAG, "appSessionIdx " + appSessionIdx);

        // Every helper here reads from the session fetched at this point, so a wrong index styles
        // the whole screen from another session.
        appSession = MainApp.getSession(appSessionIdx);

        appStructure = appSession.appStructure;
        appContent = appSession.appContent;
        assetManager = appSession.assetManager;
    }

    protected String RString(int idResource) {
        // Returns text only for ids of type "string" and null for other resource types;
        // getResourceTypeName throws Resources.NotFoundException for an unknown id.
        if (getResources().getResourceTypeName(idResource).equals("string")) {
            return getResources().getString(idResource);
        } else {
            return null;
        }
    }

    /**
     * Passes this activity's own session index, so the new screen uses the same session.
     */
    protected void startActivitySmartGuide(Class activityClass, Bundle bundle) {
        startActivitySmartGuide(activityClass, bundle, appSessionIdx);
    }

    protected void startActivitySmartGuide(Class activityClass, Bundle bundle, int appSessionIdx) {
        // Requests made while a previous launch is still pending are silently dropped. The bundle
        // must be non-null, and the caller's bundle is modified by adding the index key.
        if (newActivityLaunched == false) {
            newActivityLaunched = true;

            Intent intent = new Intent(this, activityClass);
            bundle.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
            intent.putExtras(bundle);

            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    }

    /**
     * Same as the three-argument form, but animation true gives the slide transition and false
     * gives the fade transition.
     */
    protected void startActivitySmartGuide(Class activityClass, Bundle bundle, int appSessionIdx, boolean animation) {
        if (newActivityLaunched == false) {
            newActivityLaunched = true;

            Intent intent = new Intent(this, activityClass);
            bundle.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
            intent.putExtras(bundle);

            startActivity(intent);

            if (animation) {
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            } else {
                overridePendingTransition(R.anim.enter_fade_in, R.anim.exit_fade_out);
            }
        }
    }

    /**
     * action must be a fully qualified class name resolved by reflection. If no such class exists,
     * the stack trace is printed, nothing launches and newActivityLaunched is left unchanged.
     */
    protected void startActivitySmartGuide(String action, Bundle bundle, int appSessionIdx) {
        try {
            Log.e(TAG, "startActivitySmartGuide : " + action);
            Class activityClass = Class.forName(action);
            startActivitySmartGuide(activityClass, bundle, appSessionIdx);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the system chooser with msg as plain text, titled by the SHARE_APP string.
     */
    protected void openSharePanel(String msg) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.SHARE_APP)));
    }

    /**
     * Reads appContent, so it must run after initSession.
     */
    public void initGeofence() {

        geofenceManager = new GeofenceManager(this);

        for (POI poi : appContent.pois) {
            for (MapPoint mapPoint : poi.map_points) {
                //add geofence
                if (mapPoint.geofencing_radius > 0) {
                    // The request id is "poi:" plus the POI index, e.g. POI 12 gives "poi:12".
                    // Each map point with a positive radius adds one geofence, so several points
                    // of one POI share the same id.
                    geofenceManager.addGeofenceEnter("poi:" + poi.idx, mapPoint.map_lat, mapPoint.map_lng, mapPoint.geofencing_radius);
                    geofenceEnabled = true;
                }
            }
        }

        if (geofenceEnabled) {

            // The GPS prompt and the listener are set up only when at least one geofence was
            // added.
            enableGPSLocation();

            geofenceManager.addGeofenceListener(new GeofenceListener() {
                @Override
                public void onLocationEnter(String details) {

                    POI currentPOI = null;
                    if (details.startsWith("poi:")) {
                        try {
                            // "poi:12".split(":") gives ["poi", "12"], so index 1 is parsed to 12
                            // and looked up with appContent.getPOI.
                            currentPOI = appContent.getPOI(Integer.parseInt(details.split(":")[1]));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }

                    // Final copy so the runnable and the click listeners below can capture the
                    // POI.
                    final POI passedPOI = currentPOI;
                    if (passedPOI != null) {

                        final String dialogDescription = passedPOI.title;
                        // Posting to the main looper keeps dialog creation on the UI thread,
                        // whichever thread delivers the geofence callback.
                        Handler handler = new Handler(BaseActivity.this.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            public void run() {

                                // Cancels any earlier geofence dialog so that at most one is on
                                // screen.
                                if (dialog != null) {
                                    dialog.cancel();
                                }

                                dialog = new SMADialog(BaseActivity.this);
                                // The layout's views are filled in this callback; its Dialog
                                // parameter shadows the dialog field, so the cancel calls inside
                                // it act on the shown dialog.
                                dialog.setCustomlayout(R.layout.dialog_2_buttons, new SMADialogListener() {
                                    @Override
                                    public void onCreate(final Dialog dialog) {

                                        LinearLayout background = (LinearLayout) dialog.findViewById(R.id.dialog_background);
                                        background.setBackground(assetManager.getColorDrawable(appSession.BACKGROUND_DIALOG_BACKGROUND));


                                        TextView messageView = (TextView) dialog.findViewById(R.id.dialog_message);
                                        // The alert text and the POI title are joined on two
                                        // lines.
                                        String message = getString(R.string.GEOFENCING_ALERT) + "\n" + dialogDescription;

                                        messageView.setText(message);
                                        messageView.setTypeface(assetManager.getTypeFace(appSession.FONT_DIALOG_TEXT));
                                        messageView.setTextColor(Color.parseColor(appSession.COLOR_DIALOG_TEXT));

                                        Button buttonLeft = (Button) dialog.findViewById(R.id.dialog_button_left);
                                        buttonLeft.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.cancel();
                                            }
                                        });
                                        String buttonLeftText = getString(R.string.WORDING_CANCEL);
                                        buttonLeft.setText(buttonLeftText);
                                        buttonLeft.setTextColor(assetManager.getStateListColor().selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED).inverse(appSession.COLOR_DIALOG_BUTTON_TEXT));


                                        // Opens the POI's screen inside BackNavBarActivity, with a
                                        // view controller built by StructureManager, and then
                                        // closes the dialog; the launch still goes through the
                                        // newActivityLaunched guard.
                                        Button buttonRight = (Button) dialog.findViewById(R.id.dialog_button_right);
                                        buttonRight.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Bundle b = new Bundle();
                                                b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(BaseActivity.this, passedPOI.title, passedPOI.player_type, 0, passedPOI.idx));
                                                startActivitySmartGuide(BackNavBarActivity.class, b);
                                                dialog.cancel();
                                            }
                                        });

                                        String buttonRightText = getString(R.string.GEOFENCING_DISCOVER);
                                        buttonRight.setText(buttonRightText);
                                        buttonRight.setTextColor(assetManager.getStateListColor().selected(appSession.COLOR_DIALOG_BUTTON_TEXT_SELECTED).inverse(appSession.COLOR_DIALOG_BUTTON_TEXT));

                                    }
                                });

                                // Touches outside do not dismiss it; only the two buttons do.
                                dialog.cancelableOnTouchOutside(false);
                                dialog.show();

                            }
                        };
                        handler.post(myRunnable);

                    }

                }

                @Override
                public void onLocationExit(String details) {

                }
            });

            // Starts monitoring; the returned status is not checked.
            geofenceManager.start(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {

                }
            });
        }

    }

    protected void enableGPSLocation() {
        // The dialog appears only when the GPS provider is off; turning it on is left to the user
        // in system settings.
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            new SMADialog(BaseActivity.this)
                    .cancelableOnTouchOutside(true)
                    .setCustomlayout(R.layout.dialog_enable_gps, new SMADialogListener() {
                        @Override
                        public void onCreate(final Dialog customDialog) {

                            TextView titleView = (TextView) customDialog.findViewById(R.id.dialog_title);
                            String titleText = getString(R.string.GPS_ENABLE);
                            titleView.setText(titleText);

                            TextView messageView = (TextView) customDialog.findViewById(R.id.dialog_message);
                            String messageText = getString(R.string.GPS_ENABLE_DIALOG);
                            messageView.setText(messageText);

                            Button buttonOk = (Button) customDialog.findViewById(R.id.button_ok);
                            buttonOk.setText(getString(R.string.ANDROID_SETTINGS));

                            buttonOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the system location settings without waiting for a
                                    // result, so GPS is checked again only on the next call.
                                    Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(callGPSSettingIntent);
                                    customDialog.cancel();
                                }
                            });

                            Button buttonCancel = (Button) customDialog.findViewById(R.id.button_cancel);
                            buttonCancel.setText(getString(R.string.WORDING_CANCEL));

                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    customDialog.cancel();
                                }
                            });
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Every back navigation, including the back and cross nav buttons, uses the fade
        // transition instead of the default.
        overridePendingTransition(R.anim.enter_fade_in, R.anim.exit_fade_out);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so it uses session 0 until initSession reads this intent's extra.
        appSession = MainApp.getSession(appSessionIdx);
        // Wraps the base context with MainApp.currentLocale through MyContextWrapper before the
        // activity uses any resources.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MainApp.currentLocale));
    }
}
