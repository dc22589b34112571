/*
 * Robolectric tests of container screens that show child view controllers: a pager flipped by the
 * action button (tile 12), a dropdown of child titles (tile 13), and tab screens (tiles 10 and 11)
 * that register with the session as beacon map listeners. The helpers read which child is shown
 * from the view-controller description in the shown fragment's arguments, and read the title from
 * the first child of the title group. openTile idles the main looper after opening, so children
 * posted to it are in place before the tests look for them.
 */
package fr.solrivo.smartguide.fragment;

import android.app.Fragment;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import fr.solrivo.commonlib.pager.SMAViewPager;
import fr.solrivo.commonlib.tab.SMATabLayout;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContainerFragmentsTest {

    /** Taps the home tile of view controller idx and lets the screen show its children. */
    private static BackNavBarActivity openTile(int idx) {
        BackNavBarActivity screen = Tiles.open(idx);
        // Runs main-looper work due within one second, so the container has added its children
        // before the test reads them.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return screen;
    }

    private static int shownIdx(BackNavBarActivity screen, int containerId) {
        Fragment shown = screen.getFragmentManager().findFragmentById(containerId);
        // The idx comes from the description serialized into the child fragment's arguments.
        return ((ViewControllerDescription) shown.getArguments().getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER)).idx;
    }

    private static String title(BackNavBarActivity screen) {
        // The title view is a ViewGroup whose first child is the TextView holding the text.
        return ((TextView) ((ViewGroup) screen.findViewById(R.id.title)).getChildAt(0)).getText().toString();
    }

    @Test
    public void flipActionButtonShowsTheNextChildAndItsTitleThenWrapsRound() {
        BackNavBarActivity screen = openTile(12);
        // The pager's view id is the container's idx, 12.
        SMAViewPager pager = (SMAViewPager) screen.findViewById(12);
        assertEquals(0, pager.getCurrentItem());
        screen.findViewById(R.id.btn_action).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Opening hours", title(screen));
        screen.findViewById(R.id.btn_action).performClick();
        // Two more clicks from page 1 reach page 2 and then wrap to page 0, so this pager holds
        // three children.
        screen.findViewById(R.id.btn_action).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Welcome", title(screen));
    }

    @Test
    public void pickingATitleInTheDropdownShowsThatChild() {
        BackNavBarActivity screen = openTile(13);
        // Before any pick, the first default child, 300, is shown.
        assertEquals(300, shownIdx(screen, 13));
        Fragment spinner = screen.getFragmentManager().findFragmentById(R.id.animate_layout);
        ViewGroup dropdownTitle = (ViewGroup) spinner.getView().findViewById(R.id.title);
        dropdownTitle.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content view wraps a group whose children are the rows and their dividers.
        ViewGroup rows = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        rows.getChildAt(4).performClick(); // third title (rows are separated by dividers)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the pick, the fragment under the container id 13 is the child with idx 303.
        assertEquals(303, shownIdx(screen, 13));
        assertEquals("Access", ((TextView) dropdownTitle.getChildAt(0)).getText().toString());
    }

    @Test
    public void aDropdownWithoutChildrenShowsNoTitle() {
        // Removing "default_view_controllers" from the shared structure before opening leaves the
        // dropdown with no child titles.
        MainApp.getSession(0).appStructure.getViewControllerDescription(13).descriptions.remove("default_view_controllers");
        BackNavBarActivity screen = openTile(13);
        Fragment spinner = screen.getFragmentManager().findFragmentById(R.id.animate_layout);
        // With no children the title is an empty string rather than a missing view.
        assertEquals("", ((TextView) ((ViewGroup) spinner.getView().findViewById(R.id.title)).getChildAt(0)).getText().toString());
    }

    @Test
    public void aBeaconOfTheTourSelectsItsBeaconMapTab() {
        BackNavBarActivity screen = openTile(11);
        SMAViewPager pager = (SMAViewPager) screen.findViewById(11);
        assertEquals(0, pager.getCurrentItem());
        TabFragment tabs = (TabFragment) screen.getFragmentManager().findFragmentById(R.id.animate_layout);
        AppSession session = MainApp.getSession(0);
        // The tab fragment added itself to the session's beacon map listeners.
        assertTrue(session.beaconMapListenerList.contains(tabs));
        // Calls the listener directly with the region's first beacon instead of simulating a scan.
        tabs.onBeaconDetected(session.beaconRegion.beacons.get(0), session.beaconRegion.major);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, ((SMATabLayout) screen.findViewById(R.id.tab_frag)).getSelectedTabPosition());
        // Tab 1 holds the beacon map, so the pager and the tab layout both move to index 1.
        assertTrue(tabs.fragmentList.get(1) instanceof MapBeaconFragment);
    }

    @Test
    public void closingTheTabScreenLeavesNoBeaconListenerInTheSession() {
        // openHomeTile returns the controller, so the screen can be destroyed below.
        ActivityController<BackNavBarActivity> controller = MapFragmentTest.openHomeTile(10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppSession session = MainApp.getSession(0);
        // the tab fragment and its beacon map
        assertEquals(2, session.beaconMapListenerList.size());
        // Destroying the screen must unregister both listeners from the shared session.
        controller.pause().stop().destroy();
        assertTrue(session.beaconMapListenerList.isEmpty());
    }
}
