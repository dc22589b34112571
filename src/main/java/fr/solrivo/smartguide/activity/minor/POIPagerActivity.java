/*
 * Pages through every POI of one tour, opening on the POI whose id came in the intent. The tour
 * index and POI id are read from the extras, and the position of that POI in the tour's list is
 * found. One fragment per POI is built by reflection from a class name chosen by the POI's player
 * type, and each gets the app session index and a RestrictedTourPOI as arguments. The fragments
 * feed an SMAViewPager set to the found position, while a parallel list of titles drives a
 * SwitchTitleView that follows page changes.
 */
package fr.solrivo.smartguide.activity.minor;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import fr.solrivo.commonlib.pager.SMAViewPager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

import java.util.ArrayList;
import java.util.List;

public class POIPagerActivity extends BaseActivity
{
    protected SMAViewPager poiPager;

    protected FrameLayout animateLayout;

    protected Bundle bundle;

    protected int tourIdx;

    protected int currentPOIId;

    protected RestrictedTourPOI restrictedTourPOI;

    protected List<Fragment> fragmentList = new ArrayList<>();

    protected int position;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_pager);

        // In this activity initDesign runs after initContentViews, so the nav bar design is
        // applied once the pager and titles exist.
        initContentViews();
        initDesign(this.getClass().getName());
    }

    protected void initContentViews()
    {
        initBackNavBar();

        poiPager = (SMAViewPager) findViewById(R.id.poi_pager);

        bundle = getIntent().getExtras();

        // Without extras, tourIdx and currentPOIId both keep their default of 0.
        if (bundle != null)
        {
            tourIdx = bundle.getInt(InitConfig.INTENT_EXTRA_TOUR_IDX);
            currentPOIId = bundle.getInt("poi_idx");
        }

        Tour tour = appContent.getTour(tourIdx);
        List<DataTitle> titleList = new ArrayList<>();
        switchTitleView = (SwitchTitleView) findViewById(R.id.title);

        // Finds the POI's index in the tour order. If the id appears twice the last match wins,
        // and if it is absent position stays 0, so the first POI is shown. Example: pois_idx [7,
        // 12, 9] with currentPOIId 12 gives position 1.
        for (int pos = 0; pos < tour.pois_idx.size(); pos++)
        {
            // Get the position of the CurrentPOI
            if (tour.pois_idx.get(pos) == currentPOIId)
                {
                position = pos;
            }
        }

        Fragment fragmentPOI = null;

        for (Integer poiIdx : tour.pois_idx)
        {
            POI poi = appContent.getPOI(poiIdx);
            // Must be set before createFragmentPOI, which reads this field to fill the fragment
            // arguments; after the loop it holds the last POI of the tour.
            restrictedTourPOI = new RestrictedTourPOI(poi, tourIdx);
            assert poi != null;

            // Pick the fragment class from the POI player type
            switch (poi.player_type)
            {
                case 0:
                    fragmentPOI = createFragmentPOI("fr.solrivo.smartguide.fragment.POIShortTextFragment");
                    break;

                case 1:
                    fragmentPOI = createFragmentPOI("fr.solrivo.smartguide.fragment.POIFullScreenFragment");
                    break;

                case 2:
                    fragmentPOI = createFragmentPOI("fr.solrivo.smartguide.fragment.POILongTextFragment");
                    break;

                case 3:
                    fragmentPOI = createFragmentPOI("fr.solrivo.smartguide.fragment.POIWebViewFragment");
                    break;

                case 4:
                    fragmentPOI = createFragmentPOI("fr.solrivo.smartguide.fragment.POIFatherSonsFragment");
                    break;

                // Unknown player types get an error page instead of being dropped, so page indexes
                // keep matching titleList.
                default:
                    fragmentPOI = createFragmentPOI("fr.solrivo.smartguide.fragment.ErrorFragment");
                    break;
            }

            // Fragments and titles are appended in the same order, so page n shows titleList entry
            // n.
            fragmentList.add(fragmentPOI);
            titleList.add(new DataTitle(poi.title, poi.idx, 0));
        }

        poiPager.fragmentManager(getFragmentManager())
                .setFragments(fragmentList)
                .create();
        poiPager.setCurrentItem(position);

        poiPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                //Ignored
            }

            @Override public void onPageSelected(int position)
            {
                // Show the title of the selected POI
                if (titleList.get(position).title instanceof String)
                {
                    POIPagerActivity.this.switchTitleView.setText((String) titleList.get(position).title);
                }
            }

            @Override public void onPageScrollStateChanged(int state)
            {
                //Ignored
            }
        });

        // The starting page index is handed to the title view before initData, so its first title
        // matches the page the pager was set to above.
        switchTitleView.TITLE_SWITCH_FIRST_TITLE_SELECTED = position;
        switchTitleView.initData(titleList, assetManager);
    }

    protected void initDesign(String classPath)
    {
        initDesignNavBar();
    }

    /**
     * Creates the named class through its no-argument constructor and attaches the session index
     * and the current restrictedTourPOI field as arguments. On InstantiationException,
     * IllegalAccessException or ClassNotFoundException, it prints the stack trace and returns
     * null, and the caller adds that null to fragmentList.
     */
    protected Fragment createFragmentPOI(String fragmentPath)
    {
        Fragment fragmentPOI = null;

        try {
            fragmentPOI = (Fragment) Class.forName(fragmentPath).newInstance();

            Bundle b = new Bundle();
            b.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
            b.putSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI, restrictedTourPOI);
            fragmentPOI.setArguments(b);

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return  fragmentPOI;
    }
}
