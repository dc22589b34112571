/*
 * Builds a tabbed screen whose pages, tab titles, icons and header titles all come from the app
 * structure, with a title switcher on top and an optional action button on the right. onCreate
 * runs initDesign before initContentViews, because initDesign reads the class style into the tab
 * fields that initContentViews then uses for title colours and text size. Selecting a tab moves
 * the pager. The page listener then updates the header title and the action button for that
 * position and hides the soft keyboard. Tab order follows appStructure.viewControllers throughout,
 * and each newly selected tab is reported to AnalyticsUtils.
 */
package fr.solrivo.smartguide.activity;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;

import fr.solrivo.commonlib.pager.SMAViewPager;
import fr.solrivo.commonlib.tab.SMATabLayout;
import fr.solrivo.commonlib.tab.SMATabMode;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.AnalyticsUtils;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

import java.util.ArrayList;
import java.util.List;

public class PagerTabActivity extends BaseActivity {

    private String TAG = PagerTabActivity.class.getSimpleName();

    protected EventBus bus = EventBus.getDefault();

    protected SMAViewPager pager;
    protected SMATabLayout tab;
    /**
     * Style entries for this concrete class, looked up by class name in initDesign; null when the
     * structure defines none for it.
     */
    protected ClassStyleDescription classStyleDescription;

    protected boolean doubleBackToExitPressedOnce = false;
    /**
     * Right-side action controller for each page, read by setSwitcherPosition at the page
     * position, so it needs an entry for every page index.
     */
    List<ViewControllerDescription> actionViewControllerList;
    /**
     * Holds one zero per action controller, filled when the views are built.
     */
    List<Integer> currentSwitcherPositions;

    /**
     * Either a colour starting with '#' or an asset name that initDesign loads as the tab bar
     * background drawable.
     */
    protected String TAB_BACKGROUND = "#FFFFFF";
    protected String FONT_TAB_TITLE = "";
    protected String COLOR_TAB_TITLE_UNSELECTED = "#000000";
    protected String COLOR_TAB_TITLE_SELECTED = "#FFFFFF";
    /**
     * Text size given to the tab bar's textSize; a style value for it must be an Integer.
     */
    protected int SIZE_TAB_TITLE = 10;
    protected String COLOR_TAB_SELECTOR = "#000000";
    /**
     * Height of the selected-tab indicator; it stays 0 unless the style sets it.
     */
    protected int TAB_SELECTOR_HEIGHT = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before either init step, since both look up views by id.
        setContentView(R.layout.activity_pager_tab);

        // Passing getClass().getName() lets a subclass pick up the style entry registered under
        // its own name. This runs first so the styled colours and size are in place when the tab
        // bar is built.
        initDesign(getClass().getName());
        initContentViews();
        initGeofence();
        initHomeNavBar();

    }

    protected void initContentViews() {
        tab = (SMATabLayout) findViewById(R.id.tab);
        pager = (SMAViewPager) findViewById(R.id.pager);
        switchTitleView = (SwitchTitleView) findViewById(R.id.title);
        btnAction = (ImageButton) findViewById(R.id.btn_action);

        // Pages, header titles and tabs share one index: page i shows fragmentList[i] with
        // titleList[i] in the header.
        final List<Fragment> fragmentList = StructureManager.getFragmentList(appStructure, appSessionIdx);
        final List<DataTitle> titleList = StructureManager.getDataTitleList(this, appStructure);
        actionViewControllerList = StructureManager.getRightActionViewControllers(this, appStructure);
        switchTitleView.initData(titleList, assetManager);

        // One zero per right action controller.
        currentSwitcherPositions = new ArrayList<>();
        for (int i = 0; i < actionViewControllerList.size(); i++){
            currentSwitcherPositions.add(0);
        }

        // The button background takes the tint colour when pressed, focused or selected, and is
        // fully transparent ('#00000000') otherwise.
        btnAction.setBackground(assetManager.getStateListDrawable()
                .pressed(appSession.COLOR_TINT_SELECTED)
                .focused(appSession.COLOR_TINT_SELECTED)
                .selected(appSession.COLOR_TINT_SELECTED)
                .inverse("#00000000"));
        btnAction.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Sets up the action button for the first page, because no page change fires for it.
        setSwitcherPosition(0);

        pager.fragmentManager(getFragmentManager()).setFragments(fragmentList).create();
        // Keeps every page alive off screen: with 4 fragments the limit is 3, so switching tabs
        // never rebuilds a fragment.
        pager.setOffscreenPageLimit(fragmentList.size()-1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The header title and the action button follow the page now shown.
                switchTitleView.setTitle(titleList.get(position));
                setSwitcherPosition(position);

                // Hides a keyboard left open by a text field on the previous page.
                // getCurrentFocus() returns null when nothing has focus, and the exception that
                // follows is swallowed so the page change still completes.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                catch(Exception e) {
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.swipeable(false);
        // Titles and icons use the same viewControllers order as the pages. COLOR_TAB_TITLE_* and
        // SIZE_TAB_TITLE were already set by initDesign, and the tab bar is linked to the pager
        // here.
        tab.titles(getTabTitles(appStructure)).icons(getIconList(appStructure)).stateListColorTitle(assetManager.getStateListColor().selected(COLOR_TAB_TITLE_SELECTED).inverse(COLOR_TAB_TITLE_UNSELECTED)).viewPager(pager).textSize(SIZE_TAB_TITLE).create(SMATabMode.VERTICAL);
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // false switches the page without the sliding animation.
                pager.setCurrentItem(tab.getPosition(), false);
                // Maps the tab position to a structure id through viewControllers, then to that
                // controller's action name for the analytics event.
                String action = appStructure.getViewControllerDescription(appStructure.viewControllers.get(tab.getPosition()).intValue()).action;
                AnalyticsUtils.get().sendTabOpen(action, tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The listener is attached after the bar is built, so the first tab shown at start is
        // reported here directly.
        String action = appStructure.getViewControllerDescription(appStructure.viewControllers.get(0).intValue()).action;
        AnalyticsUtils.get().sendTabOpen(action, 0);
    }

    /**
     * Overrides each default only when its style key is present. String keys must hold strings,
     * and the size and height keys must hold Integers, or the cast throws. With no class style,
     * the tab bar and the title switcher keep their layout defaults.
     */
    protected void initDesign(String classPath){
        initDesignNavBar();

        classStyleDescription = appStructure.getClassStyleDescription(classPath);
        if (classStyleDescription != null) {
            if (classStyleDescription.getDescription(RString(R.string.tab_bkg_tab_bar)) != null) {
                TAB_BACKGROUND = (String) classStyleDescription.getDescription(RString(R.string.tab_bkg_tab_bar));
            }
            if (classStyleDescription.getDescription(RString(R.string.tab_font_tab_title)) != null) {
                FONT_TAB_TITLE = (String) classStyleDescription.getDescription(RString(R.string.tab_font_tab_title));
            }
            if (classStyleDescription.getDescription(RString(R.string.tab_color_tab_title_unselected)) != null) {
                COLOR_TAB_TITLE_UNSELECTED = (String) classStyleDescription.getDescription(RString(R.string.tab_color_tab_title_unselected));
            }
            if (classStyleDescription.getDescription(RString(R.string.tab_color_tab_title_selected)) != null) {
                COLOR_TAB_TITLE_SELECTED = (String) classStyleDescription.getDescription(RString(R.string.tab_color_tab_title_selected));
            }
            if (classStyleDescription.getDescription(RString(R.string.tab_size_tab_title)) != null) {
                SIZE_TAB_TITLE = (Integer) classStyleDescription.getDescription(RString(R.string.tab_size_tab_title));
            }
            if (classStyleDescription.getDescription(RString(R.string.tab_bottom_color_selector)) != null) {
                COLOR_TAB_SELECTOR = (String) classStyleDescription.getDescription(RString(R.string.tab_bottom_color_selector));
            }
            if (classStyleDescription.getDescription(RString(R.string.tab_bottom_height_selector)) != null) {
                TAB_SELECTOR_HEIGHT = (Integer) classStyleDescription.getDescription(RString(R.string.tab_bottom_height_selector));
            }
            // Views are looked up here too because initDesign runs before initContentViews assigns
            // them.
            tab = (SMATabLayout) findViewById(R.id.tab);
            // A value such as '#336699' is parsed as a colour; any other value is loaded as an
            // asset drawable by name.
            if (TAB_BACKGROUND.startsWith("#")) {
                tab.setBackgroundColor(Color.parseColor(TAB_BACKGROUND));
            }else{
                tab.setBackground(assetManager.getDrawable(TAB_BACKGROUND));
            }
            tab.typeFace(assetManager.getTypeFace(FONT_TAB_TITLE));
            tab.setSelectedTabIndicatorHeight(TAB_SELECTOR_HEIGHT);
            // Color.parseColor throws IllegalArgumentException on a malformed string, so
            // COLOR_TAB_SELECTOR must be a valid colour.
            tab.setSelectedTabIndicatorColor(Color.parseColor(COLOR_TAB_SELECTOR));

            switchTitleView = (SwitchTitleView) findViewById(R.id.title);
            // Copies the session's title and drop-down colours and font into the switcher before
            // initContentViews calls initData on it.
            if (switchTitleView != null) {
                switchTitleView.TITLE_SWITCH_TEXT_COLOR = appSession.COLOR_TITLE;
                switchTitleView.TITLE_SWITCH_TEXT_FONT = appSession.FONT_TITLE;
                switchTitleView.DROP_DOWN_TITLE_COLOR = appSession.COLOR_DROP_DOWN_TITLE;
                switchTitleView.BACKGROUND_DROPDOWN_COLOR = appSession.COLOR_BACKGROUND_DROP_DOWN_TITLE;
                switchTitleView.DROP_DOWN_COLOR_DIVIDER = appSession.COLOR_DIVIDER_DROP_DOWN;
                switchTitleView.DROP_DOWN_COLOR_VALIDATE = appSession.COLOR_DROP_DOWN_VALIDATE;
                switchTitleView.COLOR_SPINNER_ON_OFF = appSession.COLOR_SPINNER_ON_OFF;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Collects the description for each id in appStructure.viewControllers, in that order, then
     * asks each one for its title. For example, viewControllers [3, 1] with descriptions of idx 1,
     * 2 and 3 gives [title of 3, title of 1]. An id with no description adds nothing, and two
     * descriptions with the same idx add two titles.
     */
    protected List<String> getTabTitles(AppStructure appStructure){
        List<String> result = new ArrayList<>();

        List<ViewControllerDescription> viewControllerDescriptions = new ArrayList<>();
        for (int idx: appStructure.viewControllers){
            for (ViewControllerDescription v: appStructure.viewControllerDescriptions){
                if (v.getIdx() == idx){
                    viewControllerDescriptions.add(v);
                }
            }
        }
        for (ViewControllerDescription v: viewControllerDescriptions){
            result.add(v.getTabTitle(this));
        }
        return result;
    }

    /**
     * Uses the same id matching as getTabTitles, so icon i lines up with title i.
     */
    protected List<Drawable> getIconList(AppStructure appStructure){
        List<Drawable> result = new ArrayList<>();
        List<ViewControllerDescription> viewControllerDescriptions = new ArrayList<>();
        for (int idx: appStructure.viewControllers){
            for (ViewControllerDescription v: appStructure.viewControllerDescriptions){
                if (v.getIdx() == idx){
                    viewControllerDescriptions.add(v);
                }
            }
        }
        for (ViewControllerDescription v: viewControllerDescriptions){
            // State order matters: a StateListDrawable uses the first state that matches, and the
            // empty catch-all state matches everything, so the selected entry must be added first.
            StateListDrawable stateListDrawable = new StateListDrawable();
            // Uses the dedicated selected icon when its asset exists; otherwise the plain icon
            // also serves for the selected state.
            if (Utils.assetExists(v.getSelectedIconFile(this), assetManager)) {
                stateListDrawable.addState(new int[]{
                        android.R.attr.state_selected
                }, assetManager.getDrawable(v.getSelectedIconFile(this)));
            }else {
                stateListDrawable.addState(new int[]{
                                android.R.attr.state_selected
                        },
                        assetManager.getDrawable(v.getIconFile(this)));
            }
            stateListDrawable.addState(new int[]{}, assetManager.getDrawable(v.getIconFile(this)));

            result.add(stateListDrawable);
        }
        return result;
    }

    /**
     * Looks up the description with id position+1, so page 0 checks id 1. If that action is
     * FlipFragment, the button is only made visible. Otherwise the page's entry in
     * actionViewControllerList decides: a non-null entry opens that controller in a
     * BackNavBarActivity on tap, and null hides the button.
     */
    protected void setSwitcherPosition(int position){
        ViewControllerDescription viewControllerDescription = appStructure.getViewControllerDescription(position+1);
        final ViewControllerDescription viewController = actionViewControllerList.get(position);

        if (viewControllerDescription!= null && viewControllerDescription.getAction().equals("fr.solrivo.smartguide.fragment.FlipFragment")) {
            btnAction.setVisibility(View.VISIBLE);
        } else if (viewController != null) {
            // The right action view controller opens as a home tile opens its screen.
            initActionButton(viewController.getIconFile(this), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The controller goes into the extras as a Serializable under
                    // INTENT_EXTRA_VIEW_CONTROLLER.
                    bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, viewController);
                    startActivitySmartGuide(BackNavBarActivity.class, bundle, appSessionIdx, false);
                }
            });
        }else{
            // INVISIBLE keeps the button's space in the layout, so the header does not shift
            // between pages.
            btnAction.setVisibility(View.INVISIBLE);
        }
    }
}
