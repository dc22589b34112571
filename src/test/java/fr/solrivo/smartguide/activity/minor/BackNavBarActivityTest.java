/*
 * Opens BackNavBarActivity the way a user does: tap the splash, then tap the first home tile,
 * replaying each started intent. It checks that the hosted fragment, the title and the action
 * button agree. Each click of the action button swaps the fragment between the tile's page (idx 1)
 * and its right action (idx 100). A second test starts the screen with no extras.
 */
package fr.solrivo.smartguide.activity.minor;

import android.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.HomeListActivity;
import fr.solrivo.smartguide.activity.SplashActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.Tiles;
import fr.solrivo.smartguide.fragment.WebViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackNavBarActivityTest {

    /**
     * The title container's first child is the TextView that shows the title.
     */
    private static String title(BackNavBarActivity screen) {
        return ((TextView) ((ViewGroup) screen.findViewById(R.id.title)).getChildAt(0)).getText().toString();
    }

    /**
     * Drains the main looper first so pending fragment transactions are committed. It then reads
     * the view-controller idx from the arguments of the fragment in animate_layout, which must be
     * a WebViewFragment.
     */
    private static int shownIdx(BackNavBarActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = screen.getFragmentManager().findFragmentById(R.id.animate_layout);
        assertTrue(fragment instanceof WebViewFragment);
        return ((ViewControllerDescription) fragment.getArguments().getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER)).idx;
    }

    @Test
    public void backBarScreenHostsTheTileFragmentAndItsActionButtonFlipsToTheRightAction() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_image).performClick();
        HomeListActivity home = Robolectric.buildActivity(HomeListActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Row 0 is the first tile; clicking it starts BackNavBarActivity, and that intent is
        // replayed below.
        Tiles.row((RecyclerView) home.findViewById(R.id.home_list_recycler_view), 0).performClick();
        BackNavBarActivity screen = Robolectric.buildActivity(BackNavBarActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        ImageButton action = (ImageButton) screen.findViewById(R.id.btn_action);
        assertEquals(1, shownIdx(screen));
        assertEquals("Web page", title(screen));
        assertEquals(View.VISIBLE, action.getVisibility());
        assertNotNull(action.getDrawable());

        // The swap goes both ways: 1 becomes 100 with the title "Practical information", then 100
        // goes back to 1 with "Web page".
        action.performClick();
        assertEquals(100, shownIdx(screen));
        assertEquals("Practical information", title(screen));
        assertNotNull(action.getDrawable());
        action.performClick();
        assertEquals(1, shownIdx(screen));
        assertEquals("Web page", title(screen));

        // a right action whose fragment class is missing leaves the page as it is
        MainApp.getSession(0).appStructure.getViewControllerDescription(100).action = "fr.solrivo.smartguide.fragment.NoSuchFragment";
        action.performClick();
        assertEquals(1, shownIdx(screen));
        assertEquals("Web page", title(screen));
    }

    @Test
    public void withoutAViewControllerTheScreenOpensWithNoAction() {
        // Without an intent there is no view controller, so the action button gets no drawable.
        BackNavBarActivity screen = Robolectric.buildActivity(BackNavBarActivity.class).setup().get();
        assertNull(((ImageButton) screen.findViewById(R.id.btn_action)).getDrawable());
    }
}
