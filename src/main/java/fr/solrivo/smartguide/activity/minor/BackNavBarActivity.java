/*
 * Shows one fragment chosen by a controller description passed in the intent extras, under a back
 * nav bar with a title and a right-hand action button. onCreate reads the controller and installs
 * its fragment first, then styles the nav bar, then builds the action button, which depends on the
 * controller already being read. Fragments are created by reflection from the controller's action
 * class name and receive the session index and controller as arguments. Tapping the action button
 * flips to the next controller's fragment, swaps the title and rebuilds the button, so repeated
 * taps walk a chain of controllers until one has no right action.
 */
package fr.solrivo.smartguide.activity.minor;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.widgetcontroller.layout.FragmentContainer;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

/**
 * The activity with a back nav bar.
 */
public class BackNavBarActivity extends BaseActivity {

    private String TAG = "BackNavBarActivity";
    protected FragmentContainer animateLayout;
    protected ViewControllerDescription viewController;
    protected int eventIdx = 1;

    /**
     * Returns this activity so the anonymous listeners below can reach it without qualifying the
     * outer class.
     */
    protected BackNavBarActivity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_nav_bar);
        initContentViews();
        initDesign(getClass().getName());
        // Must follow initContentViews, because the button reads viewController, which that call
        // fills from the extras.
        initActionButton();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void initContentViews() {
        initBackNavBar();

        // Without extras viewController stays null, so only the back nav bar is set up and no
        // fragment or title is shown.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            viewController = (ViewControllerDescription)bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        if(viewController != null) {
            switchTitleView = (SwitchTitleView)findViewById(R.id.title);
            if(switchTitleView != null) {
                // The "title" description is looked up as a string resource name; getIdentifier
                // returns 0 when no such resource exists, so a description of "about" shows
                // R.string.about's text if that resource exists and the controller's own title
                // otherwise.
                int resourceCode = getResources().getIdentifier((String)viewController.getDescription("title") , "string", getPackageName());
                if(resourceCode != 0) {
                    switchTitleView.initData(getString(resourceCode), assetManager);
                } else {
                    switchTitleView.initData(viewController.getTitle(this), assetManager);
                }
            }

            Fragment fragment = getFragment(viewController.action);

            // animateLayout is assigned only here, and the action button's listener that needs it
            // exists only when a controller was read, so the listener never runs before this
            // assignment.
            animateLayout = (FragmentContainer)findViewById(R.id.animate_layout);

            if(fragment != null) {
                Bundle b = new Bundle();
                b.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
                b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, viewController);
                fragment.setArguments(b);
                // initData binds the container to this fragment and layout id before the first
                // replace, which uses no animation.
                animateLayout.initData(fragment, R.id.animate_layout);
                animateLayout.replaceCurrentFragment(fragment, FragmentAnimation.NULL);
            }
        }
    }

    protected void initDesign(String classPath) {
        initDesignNavBar();
        // TODO add design of the activity at this level
    }

    protected void initActionButton() {
        btnAction = (ImageButton)findViewById(R.id.btn_action);
        // The background is a state list tinting the pressed, focused and selected states with the
        // session's selected tint.
        btnAction.setBackground(assetManager.getStateListDrawable()
                .pressed(appSession.COLOR_TINT_SELECTED)
                .focused(appSession.COLOR_TINT_SELECTED)
                .selected(appSession.COLOR_TINT_SELECTED)
                .inverse("#00000000"));
        btnAction.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnAction.setVisibility(View.VISIBLE);

            // A null next controller (or none on screen) hides the action through the two-argument
            // overload with no icon and no listener.
            final ViewControllerDescription nextViewController = viewController == null ? null : viewController.getRightActionViewController(getActivity().getApplicationContext(), appStructure);
            if(nextViewController == null) {
                initActionButton(null, null);
            } else {
                initActionButton(nextViewController.getIconFile(this), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A next fragment that cannot be built leaves the page as it is. Otherwise
                        // the current controller is swapped before the arguments are built, so the
                        // new fragment and the next initActionButton call both see the next
                        // controller.
                        Fragment fragment = getFragment(nextViewController.action);
                        if (fragment == null) return;
                        viewController = nextViewController;

                        Bundle b = new Bundle();
                        b.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
                        b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, viewController);
                        fragment.setArguments(b);

                        animateLayout.replaceCurrentFragment(fragment, FragmentAnimation.FLIP);
                        // As for the first title, a title naming a string resource is shown translated.
                        String title = nextViewController.getTitle(getActivity().getApplicationContext());
                        int resourceCode = getResources().getIdentifier(title, "string", getPackageName());
                        // A resourceCode of 0 means the title names no string resource, so the raw
                        // title text is shown.
                        switchTitleView.setTitle(new DataTitle(resourceCode != 0 ? getString(resourceCode) : title, 0, 0));
                        // Rebuilds the button from the new current controller, so the next tap
                        // moves one step further, or the button is cleared when the chain ends.
                        initActionButton();
                    }
                });
            }
    }

    /**
     * Loads the class by its fully qualified name and calls its no-argument constructor; a missing
     * class, an inaccessible constructor or a failed instantiation prints the stack trace and
     * yields null, which callers treat as nothing to show.
     */
    protected Fragment getFragment(String fragmentPath) {

        try {
            return  (Fragment)Class.forName(fragmentPath).newInstance();
        }
        catch ( InstantiationException ex ) {
            ex.printStackTrace();
        }
        catch ( IllegalAccessException ex ) {
            ex.printStackTrace();
        }
        catch ( ClassNotFoundException ex ) {
            ex.printStackTrace();
        }

        return null;
    }
}
