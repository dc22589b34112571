/*
 * Builds a tab bar over the child screens listed in the ViewControllerDescription passed in the
 * fragment arguments. onCreateView runs initDesign first, which reads color, font and background
 * overrides and styles the tab layout, then initContentViews, which builds the child fragments
 * through StructureManager. In "fragmentContainer" tab mode the pager is hidden and a
 * FragmentContainer swaps children when a tab is selected; otherwise an SMAViewPager holds the
 * children and is linked to the tabs. In pager mode, a MapBeaconFragment child makes this fragment
 * a session beacon listener until onDestroyView, and each detected beacon moves the pager to the
 * map child for that beacon's tour.
 */
package fr.solrivo.smartguide.fragment;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.solrivo.commonlib.pager.SMAViewPager;
import fr.solrivo.commonlib.tab.SMATabLayout;
import fr.solrivo.commonlib.tab.SMATabMode;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.function.Beacon;
import fr.solrivo.smartguide.data.function.BeaconMapListener;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.layout.FragmentContainer;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TabFragment#newInstance} factory method to create an instance of
 * this fragment.
 */
public class TabFragment extends BaseFragment implements BeaconMapListener {

    private String TAG = "TabFragment";

   /****************************************************************************************************************
    * 	Vars
    ***************************************************************************************************************/

    protected View view;
    protected SMAViewPager  pager;

    protected SMATabLayout  tab;
    protected FragmentContainer fragmentContainer;
    protected SwitchTitleView switchTitleView;
    // View and fragment vars
    protected int eventIdx = 0;

    /**
     * Children built from the controller's child list by StructureManager; read again by
     * setMapBeaconFragmentWithTourIdx to map a tour index to a pager position.
     */
    protected List<Fragment>    fragmentList;

    /**
     * Read from the arguments by both initDesign and initContentViews; null means no tabs are
     * built and no styling is applied.
     */
    protected ViewControllerDescription viewController;


    /**
     * Defaults that initDesign replaces only when the controller description holds the matching
     * key; the selected, unselected and selector values are parsed as "#RRGGBB" style colors, and
     * TAB_BACKGROUND may be a color or a drawable name.
     */
    protected String COLOR_TAB_SELECTED     = "#000000";
    protected String COLOR_TAB_UNSELECTED   = "#DDDDDD";
    protected String TAB_BACKGROUND         = "#FFFFFF";
    protected String COLOR_SELECTOR_TAB     = "#FFFFFF";
    protected String FONT_TAB_TITLE         = "";

    public static TabFragment newInstance(){
        return new TabFragment();
    }

    /****************************************************************************************************************
     *  LifeCycle
     ***************************************************************************************************************/

   /**
    * Inflate the layout for this fragment
    * @return view
    */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.view = inflater.inflate(R.layout.fragment_tab, container, false);
        // initDesign must run first: it assigns the tab field and fills the tab colors that
        // initContentViews passes to the title color state list.
        initDesign(getClass().getName());
        initContentViews();
        return view;
    }


    /***************************************************************************************************************
     *  Override
     **************************************************************************************************************/


    @Override
    protected void initContentViews() {

        Bundle bundle   = getArguments();
        if (bundle != null) { viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER); }
        tab             = (SMATabLayout) view.findViewById(R.id.tab_frag);
        pager           = (SMAViewPager) view.findViewById(R.id.pager_frag);

        if (viewController !=  null) {

            eventIdx                            = viewController.getIdx();
            // Only checked for null here; the fragments come from StructureManager and the titles
            // from getTabTitles, which reads the same key again.
            List<Integer> viewControllers       = (List<Integer>) viewController.getDescription(RString(R.string.default_view_controllers));

            if (viewControllers != null) {

                fragmentList                = StructureManager.getOrderedFragmentChildren(viewController, getActivity(), appSessionIdx, appStructure);

                // If this ViewController has a tabMode property equal to fragmentContainer
                if(viewController.getDescription("tabMode") != null && viewController.getDescription("tabMode").equals("fragmentContainer")){

                    // In container mode the pager stays in the layout but hidden, and the
                    // FragmentContainer takes its place.
                    pager.setVisibility(View.GONE);

                    fragmentContainer       = (FragmentContainer) view.findViewById(R.id.fragment_layout);

                    fragmentContainer.setVisibility(View.VISIBLE);
                    // The container gets the whole list up front, so tab selection later only
                    // needs a position.
                    fragmentContainer.initData(fragmentList, eventIdx);

                    // Shows the first child at once, when there is one.
                    if (!fragmentList.isEmpty())
                        fragmentContainer.replaceCurrentFragment(fragmentList.get(0), FragmentAnimation.NULL);


                    // The icon list holds one null per title, so each tab gets no icon while still
                    // receiving an entry.
                    tab
                            .titles(getTabTitles())
                            .icons(workaroundTabTitle())
                            .stateListColorTitle(assetManager.getStateListColor().selected(COLOR_TAB_SELECTED).inverse(COLOR_TAB_UNSELECTED))
                            .textSize(15)
                            .create(SMATabMode.VERTICAL);


                    // Add listener for our tabs
                    tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            // The tab position is handed to the container, which resolves it
                            // against the list given in initData; with three children, selecting
                            // the third tab passes position 2.
                            fragmentContainer.replaceCurrentFragment(tab.getPosition(), FragmentAnimation.NULL);
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });

                }
                else {


                    // The pager adapter is built on the activity's fragment manager from
                    // getFragmentManager, not this fragment's child manager.
                    pager
                            .fragmentManager(getFragmentManager())
                            .setFragments(fragmentList)
                            .create();

                    // Keeps one page on each side of the current page alive while the user moves
                    // between tabs.
                    pager.setOffscreenPageLimit(1);
                    // Gives the pager an id taken from the controller index instead of the id from
                    // the shared layout.
                    pager.setId(eventIdx);

                    // Formating tab view

                    tab
                            .titles(getTabTitles())
                            .stateListColorTitle(assetManager.getStateListColor().selected(COLOR_TAB_SELECTED).inverse(COLOR_TAB_UNSELECTED))
                            .viewPager(pager)
                            .textSize(15)
                            .create(SMATabMode.VERTICAL);


                    // Each flag makes the matching branch run at most once, so the listener is
                    // added once even if several MapBeaconFragment children exist.
                    boolean fragmentMapWitchBeaconEnabled = false;
                    boolean fragmentMapEnabled = false;
                    for (Fragment fragment : fragmentList) {
                        // Exact class comparison, so a subclass of MapFragment or
                        // MapBeaconFragment does not disable swiping here.
                        if (fragment.getClass() == MapFragment.class && !fragmentMapEnabled) {
                            pager.swipeable(false);
                            fragmentMapEnabled = true;

                        } else if (fragment.getClass() == MapBeaconFragment.class && !fragmentMapWitchBeaconEnabled ) {
                            pager.swipeable(false);
                            // Registered with the session for as long as the view lives; removed
                            // in onDestroyView.
                            MainApp.getSession(appSessionIdx).addBeaconMapListener(this);
                            fragmentMapWitchBeaconEnabled = true;
                        }
                    }
                }


                // Applies in both modes: with four or more children the tabs scroll; three or
                // fewer keep the mode set by create.
                if (fragmentList.size() > 3) { tab.setTabMode(TabLayout.MODE_SCROLLABLE); }
            }
        }
    }

    /**
     * Copies each configured value over its default, then styles the tab layout. A TAB_BACKGROUND
     * starting with "#" becomes a solid color; any other value is looked up as a drawable through
     * assetManager. The selector color is always parsed with Color.parseColor, so it must be in
     * color format.
     */
    @Override
    protected  void initDesign(String classPath) {

        Bundle bundle   = getArguments();
        if (bundle != null) { viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER); }

        if (viewController != null) {
            if (viewController.getDescription(RString(R.string.tab_color_tab_selected)) != null) {
                COLOR_TAB_SELECTED      = (String) viewController.getDescription(RString(R.string.tab_color_tab_selected));
            }
            if (viewController.getDescription(RString(R.string.tab_color_tab_unselected)) != null) {
                COLOR_TAB_UNSELECTED    = (String) viewController.getDescription(RString(R.string.tab_color_tab_unselected));
            }
            if (viewController.getDescription(RString(R.string.bkg_tab_bar)) != null) {
                TAB_BACKGROUND          = (String) viewController.getDescription(RString(R.string.bkg_tab_bar));
            }
            if (viewController.getDescription(RString(R.string.tab_font_tab_title)) != null) {
                FONT_TAB_TITLE          = (String) viewController.getDescription(RString(R.string.tab_font_tab_title));
            }
            if (viewController.getDescription(RString(R.string.tab_color_selector)) != null) {
                COLOR_SELECTOR_TAB      = (String) viewController.getDescription(RString(R.string.tab_color_selector));
            }

            // The tab is looked up here because this runs before initContentViews, which assigns
            // it again.
            tab = (SMATabLayout) view.findViewById(R.id.tab_frag);
                if (TAB_BACKGROUND.startsWith("#")) { tab.setBackgroundColor(Color.parseColor(TAB_BACKGROUND)); }
                else  {
                    tab.setBackground(assetManager.getDrawable(TAB_BACKGROUND));
                }


            tab.setSelectedTabIndicatorColor(Color.parseColor(COLOR_SELECTOR_TAB));
            tab.typeFace(assetManager.getTypeFace(FONT_TAB_TITLE));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in pager mode; it runs whether or not this fragment was ever
        // added.
        MainApp.getSession(appSessionIdx).beaconMapListenerList.remove(this);
    }

    @Override
    public void onDetach () {
        super.onDetach();
    }


   /***************************************************************************************************************
    *  Methods
    **************************************************************************************************************/

    protected List<String> getTabTitles() {
        // Returns one title per child id, in the order of the id list, by looking up each child's
        // description in appStructure and reading its title key.
        List<Integer> viewControllersIdx = (List<Integer>) viewController.getDescription(getActivity().getResources().getString(R.string.default_view_controllers));
        List<String> titles = new ArrayList<>();

        for (Integer viewControllerIdx : viewControllersIdx) {
            ViewControllerDescription viewControllerChild = appStructure.getViewControllerDescription(viewControllerIdx);
            titles.add((String) viewControllerChild.getDescription(getActivity().getResources().getString(R.string.default_title)));
        }

        return titles;
    }

    /**
     * Calls getTabTitles again only to count titles; three titles give [null, null, null].
     */
    protected List<Drawable> workaroundTabTitle() {
        List<Drawable> result = new ArrayList<>();
        for (String s : getTabTitles()) {
            result.add(null);
        }
        return result;
    }


    /****************************************************************************************************************
     *  Handle beacon from map view
     ***************************************************************************************************************/

    protected void setMapBeaconFragmentWithTourIdx(int tourIdx) {
        // The index advances for every fragment, so it always matches the pager position.
        // instanceof also accepts subclasses. When several children have the same tourIdx,
        // setCurrentItem runs for each, and the last one stays selected. Example: [web, map beacon
        // tour 2, map beacon tour 5] with tourIdx 5 selects item 2.
        int fragmentIdx = 0;
        for (Fragment fragment : fragmentList) {
            if( fragment instanceof MapBeaconFragment) {
                MapBeaconFragment mapBeaconFragment = (MapBeaconFragment) fragment;
                if (mapBeaconFragment.tourIdx == tourIdx) { pager.setCurrentItem(fragmentIdx); }
            }
            fragmentIdx++;
        }
    }

    @Override
    public void onBeaconDetected(Beacon beacon, int major) { setMapBeaconFragmentWithTourIdx(beacon.tour_idx); }

    @Override
    public void noBeaconDetected() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is answered by requesting portrait, so the tabs stay in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
