/*
 * Robolectric test of the carousel tile (Tiles.open(20), home position 19): the summary starts on
 * the centred image's text, the cover flow holds four images, and scrolling the last image to the
 * middle, then letting the looper run, must switch the summary to that image.
 */
package fr.solrivo.smartguide.fragment;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class POICarouselFragmentTest {

    @Test
    public void carouselTileShowsThePOIImagesFromTheMainPhotoAndTheCentredImageSummary() {
        BackNavBarActivity activity = Tiles.open(20);
        FeatureCoverFlow coverflow = (FeatureCoverFlow) activity.findViewById(R.id.coverflow);
        TextView text = (TextView) activity.findViewById(R.id.poi_short_text);
        assertEquals("The town hall closes the north side of the square.", text.getText().toString());
        // The cover flow's first child holds the image views.
        assertEquals(4, ((ViewGroup) coverflow.getChildAt(0)).getChildCount());

        // scrolled to the last image, the carousel settles on it and shows its summary
        View last = ((ViewGroup) coverflow.getChildAt(0)).getChildAt(3);
        // Scroll offset is the last child's centre minus half the carousel width: left 600, width
        // 200 and carousel width 400 give 600 + 100 − 200 = 500.
        coverflow.scrollTo(last.getLeft() + last.getWidth() / 2 - coverflow.getWidth() / 2, 0);
        // One second of main-looper time lets the carousel settle on the image and update the
        // summary.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("The council chamber", text.getText().toString());
    }
}
