/*
 * Robolectric test of a father POI screen: built straight from the view controller
 * StructureManager.getPOIViewController returns, it must list its three sons in order, let the
 * sound button start playback, and, when a son row is clicked, pause the audio and start
 * BackNavBarActivity with a long-text view controller for that son. The shadow media player is
 * given a fixed duration first so the screen's audio can be prepared and played.
 */
package fr.solrivo.smartguide.fragment;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.StructureManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class POIFatherSonsFragmentTest {

    @Test
    public void fatherPOIListsItsSonsAndARowPausesTheAudioAndOpensTheSon() {
        // Every media source reports a duration of 3000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackNavBarActivity.class)
                .putExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER,
                        StructureManager.getPOIViewController(RuntimeEnvironment.getApplication(), "Old market", 4, 250, 251));
        BackNavBarActivity activity = Robolectric.buildActivity(BackNavBarActivity.class, intent).setup().get();

        LinearLayout sons = (LinearLayout) activity.findViewById(R.id.container);
        // One row per son, in list order.
        assertEquals(3, sons.getChildCount());
        assertEquals("Market hall", ((TextView) sons.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
        assertEquals("Clock tower", ((TextView) sons.getChildAt(2).findViewById(R.id.row_title)).getText().toString());

        ToggleButton play = (ToggleButton) activity.findViewById(R.id.btn_sound);
        play.performClick();
        // The toggle stays checked after the click, meaning playback started.
        assertTrue(play.isChecked());

        sons.getChildAt(1).performClick();
        // Opening a son unchecks the toggle, pausing the father's audio before the next screen
        // starts.
        assertFalse(play.isChecked());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackNavBarActivity.class.getName(), next.getComponent().getClassName());
        ViewControllerDescription vc = (ViewControllerDescription) next.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        // The action names the fragment class the started screen shows.
        assertEquals(POILongTextFragment.class.getName(), vc.action);
        assertEquals(253, vc.getDescription("poi_poi_idx"));
        // Son 253 keeps the tour 250 of the screen it was opened from.
        assertEquals(250, vc.getDescription("poi_tour_idx"));
    }
}
