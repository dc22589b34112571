/*
 * Reaches TabActivity the way the app does: session 0's start action is pointed at it and the
 * splash is tapped, then the started intent is replayed. The test checks that the tab strip has as
 * many tabs as the pager has pages, that each tab's icon tint follows the selection, and that
 * selecting a tab moves the pager.
 */
package fr.solrivo.smartguide.activity;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.design.widget.TabLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.solrivo.commonlib.pager.SMAViewPager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.MainApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    /**
     * Returns the color filter of a tab's icon. The tab's custom view must be a vertical
     * LinearLayout with the icon as child 0, and getCurrent() picks the drawable for the present
     * state in case the icon is a state list.
     */
    private static ColorFilter iconTint(TabLayout tab, int position) {
        LinearLayout view = (LinearLayout) tab.getTabAt(position).getCustomView();
        assertEquals(LinearLayout.VERTICAL, view.getOrientation());
        return ((ImageView) view.getChildAt(0)).getDrawable().getCurrent().getColorFilter();
    }

    @Test
    public void tabIconsAreTintedByTheirStateAndATabOpensItsPage() {
        // Changing the shared session 0 structure before the splash is built is what sends the tap
        // to TabActivity instead of the default home list.
        MainApp.getSession(0).appStructure.action = TabActivity.class.getName();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_image).performClick();
        TabActivity screen = Robolectric.buildActivity(TabActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        TabLayout tab = (TabLayout) screen.findViewById(R.id.tab);
        SMAViewPager pager = (SMAViewPager) screen.findViewById(R.id.pager);
        // Both filters use SRC_IN, so the icon keeps its shape and takes only the tint color:
        // #2E5C8A when selected, #888888 otherwise.
        ColorFilter selected = new PorterDuffColorFilter(Color.parseColor("#2E5C8A"), PorterDuff.Mode.SRC_IN);
        ColorFilter unselected = new PorterDuffColorFilter(Color.parseColor("#888888"), PorterDuff.Mode.SRC_IN);
        assertEquals(pager.getAdapter().getCount(), tab.getTabCount());
        assertEquals(selected, iconTint(tab, 0));
        assertEquals(unselected, iconTint(tab, 1));

        // Selecting tab 1 must move the pager to page 1 and swap the two tints.
        tab.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(unselected, iconTint(tab, 0));
        assertEquals(selected, iconTint(tab, 1));
    }
}
