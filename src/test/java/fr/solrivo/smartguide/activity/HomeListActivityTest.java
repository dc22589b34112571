/*
 * Robolectric tests of the home grid screen, checked against the content behind
 * MainApp.getSession(0). Each test builds HomeListActivity through its whole lifecycle with
 * setup(), finds views by id, and checks labels, visibility and the Intent a click starts, read
 * back through the shadow's getNextStartedActivity. The expected strings, positions and package
 * ids come from that session's structure, so they must change if it does. The language test also
 * checks the package folder, the stored preference and MainApp.currentLocale, then builds a second
 * home screen from the restart Intent to check that the labels are translated.
 */
package fr.solrivo.smartguide.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.Tiles;
import fr.solrivo.smartguide.utils.SharedPref;
import fr.solrivo.lib_sma_packagemanager.package_manager.SMAPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeListActivityTest {

    @Test
    public void homeGridShowsTheTilesAndATapOpensTheTileScreen() {
        ActivityController<HomeListActivity> controller = Robolectric.buildActivity(HomeListActivity.class).setup();
        HomeListActivity home = controller.get();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.home_list_recycler_view);
        // The tile count must equal the number of view controllers in session 0's structure, so
        // each view controller gives exactly one tile.
        assertEquals(MainApp.getSession(0).appStructure.viewControllers.size(), grid.getAdapter().getItemCount());

        View tile = Tiles.row(grid, 0);
        TextView over = tile.findViewById(R.id.list_main_text_over);
        assertEquals(View.VISIBLE, over.getVisibility());
        assertEquals("Web page", over.getText().toString());
        // the same tile recycled for a bottom-label tile shows that label alone
        RecyclerView.ViewHolder recycled = grid.getAdapter().onCreateViewHolder(grid, 0);
        // A holder made outside the grid's own layout is bound to position 0 (an over-label tile)
        // and then to position 1. The checks below therefore prove that binding resets the over
        // label to GONE rather than keeping the state from the earlier bind.
        grid.getAdapter().onBindViewHolder(recycled, 0, Collections.emptyList());
        grid.getAdapter().onBindViewHolder(recycled, 1, Collections.emptyList());
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.list_main_text_over).getVisibility());
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.list_main_text_bottom).getVisibility());
        tile.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The tile's view controller travels to the started screen as a Serializable extra, and
        // its action names the fragment class that screen shows.
        assertEquals(BackNavBarActivity.class.getName(), intent.getComponent().getClassName());
        ViewControllerDescription vc = (ViewControllerDescription) intent.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        assertEquals("fr.solrivo.smartguide.fragment.WebViewFragment", vc.action);

        // a tile whose action is the package screen opens it for the package id of the current language
        int last = grid.getAdapter().getItemCount() - 1;
        TextView bottom = Tiles.row(grid, last).findViewById(R.id.list_main_text_bottom);
        assertEquals("Download a tour", bottom.getText().toString());
        // Pausing and resuming between the two taps makes the second tap land on a screen resumed
        // as after returning from the first one.
        controller.pause().resume();
        Tiles.row(grid, last).performClick();
        intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MultiPackagesActivity.class.getName(), intent.getComponent().getClassName());
        vc = (ViewControllerDescription) intent.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        assertEquals("com.nancy.demoen", vc.getDescription("packageID"));
    }

    @Test
    public void aTileTitleThatNamesNoStringIsShownAsWritten() {
        // The title of view controller 1 is replaced before the screen is built, and tile 0 is
        // then expected to show it, so position 0 is backed by view controller 1.
        MainApp.getSession(0).appStructure.getViewControllerDescription(1).descriptions.put("title", "Town hall");
        HomeListActivity home = Robolectric.buildActivity(HomeListActivity.class).setup().get();
        View tile = Tiles.row((RecyclerView) home.findViewById(R.id.home_list_recycler_view), 0);
        assertEquals("Town hall", ((TextView) tile.findViewById(R.id.list_main_text_over)).getText().toString());
    }

    @Test
    public void aNewLanguageFromTheBurgerMenuIsStoredDeletesPackagesAndRestartsTheScreen() {
        File installed = new File(SMAPackageManager.getInstance(MainApp.getInstance()).getPackageFolder(), "demo_en_v1");
        // mkdirs returns false if the folder already exists, so this assertion also checks that
        // the folder was absent before the test.
        assertTrue(installed.mkdirs());
        HomeListActivity home = Robolectric.buildActivity(HomeListActivity.class).setup().get();

        // The burger button has to open the menu first; the language button then opens a dialog
        // that lists the languages.
        home.findViewById(R.id.btn_home).performClick();
        home.findViewById(R.id.language_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.list);
        // The dialog's list is measured and laid out by hand at 800 pixels wide and up to 1600
        // high so that its rows exist as child views before they are counted. Three rows are
        // expected, with French third.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 1600);
        assertEquals(3, list.getChildCount());
        View french = list.getChildAt(2);
        assertEquals("Fran\u00e7ais", ((TextView) french.findViewById(R.id.row_title)).getText().toString());
        french.performClick();

        // Picking French is expected to do four things: store "fr" in the preferences and in
        // MainApp.currentLocale, delete the installed package folder, and finish this screen.
        assertEquals("fr", SharedPref.read(InitConfig.SHARED_PREFERENCE_APP_LOCALE, ""));
        assertEquals("fr", MainApp.currentLocale);
        assertFalse(installed.exists());
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeListActivity.class.getName(), restart.getComponent().getClassName());

        // A new screen built from the restart Intent is expected to show French labels for both
        // the tiles and the menu.
        HomeListActivity french_home = Robolectric.buildActivity(HomeListActivity.class, restart).setup().get();
        RecyclerView grid = (RecyclerView) french_home.findViewById(R.id.home_list_recycler_view);
        TextView over = Tiles.row(grid, 0).findViewById(R.id.list_main_text_over);
        assertEquals("Page web", over.getText().toString());
        assertEquals("Langue", ((TextView) french_home.findViewById(R.id.language_title)).getText().toString());
    }
}
