/*
 * Opens the image gallery for POI 250, passed as a RestrictedTourPOI extra, and checks its pager,
 * caption, counter title and arrows. POI 250 has four images. The title reads position/count, and
 * an arrow that has nothing further on its side is dimmed to half alpha.
 */
package fr.solrivo.smartguide.activity.minor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.solrivo.commonlib.imageview.SMAZoomableImageView;
import fr.solrivo.commonlib.pager.SMAViewPager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MediaPagerActivityTest {

    @Test
    public void galleryPagesThroughThePOIImagesWithCaptionArrowsAndCount() {
        AppContent content = MainApp.getSession(0).appContent;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPagerActivity.class)
                .putExtra(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI, new RestrictedTourPOI(content.getPOI(250), 250));
        MediaPagerActivity gallery = Robolectric.buildActivity(MediaPagerActivity.class, intent).setup().get();

        SMAViewPager pager = (SMAViewPager) gallery.findViewById(R.id.pager);
        View previous = gallery.findViewById(R.id.previousImage);
        View next = gallery.findViewById(R.id.nextImage);
        TextView title = (TextView) ((ViewGroup) gallery.findViewById(R.id.title)).getChildAt(0);
        // With four pages, the title starts at 1/4, and the previous arrow sits at 0.5 alpha
        // because there is nothing before page 0.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("1/4", title.getText().toString());
        assertEquals(0.5f, previous.getAlpha(), 0f);

        // Pager child 0 is the first page's view. It must hold a loaded image and the caption of
        // that image.
        View page = pager.getChildAt(0);
        assertNotNull(((SMAZoomableImageView) page.findViewById(R.id.media_image)).getDrawable());
        assertEquals("The town hall on the main square", ((TextView) page.findViewById(R.id.media_summary)).getText().toString());

        // Three clicks on next move from page 0 to 3, the last page. The title becomes 4/4, next
        // is dimmed, and previous returns to full alpha.
        next.performClick();
        next.performClick();
        next.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals("4/4", title.getText().toString());
        assertEquals(0.5f, next.getAlpha(), 0f);
        assertEquals(1f, previous.getAlpha(), 0f);
    }
}
