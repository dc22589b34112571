/*
 * Robolectric test of the web screen opened from the first home tile. It first checks the asset
 * page loaded into the WebView, then hands links to the WebView's client through follow and checks
 * the intent each one starts. Asset video links become a VideoFragment screen; tel, mailto and
 * YouTube links become platform intents. Another site becomes a new web screen loading that URL
 * directly, and later asset page links keep their full URL.
 */
package fr.solrivo.smartguide.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.HomeListActivity;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    /**
     * The two-argument shouldOverrideUrlLoading overload is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private static Intent follow(ActivityController<BackNavBarActivity> screen, String link) {
        WebView webView = (WebView) screen.get().findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Its return value is ignored; only the activity it starts matters here.
        client.shouldOverrideUrlLoading(webView, link);
        // getNextStartedActivity removes the intent from the shadow's queue, so each call of
        // follow sees only the intent its own link started, or null if none was started.
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        // Pauses and resumes the screen, as when a started activity covers it and then closes, so
        // the next link reaches a resumed screen.
        screen.pause().resume();
        return started;
    }

    /**
     * Reads the screen description a started intent carries under
     * InitConfig.INTENT_EXTRA_VIEW_CONTROLLER; the cast fails if that extra holds another type.
     */
    private static ViewControllerDescription vc(Intent intent) {
        return (ViewControllerDescription) intent.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
    }

    @Test
    public void webTileShowsItsAssetPageAndRoutesItsLinks() {
        HomeListActivity home = Robolectric.buildActivity(HomeListActivity.class).setup().get();
        // Tile 0 of the home list is the web tile; its click starts the screen built on the next
        // line.
        Tiles.row((RecyclerView) home.findViewById(R.id.home_list_recycler_view), 0).performClick();
        ActivityController<BackNavBarActivity> screen = Robolectric.buildActivity(BackNavBarActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertEquals("file:///android_asset/web/index.html", shadowOf((WebView) screen.get().findViewById(R.id.web_view)).getLastLoadedUrl());

        Intent video = follow(screen, "file:///android_asset/video/demo.mp4");
        // An asset link to an mp4 file opens a screen whose action names the VideoFragment class.
        assertEquals("fr.solrivo.smartguide.fragment.VideoFragment", vc(video).action);
        assertEquals("video/demo.mp4", vc(video).getDescription("webview_url"));
        assertEquals(Intent.ACTION_DIAL, follow(screen, "tel:+33100000000").getAction());
        assertEquals(Intent.ACTION_CHOOSER, follow(screen, "mailto:contact@example.com").getAction());
        assertEquals(Intent.ACTION_VIEW, follow(screen, "https://www.youtube.com/watch?v=demo").getAction());

        // another site opens a web screen loading it as is, and the session keeps reading its assets
        Intent site = follow(screen, "https://example.com/");
        // An external site gets a description whose webiew_load_in_fragment entry is TRUE.
        assertEquals(Boolean.TRUE, vc(site).getDescription("webiew_load_in_fragment"));
        ActivityController<BackNavBarActivity> siteScreen = Robolectric.buildActivity(BackNavBarActivity.class, site).setup();
        assertEquals("https://example.com/", shadowOf((WebView) siteScreen.get().findViewById(R.id.web_view)).getLastLoadedUrl());
        // After that external screen is set up, session 0's asset manager still reports storage
        // type 1.
        assertEquals(1, MainApp.getSession(0).assetManager.getDefaultStorageType());
        Intent page = follow(screen, "file:///android_asset/web/page2.html");
        assertEquals("file:///android_asset/web/page2.html", vc(page).getDescription("webview_url"));
    }
}
