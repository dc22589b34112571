/*
 * Robolectric test that opens the video tile from the home list, lets the player prepare with a
 * faked one-second clip, and checks that the control bar under the video view reports that length
 * and changes its play/pause label when clicked.
 */
package fr.solrivo.smartguide.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.HomeListActivity;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    @Test
    public void videoTileLoadsItsAssetIntoThePlayerAndPlayPauseWorks() {
        // Robolectric has no decoder: the player is told the clip lasts 1 s
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        HomeListActivity home = Robolectric.buildActivity(HomeListActivity.class).setup().get();
        // Clicking the home list's tile at index 9 makes the home activity start another one; its
        // intent is then used to build the screen under test.
        Tiles.row((RecyclerView) home.findViewById(R.id.home_list_recycler_view), 9).performClick();
        BackNavBarActivity screen = Robolectric.buildActivity(BackNavBarActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Lets the main looper run the work posted during setup for up to one second, so the
        // player and its controls are ready before they are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Children of the control bar, the second child of the video view, are read by position: 0
        // is the play/pause label, 1 the seek bar, 2 the time text.
        ViewGroup controls = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.videoView)).getChildAt(1);
        TextView playPause = (TextView) controls.getChildAt(0);
        // The seek bar's maximum is the 1000 ms duration given by the media info provider above.
        assertEquals(1000, ((SeekBar) controls.getChildAt(1)).getMax());
        // With position 0 and duration 1000 ms, the time text shows whole seconds: 00:00 elapsed
        // out of 00:01.
        assertEquals("00:00 / 00:01", ((TextView) controls.getChildAt(2)).getText().toString());
        assertEquals("\u25B6", playPause.getText().toString());
        // One click must switch the label away from its idle text.
        playPause.performClick();
        assertEquals("\u275A\u275A", playPause.getText().toString());
    }
}
