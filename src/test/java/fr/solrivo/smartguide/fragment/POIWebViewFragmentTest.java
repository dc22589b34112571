package fr.solrivo.smartguide.fragment;

import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import fr.solrivo.lib.webview.SMAWebView;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.activity.minor.LongTextActivity;
import fr.solrivo.smartguide.activity.minor.MediaPagerActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.StructureManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class POIWebViewFragmentTest {

    private ActivityController<BackNavBarActivity> controller;

    /** Follows a link of the page the way the web view does, and returns the screen it opens. */
    private Intent tap(String url) {
        SMAWebView web = (SMAWebView) controller.get().findViewById(R.id.poi_web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // True means the screen handled the link itself instead of letting the web view load it.
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        // After each link the screen is paused and resumed before the next one is followed.
        controller.pause().resume();
        return opened;
    }

    /**
     * Fails if the intent targets another activity; a null component throws before the extra is
     * read.
     */
    private ViewControllerDescription screen(Intent intent) {
        assertEquals(BackNavBarActivity.class.getName(), intent.getComponent().getClassName());
        return (ViewControllerDescription) intent.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
    }

    @Test
    public void poiPageIsFilledFromItsTemplateAndItsLinksOpenTheirScreens() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackNavBarActivity.class)
                .putExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER,
                        StructureManager.getPOIViewController(RuntimeEnvironment.getApplication(), "Town hall", 3, 250, 250));
        controller = Robolectric.buildActivity(BackNavBarActivity.class, intent).setup();

        ShadowWebView.LoadDataWithBaseURL page = shadowOf((SMAWebView) controller.get().findViewById(R.id.poi_web_view)).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("<h1>Town hall</h1>"));
        assertTrue(page.data.contains("src=\"poi/poi_250_XL.jpg\""));
        // The inline display:inherit style on the map link leaves it shown.
        assertTrue(page.data.contains("style=\"display:inherit;\" href=\"player://launch_map\""));
        // matches needs the whole string, so .* is wrapped around the placeholder and (?s) lets .
        // cross line breaks; a leftover such as %abc_1% would fail it.
        assertFalse(page.data.matches("(?s).*%[a-z0-9_]+%.*"));

        Intent gallery = tap("player://launch_slideshow");
        assertEquals(MediaPagerActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives POI 250 as a RestrictedTourPOI extra, not as a view controller.
        assertEquals(250, ((RestrictedTourPOI) gallery.getSerializableExtra(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI)).idx);

        ViewControllerDescription map = screen(tap("player://launch_map"));
        assertEquals(StructureManager.ACTION_MAP, map.action);
        assertEquals(250, map.getDescription("map_tour"));
        // The map screen gets both its tour and the POI to show, each 250.
        assertEquals(250, map.getDescription("poi_poi_idx"));

        Intent transcript = tap("player://launch_transcript");
        assertEquals(LongTextActivity.class.getName(), transcript.getComponent().getClassName());
        // The transcript goes to its own activity as template HTML in an extra.
        assertTrue(transcript.getStringExtra(InitConfig.INTENT_EXTRA_TEMPLATE_HTML).startsWith("<p>The town hall was built"));

        ViewControllerDescription video = screen(tap("player://launch_video"));
        assertEquals(StructureManager.ACTION_VIDEO, video.action);
        // The video screen gets the POI's video file path as its web view URL.
        assertEquals("poi/poi_250_video.mp4", video.getDescription("webview_url"));

        ViewControllerDescription more = screen(tap("player://launch_more"));
        assertEquals(POIFatherSonsFragment.class.getName(), more.action);
        // The "more" link opens the father-sons screen for POI 251.
        assertEquals(251, more.getDescription("poi_poi_idx"));

        ViewControllerDescription related = screen(tap("poi://252"));
        assertEquals(POIShortTextFragment.class.getName(), related.action);
        assertEquals(252, related.getDescription("poi_poi_idx"));
        // A related POI link opens its short text and keeps the tour 250 of the page it came from.
        assertEquals(250, related.getDescription("poi_tour_idx"));
    }

    @Test
    public void aPOIWithoutSubtitleOrShortTextStillShowsItsPage() {
        // The session's POI is edited before the screen is built, so the page is generated from
        // the null fields.
        POI townHall = MainApp.getSession(0).appContent.getPOI(250);
        townHall.subtitle = null;
        townHall.short_text = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackNavBarActivity.class)
                .putExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER,
                        StructureManager.getPOIViewController(RuntimeEnvironment.getApplication(), "Town hall", 3, 250, 250));
        controller = Robolectric.buildActivity(BackNavBarActivity.class, intent).setup();
        String page = shadowOf((SMAWebView) controller.get().findViewById(R.id.poi_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<h1>Town hall</h1>"));
        // Null subtitle and short text must still replace their placeholders instead of leaving
        // them in the page.
        assertFalse(page.matches("(?s).*%[a-z0-9_]+%.*"));
    }
}
