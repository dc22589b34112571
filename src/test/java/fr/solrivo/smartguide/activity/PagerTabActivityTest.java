/*
 * Robolectric test of the tabbed pager screen, reached by setting session 0's structure action to
 * PagerTabActivity and tapping the splash image. Selecting a tab moves the pager, and the test
 * checks that the title bar text and the action button follow the page shown. It also checks that
 * what the action button does depends on that page: on page 0 it starts another screen, and on
 * page 11 it changes the title.
 */
package fr.solrivo.smartguide.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.solrivo.commonlib.pager.SMAViewPager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.ListPOIFragment;
import fr.solrivo.smartguide.fragment.WebViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagerTabActivityTest {

    private static String title(PagerTabActivity screen) {
        // The title text is the first child of the title container; both the checks and the test
        // read it here.
        return ((TextView) ((ViewGroup) screen.findViewById(R.id.title)).getChildAt(0)).getText().toString();
    }

    @Test
    public void tabsSwitchThePageTheTitleAndTheActionButton() {
        MainApp.getSession(0).appStructure.action = PagerTabActivity.class.getName();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_image).performClick();
        PagerTabActivity screen = Robolectric.buildActivity(PagerTabActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        TabLayout tab = (TabLayout) screen.findViewById(R.id.tab);
        SMAViewPager pager = (SMAViewPager) screen.findViewById(R.id.pager);
        View action = screen.findViewById(R.id.btn_action);
        // There is one tab for each pager page.
        assertEquals(pager.getAdapter().getCount(), tab.getTabCount());
        // Each tab uses a custom view, with the icon as child 0 and the label as child 1.
        ViewGroup firstTab = (ViewGroup) tab.getTabAt(0).getCustomView();
        assertNotNull(((ImageView) firstTab.getChildAt(0)).getDrawable());
        assertEquals("Web", ((TextView) firstTab.getChildAt(1)).getText().toString());
        // instantiateItem is called directly to get the fragment behind a page.
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof WebViewFragment);
        assertEquals("Web page", title(screen));
        assertEquals(View.VISIBLE, action.getVisibility());
        // the right action of page 0 (view controller 100) opens that screen
        action.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(BackNavBarActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(100, ((ViewControllerDescription) opened.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER)).idx);
        // Starting the other screen leaves this screen's title as it was.
        assertEquals("Web page", title(screen));

        tab.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof ListPOIFragment);
        assertEquals("Tours", title(screen));
        // Page 1 has no action, so the button is hidden as INVISIBLE, which keeps its place in the
        // bar.
        assertEquals(View.INVISIBLE, action.getVisibility());

        // view controller 12 is a FlipFragment: its page shows the action button
        tab.getTabAt(11).select();
        assertEquals(View.VISIBLE, action.getVisibility());
        action.performClick();
        // On this page, the action's effect shows up as a new title rather than as a started
        // screen.
        assertEquals("Opening hours", title(screen));
    }
}
