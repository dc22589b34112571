/*
 * Hosts a GameWebViewFragment that receives the intent's extras plus the session index, under a
 * back nav bar titled from the controller description. Pressing back does not leave at once: a
 * dialog asks for confirmation and only its leave button runs the default back handling.
 */
package fr.solrivo.smartguide.activity.minor;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.FrameLayout;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.GameWebViewFragment;
import fr.solrivo.smartguide.fragment.base.BaseFragment;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

/**
 * The activity displaying a game (web view) with a dialog "would you like to leave the game".
 */
public class GameWebViewActivity extends BaseActivity {

    private String TAG = "WebViewActivity";
    protected FrameLayout animateLayout;
    protected ViewControllerDescription viewController;
    protected Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initContentViews();
        initDesign(getClass().getName());
    }

    @Override
    public void onBackPressed() {
        // The dialog's title reuses the leave button's label.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(getString(R.string.GAME_LEAVE_BUTTON));
        alertDialog.setMessage(getString(R.string.GAME_LEAVE_DIALOG));

        alertDialog.setPositiveButton(getString(R.string.GAME_LEAVE_BUTTON), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Qualified with the activity name because a plain super inside the anonymous
                // listener would refer to the listener's own superclass; this runs the default
                // back handling that the override otherwise skips.
                GameWebViewActivity.super.onBackPressed();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.GAME_STAY_BUTTON), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Closing the dialog leaves the game running.
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
    }

    protected void initContentViews() {
        bundle = getIntent().getExtras();
        if(bundle != null)
            viewController = (ViewControllerDescription)bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);

        initBackNavBar();

        switchTitleView = (SwitchTitleView)findViewById(R.id.title);
        // The title is set only when the controller holds a description under the key named by
        // R.string.default_title.
        if(switchTitleView != null && viewController.getDescription(RString(R.string.default_title)) != null) {
            // A title that names a string resource is shown translated, else the raw title.
            String title = (String)viewController.getDescription(RString(R.string.default_title));
            int resId = getResources().getIdentifier(title, "string", getPackageName());
            switchTitleView.initData(resId != 0 ? getString(resId) : title, assetManager);
        }


        if(bundle != null) {
            BaseFragment fragment = new GameWebViewFragment();
            // The intent's own extras bundle is reused as the fragment's arguments, so the
            // fragment sees the controller and every other extra alongside the session index.
            bundle.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);

            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // The transaction is not added to the back stack, so a back press is not consumed by
            // popping this fragment.
            fragmentTransaction.replace(R.id.animate_layout, fragment);
            fragmentTransaction.commit();
        }
    }

    protected void initDesign(String classPath) {
        initDesignNavBar();
        // TODO add design of the activity at this level
    }
}
