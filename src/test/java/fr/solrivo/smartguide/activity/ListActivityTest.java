/*
 * Robolectric test of the list-style menu, reached the way the app reaches it. Session 0's
 * structure action is set to ListActivity, the splash image is tapped, and the Intent the splash
 * starts is used to build the menu. The test then checks the title bar, the rows, and the Intents
 * started by a tap on the first row and on the last row.
 */
package fr.solrivo.smartguide.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.Tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    @Test
    public void listMenuShowsImageRowsAndATapOpensTheRowScreen() {
        // Setting the action before the splash is built decides which screen the splash tap
        // starts.
        MainApp.getSession(0).appStructure.action = ListActivity.class.getName();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_image).performClick();
        ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        ListActivity menu = controller.get();

        assertEquals("SmartGuide", ((TextView) ((ViewGroup) menu.findViewById(R.id.title)).getChildAt(0)).getText().toString());
        // On this top-level menu the home button is INVISIBLE rather than GONE, so it still takes
        // up its place in the bar.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.btn_home).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) menu.findViewById(R.id.agenda_button)).getDrawable()).getBitmap());
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.list);
        // The menu has 21 rows, so the last row is at position 20, the one tapped below.
        assertEquals(21, list.getAdapter().getItemCount());
        View first = Tiles.row(list, 0);
        assertNotNull(((ImageView) first.findViewById(R.id.row_image)).getDrawable());
        first.performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(BackNavBarActivity.class.getName(), intent.getComponent().getClassName());
        ViewControllerDescription vc = (ViewControllerDescription) intent.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        // Row 0 carries view controller index 1, not 0.
        assertEquals(1, vc.idx);

        // Pausing and resuming between the two taps makes the second tap land on a screen resumed
        // as after returning from the first one.
        controller.pause().resume();
        Tiles.row(list, 20).performClick();
        intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MultiPackagesActivity.class.getName(), intent.getComponent().getClassName());
        vc = (ViewControllerDescription) intent.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        // Here the package id has no language suffix, while the home grid's package tile gives one
        // for the current language.
        assertEquals("com.nancy.demo", vc.getDescription("packageID"));
    }
}
