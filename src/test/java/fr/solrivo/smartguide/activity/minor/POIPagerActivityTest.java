/*
 * Opens the POI pager for tour 250 at POI 251. It checks that the pager builds one fragment per
 * POI of the tour, in tour order, with each fragment class chosen by that POI's player type. The
 * pager must open on the requested POI's page, and the title must follow the current page.
 */
package fr.solrivo.smartguide.activity.minor;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.solrivo.commonlib.pager.SMAViewPager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.fragment.POIFatherSonsFragment;
import fr.solrivo.smartguide.fragment.POIFullScreenFragment;
import fr.solrivo.smartguide.fragment.POILongTextFragment;
import fr.solrivo.smartguide.fragment.POIShortTextFragment;
import fr.solrivo.smartguide.fragment.POIWebViewFragment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class POIPagerActivityTest {

    @Test
    public void pagerHasOnePagePerPOIOfTheTourByPlayerTypeAndOpensAtThePOI() {
        // The tour is passed under the InitConfig constant, and the POI under the literal key
        // poi_idx.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), POIPagerActivity.class)
                .putExtra(InitConfig.INTENT_EXTRA_TOUR_IDX, 250)
                .putExtra("poi_idx", 251);
        POIPagerActivity activity = Robolectric.buildActivity(POIPagerActivity.class, intent).setup().get();

        // The tour has five POIs, one per player type, so fragmentList must match this list
        // position by position.
        Class[] expected = {POIWebViewFragment.class, POIFatherSonsFragment.class, POIShortTextFragment.class,
                POILongTextFragment.class, POIFullScreenFragment.class};
        assertEquals(expected.length, activity.fragmentList.size());
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], activity.fragmentList.get(i).getClass());

        SMAViewPager pager = (SMAViewPager) activity.findViewById(R.id.poi_pager);
        TextView title = (TextView) ((ViewGroup) activity.findViewById(R.id.title)).getChildAt(0);
        // POI 251 is second in the tour, so the pager opens on page 1, "Old market". Its
        // father-sons fragment holds three child views in its container.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Old market", title.getText().toString());
        assertEquals(3, ((ViewGroup) activity.fragmentList.get(1).getView().findViewById(R.id.container)).getChildCount());

        // Moving to page 3 changes the title to "Fountain". The long-text fragment's text is
        // compared after trimming, so only the two paragraphs themselves must match.
        pager.setCurrentItem(3);
        assertEquals("Fountain", title.getText().toString());
        TextView longText = (TextView) activity.fragmentList.get(3).getView().findViewById(R.id.poi_long_text);
        assertEquals("The fountain was fed by a spring above the town.\n\nIts four basins face the four gates.", longText.getText().toString().trim());
    }
}
