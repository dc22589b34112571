/*
 * Builds a tabbed screen whose pager pages, tab titles and icons come from the app structure in
 * appStructure.viewControllers order. onCreate applies the class style colours in initDesign
 * first, because initContentViews uses them for title colours and icon tints. The tab bar is built
 * in vertical mode in portrait and horizontal mode otherwise. A page change hides the soft
 * keyboard.
 */
package fr.solrivo.smartguide.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.InputMethodManager;

import fr.solrivo.commonlib.pager.SMAViewPager;
import fr.solrivo.commonlib.tab.SMATabLayout;
import fr.solrivo.commonlib.tab.SMATabMode;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * TabActivity
 */
public class TabActivity extends BaseActivity{

    private String TAG = TabActivity.class.getSimpleName();

    protected SMAViewPager pager;
    protected SMATabLayout tab;
    protected ClassStyleDescription classStyleDescription;

    protected boolean doubleBackToExitPressedOnce = false;

    /**
     * Used for the selected title colour, the selected-tab indicator and the selected icon tint;
     * it must be a string Color.parseColor accepts.
     */
    protected String COLOR_TAB_SELECTED = "#000000";
    /**
     * Used for the unselected title colour and the tint of the plain icon.
     */
    protected String COLOR_TAB_UNSELECTED = "#DDDDDD";
    /**
     * Tab bar background; only a colour string is accepted here, because it goes straight to
     * Color.parseColor.
     */
    protected String COLOR_TAB_BACKGROUND = "#FFFFFF";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);

        // getClass().getName() lets a subclass receive the style registered under its own name.
        initDesign(getClass().getName());
        initContentViews();
    }

    protected void initContentViews() {
        tab = (SMATabLayout) findViewById(R.id.tab);
        pager = (SMAViewPager) findViewById(R.id.pager);

        final List<Fragment> fragmentList = StructureManager.getFragmentList(appStructure, appSessionIdx);

        pager.fragmentManager(getFragmentManager()).setFragments(fragmentList).create();
        // Keeps every page loaded; with 3 fragments the limit is 2.
        pager.setOffscreenPageLimit(fragmentList.size()-1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Hides the keyboard after a page change. A null getCurrentFocus() raises an
                // exception that is caught, so the change still completes.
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


        // Sets titles, icons, colours, a fixed text size of 10 and the pager link, but the bar is
        // only built by create below, once the mode is chosen.
        tab.titles(getTabTitles(appStructure)).icons(getIconList(appStructure)).stateListColorTitle(assetManager.getStateListColor().selected(COLOR_TAB_SELECTED).inverse(COLOR_TAB_UNSELECTED)).textSize(10).viewPager(pager);
        // Portrait gets VERTICAL mode; landscape or an undefined orientation gets HORIZONTAL.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            tab.create(SMATabMode.VERTICAL);
        } else {
            tab.create(SMATabMode.HORIZONTAL);
        }
    }

    /**
     * Overrides each colour only when the class style defines its key. The indicator colour and
     * the background are then applied whether or not a style was found, so the defaults show when
     * there is none.
     */
    protected void initDesign(String classPath){

        classStyleDescription = appStructure.getClassStyleDescription(classPath);
        if (classStyleDescription != null) {
            if (classStyleDescription.getDescription(RString(R.string.tab_color_tab_icon_selected)) != null) {
                COLOR_TAB_SELECTED = (String) classStyleDescription.getDescription(RString(R.string.tab_color_tab_icon_selected));
            }
            if (classStyleDescription.getDescription(RString(R.string.tab_color_tab_icon_unselected)) != null) {
                COLOR_TAB_UNSELECTED = (String) classStyleDescription.getDescription(RString(R.string.tab_color_tab_icon_unselected));
            }
            if (classStyleDescription.getDescription(RString(R.string.tab_bkg_tab_bar)) != null) {
                COLOR_TAB_BACKGROUND = (String) classStyleDescription.getDescription(RString(R.string.tab_bkg_tab_bar));
            }
        }
        // initContentViews has not run yet, so the tab bar is looked up here.
        tab = (SMATabLayout) findViewById(R.id.tab);
        tab.setSelectedTabIndicatorColor(Color.parseColor(COLOR_TAB_SELECTED));
        tab.setBackgroundColor(Color.parseColor(COLOR_TAB_BACKGROUND));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns one title per matching description, in appStructure.viewControllers order. For
     * example, viewControllers [2, 5] gives the title of id 2 and then the title of id 5. An id
     * with no description yields no title.
     */
    public List<String> getTabTitles(AppStructure appStructure){
        List<String> result = new ArrayList<>();
        for (int idx: appStructure.viewControllers){
            for (ViewControllerDescription v: appStructure.viewControllerDescriptions){
                if (v.getIdx() == idx){
                    result.add(v.getTabTitle(this));
                }
            }
        }
        return result;
    }

    /**
     * Uses the same id matching as getTabTitles. Each icon is a StateListDrawable with the
     * selected entry added first, since the first matching state wins and the empty state matches
     * everything.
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
            StateListDrawable stateListDrawable = new StateListDrawable();
            if (Utils.assetExists(v.getSelectedIconFile(this), assetManager)) {
                stateListDrawable.addState(new int[]{
                        android.R.attr.state_selected
                }, assetManager.getDrawable(v.getSelectedIconFile(this)));
            }else{
                // Without a dedicated selected asset, the plain icon is filtered with
                // COLOR_TAB_SELECTED for the selected state.
                stateListDrawable.addState(new int[]{
                        android.R.attr.state_selected
                }, assetManager.getDrawable(v.getIconFile(this)).filter(COLOR_TAB_SELECTED));
            }
            // The catch-all entry is the plain icon filtered with COLOR_TAB_UNSELECTED.
            stateListDrawable.addState(new int[]{}, assetManager.getDrawable(v.getIconFile(this)).filter(COLOR_TAB_UNSELECTED));

            result.add(stateListDrawable);
        }
        return result;
    }

}
