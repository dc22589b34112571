/*
 * Robolectric tests of the keypad screen on tile 8, where the typed digits are matched against POI
 * cartel numbers. The feedback text shows a prompt, the matching POI title or "No match", and OK
 * is enabled only on a match and starts that POI's screen. The tests also cover a cartel number
 * containing a letter, a tour without a POI list, and a keypad fragment created with no arguments.
 */
package fr.solrivo.smartguide.fragment;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KeypadPOIFragmentTest {

    private static String feedback(Activity screen) {
        return ((TextView) screen.findViewById(R.id.pad_feedback)).getText().toString();
    }

    @Test
    public void typingACartelNumberShowsThePOIAndOkOpensIt() {
        Activity screen = Tiles.open(8);
        assertEquals("Type a number", feedback(screen));
        // A single 5 matches the POI whose list title is "05. Roman mosaic".
        screen.findViewById(R.id.pad_5).performClick();
        assertEquals("Roman mosaic", feedback(screen));
        assertTrue(screen.findViewById(R.id.pad_ok).isEnabled());
        screen.findViewById(R.id.pad_ok).performClick();
        ViewControllerDescription poi = Tiles.started(screen);
        // The started POI screen is told POI 200 of tour 200.
        assertEquals(200, poi.getDescription("poi_tour_idx"));
        assertEquals(200, poi.getDescription("poi_poi_idx"));
    }

    @Test
    public void anUnknownNumberSaysNoMatchAndDeleteClearsIt() {
        Activity screen = Tiles.open(8);
        screen.findViewById(R.id.pad_9).performClick();
        screen.findViewById(R.id.pad_9).performClick();
        // Both digits stay in the input even though nothing matches.
        assertEquals("99", ((TextView) screen.findViewById(R.id.pad_input)).getText().toString());
        assertEquals("No match", feedback(screen));
        assertFalse(screen.findViewById(R.id.pad_ok).isEnabled());
        screen.findViewById(R.id.pad_delete).performClick();
        // Two deletes empty the input, which brings the prompt back.
        screen.findViewById(R.id.pad_delete).performClick();
        assertEquals("Type a number", feedback(screen));
    }

    @Test
    public void aCartelWithALetterOrATourWithoutPOIListIsNoMatch() {
        AppContent content = MainApp.getSession(0).appContent;
        // POI 1 gets cartel "1a", so typing 1 finds nothing.
        content.getPOI(1).cartel_number = "1a";
        // Cathedral, cartel 3, is POI 3 of tour 1; with tour 1's POI list gone, typing 3 finds no
        // match.
        content.getTour(1).pois_idx = null;
        Activity screen = Tiles.open(8);
        screen.findViewById(R.id.pad_1).performClick();
        assertEquals("No match", feedback(screen));
        screen.findViewById(R.id.pad_delete).performClick();
        screen.findViewById(R.id.pad_3).performClick();
        assertEquals("No match", feedback(screen));
    }

    @Test
    public void aKeypadWithoutArgumentsStillShowsItsPad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow adds the fragment synchronously, so its pad views exist for the clicks that
        // follow.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, KeypadPOIFragment.newInstance()).commitNow();
        activity.findViewById(R.id.pad_5).performClick();
        assertEquals("5", ((TextView) activity.findViewById(R.id.pad_input)).getText().toString());
    }
}
