/*
 * Robolectric tests of the list screens on tiles 2 to 6: a tour list with headers, a searchable
 * POI list, a grid of related POIs, favourites, and a glossary. Each test checks the rows shown,
 * through Tiles.titles, and most check that a tap starts a POI screen. assertPOI checks that such
 * a screen's description names POIWebViewFragment with the expected tour and POI indices;
 * assertOpensPOI applies it to the screen the list started.
 */
package fr.solrivo.smartguide.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    private static void assertOpensPOI(BackNavBarActivity screen, int tourIdx, int poiIdx) {
        // Reads the description of the screen this list started.
        assertPOI(Tiles.started(screen), tourIdx, poiIdx);
    }

    private static void assertPOI(ViewControllerDescription poi, int tourIdx, int poiIdx) {
        assertEquals("fr.solrivo.smartguide.fragment.POIWebViewFragment", poi.action);
        assertEquals(tourIdx, poi.getDescription("poi_tour_idx"));
        assertEquals(poiIdx, poi.getDescription("poi_poi_idx"));
    }

    @Test
    public void tourListShowsHeadersThenPOIsAndATapOpensThePOI() {
        BackNavBarActivity screen = Tiles.open(2);
        RecyclerView list = Tiles.list(screen);
        // Tour titles are header rows; each POI row begins with its cartel number.
        assertEquals(Arrays.asList("Old town", "1. Main square", "2. Old gate", "Cathedral quarter", "3. Cathedral",
                "Museum", "05. Roman mosaic", "12. Bronze horse", "21. Stained glass", "Town hall and market",
                "25. Town hall", "26. Old market", "27. Market hall", "28. Fountain", "29. Clock tower"), Tiles.titles(list));
        // Row 4 is "3. Cathedral".
        View row = Tiles.row(list, 4);
        assertEquals("Gothic", ((TextView) row.findViewById(R.id.row_subtitle)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_image).getVisibility());
        row.performClick();
        BackNavBarActivity poi = Tiles.follow(screen);
        // Cathedral opens as POI 3 of tour 1.
        assertPOI((ViewControllerDescription) poi.getIntent().getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER), 1, 3);
        WebView page = (WebView) poi.findViewById(R.id.poi_web_view);
        // The POI page is loaded with loadDataWithBaseURL and holds the POI's heading.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Cathedral</h1>"));
    }

    @Test
    public void searchListIsFilteredOnEachKeystroke() {
        BackNavBarActivity screen = Tiles.open(3);
        RecyclerView list = Tiles.list(screen);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Nine rows: three tour headers and six POIs, from "Old town" to "21. Stained glass".
        assertEquals(9, list.getAdapter().getItemCount());
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("GATE", false);
        // The match ignores case, and the tour headers stay even when none of their POIs match.
        assertEquals(Arrays.asList("Old town", "2. Old gate", "Cathedral quarter", "Museum"), Tiles.titles(list));
        Tiles.row(list, 1).performClick();
        // Row 1, "2. Old gate", is POI 2 of tour 0.
        assertOpensPOI(screen, 0, 2);
    }

    @Test
    public void searchListBearsATourWithoutPOIListAndAPOIWithoutCartel() {
        // With tour 1's POI list gone, Cathedral drops out of the list.
        MainApp.getSession(0).appContent.getTour(1).pois_idx = null;
        // A POI without a cartel number is listed by its bare title, "Main square".
        MainApp.getSession(0).appContent.getPOI(1).cartel_number = null;
        BackNavBarActivity screen = Tiles.open(3);
        assertEquals(Arrays.asList("Old town", "Main square", "2. Old gate", "Cathedral quarter", "Museum",
                "05. Roman mosaic", "12. Bronze horse", "21. Stained glass"), Tiles.titles(Tiles.list(screen)));
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("12", false);
        // "12" matches the cartel number of "12. Bronze horse".
        assertEquals(Arrays.asList("Old town", "Cathedral quarter", "Museum", "12. Bronze horse"), Tiles.titles(Tiles.list(screen)));
    }

    @Test
    public void searchMatchesTitlesOrCartelNumbersAndGlossaryRefs() {
        BackNavBarActivity pois = Tiles.open(3);
        ((SearchView) pois.findViewById(R.id.searchView)).setQuery("12", false);
        assertEquals(Arrays.asList("Old town", "Cathedral quarter", "Museum", "12. Bronze horse"),
                Tiles.titles(Tiles.list(pois)));

        BackNavBarActivity glossary = Tiles.open(6);
        SearchView search = (SearchView) glossary.findViewById(R.id.searchView);
        RecyclerView list = Tiles.list(glossary);
        // No glossary title contains "4", so "Nave" is found through its reference.
        search.setQuery("4", false);
        assertEquals(Arrays.asList("Nave"), Tiles.titles(list));
        search.setQuery("unknown", false);
        // When nothing matches, the list is hidden and the empty state is shown.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, glossary.findViewById(R.id.list_empty_state).getVisibility());
    }

    @Test
    public void relatedPOIsShowAsAGridAndOpenInTheirTour() {
        BackNavBarActivity screen = Tiles.open(4);
        RecyclerView list = Tiles.list(screen);
        // Related POIs are laid out in two columns, three cells in all.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(3, list.getAdapter().getItemCount());
        Tiles.row(list, 1).performClick();
        // Cell 1 opens POI 201 in tour 200.
        assertOpensPOI(screen, 200, 201);
    }

    @Test
    public void pressingAGridCellWithoutImageOpensItsPOI() {
        // An empty media list gives POI 201 no image.
        MainApp.getSession(0).appContent.getPOI(201).medias_roles = new ArrayList<>();
        BackNavBarActivity screen = Tiles.open(4);
        View cell = Tiles.row(Tiles.list(screen), 1);
        // The down and up touches reach the cell without an image before the click.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        cell.performClick();
        assertOpensPOI(screen, 200, 201);
    }

    @Test
    public void favouritesListTheStoredPOIs() {
        SharedPref.init(RuntimeEnvironment.getApplication());
        // The favourites key holds POI indices separated by slashes, here 3 and 200.
        SharedPref.write("favorites/", "3/200");
        BackNavBarActivity screen = Tiles.open(5);
        RecyclerView list = Tiles.list(screen);
        // Favourites keep the stored order: 3 then 200.
        assertEquals(Arrays.asList("3. Cathedral", "05. Roman mosaic"), Tiles.titles(list));
        Tiles.row(list, 1).performClick();
        // Row 1, POI 200, opens with tour 0.
        assertOpensPOI(screen, 0, 200);
    }

    @Test
    public void glossaryListsTheEntriesAndFiltersByTitle() {
        BackNavBarActivity screen = Tiles.open(6);
        RecyclerView list = Tiles.list(screen);
        // Glossary entries are listed in alphabetical order.
        assertEquals(Arrays.asList("Apse", "Fresco", "Gargoyle", "Nave", "Rose window"), Tiles.titles(list));
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("NAVE", false);
        View row = Tiles.row(list, 0);
        assertEquals("Nave", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.row_subtitle)).getText().toString().startsWith("The central part"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_image).getVisibility());
        // Filtering by "NAVE" leaves exactly one row.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
