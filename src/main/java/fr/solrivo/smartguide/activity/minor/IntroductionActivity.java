/*
 * Shows an introduction web page whose path comes from this class's style description, with a skip
 * button that starts the app's main action and closes the introduction. When the style sets
 * open_introduction_once to true, skipping also stores false under the first_launch preference
 * key. initDesign must run before initContentViews, since it finds the skip button and loads the
 * style that both rely on. Back leaves only when pressed twice within two seconds, and web links
 * open in external apps.
 */
package fr.solrivo.smartguide.activity.minor;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import fr.solrivo.lib.webview.SMAWebView;
import fr.solrivo.lib.webview.SMAWebViewListener;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.utils.SharedPref;

/**
 * The activity that display an introduction at the first launch of the application.
 */
public class IntroductionActivity extends BaseActivity implements SMAWebViewListener{

    private String TAG = "IntroductionActivity";
    protected Bundle bundle;

    protected SMAWebView webView;
    protected Button skipButton;
    /**
     * Defaults kept when the style gives no skip button colors.
     */
    protected String SKIP_BUTTON_COLOR = "#000000";
    protected String SKIP_BUTTON_TEXT_COLOR = "#ffffff";
    protected ClassStyleDescription classStyleDescription;

    protected boolean pressedBackToExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_introduction);
        initDesign(getClass().getName());
        initContentViews();
    }


    protected void initContentViews() {
        // With no introduction configured, only an error is logged and the skip button gets no
        // listener.
        if(!appStructure.introductionActivity) {
            Log.e(TAG, "No IntroductionActivity for this app.");
        } else {
            webView = (SMAWebView) findViewById(R.id.webview);
            if(classStyleDescription != null && classStyleDescription.getDescription(RString(R.string.introduction_url)) != null) {
                // Passing this as the listener routes link taps in the page to onUrlCall.
                webView.loadPath((String)classStyleDescription.getDescription(RString(R.string.introduction_url)), assetManager, this);
            }

            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivitySmartGuide(appStructure.action);
                    // When present, the flag must be a Boolean; the preferences are initialized
                    // before the write.
                    if(classStyleDescription != null && classStyleDescription.getDescription(RString(R.string.open_introduction_once)) != null)
                        if((Boolean)classStyleDescription.getDescription(RString(R.string.open_introduction_once))) {
                            SharedPref.init(getApplicationContext());
                            SharedPref.write(SHARED_PREF_FIRST_LAUNCH, false);
                        }
                }
            });

        }
    }

    protected void initDesign(String classPath) {
        // Looked up by the runtime class name, so a subclass gets its own style entry.
        classStyleDescription = appStructure.getClassStyleDescription(classPath);
        if(classStyleDescription != null) {
            if(classStyleDescription.getDescription(RString(R.string.skip_button_color)) != null)
                SKIP_BUTTON_COLOR = (String)classStyleDescription.getDescription(RString(R.string.skip_button_color));
            if(classStyleDescription.getDescription(RString(R.string.skip_button_text_color)) != null)
                SKIP_BUTTON_TEXT_COLOR = (String)classStyleDescription.getDescription(RString(R.string.skip_button_text_color));
        }

        skipButton = (Button) findViewById(R.id.skip_button);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so style
        // colors must be in a form it accepts, such as #RRGGBB.
        skipButton.setBackgroundColor(Color.parseColor(SKIP_BUTTON_COLOR));
        skipButton.setTextColor(Color.parseColor(SKIP_BUTTON_TEXT_COLOR));
    }

    protected void startActivitySmartGuide(String action) {
        Bundle b = new Bundle();
        startActivitySmartGuide(action, b, appSessionIdx);
        // Finishing removes the introduction from the activity stack once the main action has
        // started.
        finish();
    }

    protected final String SHARED_PREF_FIRST_LAUNCH = "first_launch";

    @Override
    public void onBackPressed() {

        // The first press arms the flag and shows a toast; the handler clears it after 2000 ms, so
        // a second press inside that window runs the default back handling and a later one starts
        // over.
        if (pressedBackToExit) {
            super.onBackPressed();
        } else {
            pressedBackToExit = true;
            Toast.makeText(this, getString(R.string.ANDROID_DOUBLE_TAP_TO_LEAVE), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pressedBackToExit = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onUrlCall(String url) {
        Log.e(TAG, url);
        // Both branches open the URL with an ACTION_VIEW intent, so YouTube and other links reach
        // the same external handler.
        if (url.contains("youtube")) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(url));
            startActivity(intent);
        } else {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    public void onUrlLoadProgress(int percent, int totalPercent) {

    }
}
