/*
 * Robolectric tests of the agenda screen opened from home tile 7, fed by a MockWebServer whose URL
 * serveFeed writes into that tile's "list_url" description. Each test must call serveFeed before
 * opening the tile, so the screen reads the test URL when it starts its download. The tests cover
 * the date-grouped list and the copy cached in shared preferences. They check that a refused
 * connection or an HTTP 500 shows a snackbar and keeps the cached copy, that destroying the screen
 * mid-request raises no uncaught exception, and that an event's template page hands its link to a
 * web screen.
 */
package fr.solrivo.smartguide.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.HomeListActivity;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.data.xmlfeed.Entry;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    /**
     * A new server for each test, because JUnit makes a new instance per test; stop() shuts it
     * down after each one.
     */
    private final MockWebServer server = new MockWebServer();

    /**
     * The path is relative to the working directory; the same string serves as a response body and
     * as a pre-seeded cache, so a test can compare the cache with it exactly.
     */
    static String sampleFeed() throws Exception {
        return new String(Files.readAllBytes(Paths.get("samples/agenda/agenda.xml")), StandardCharsets.UTF_8);
    }

    /** Points the agenda tile (view controller 7) at the test server; without a response, a request waits for one. */
    private void serveFeed(MockResponse response) throws Exception {
        // With no response queued, the screen's request blocks on the server until the test
        // enqueues one later.
        if (response != null)
            server.enqueue(response);
        // The server is started before url() is read, so the URL written below carries the port it
        // is bound to.
        server.start();
        // This edits the session's shared structure in place, so any screen built afterwards for
        // tile 7 downloads from the test server.
        MainApp.getSession(0).appStructure.getViewControllerDescription(7).descriptions.put("list_url", server.url("/agenda.xml").toString());
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void feedIsListedByDateAndATapOpensTheEvent() throws Exception {
        serveFeed(new MockResponse().setBody(sampleFeed()));
        final Activity screen = Tiles.open(7);
        final RecyclerView list = Tiles.list(screen);
        // The download finishes off the test thread; waitFor polls until the adapter holds rows
        // before anything is asserted.
        Tiles.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Confirms the screen fetched exactly the path written into "list_url".
        assertEquals("/agenda.xml", server.takeRequest().getPath());
        assertEquals(View.VISIBLE, list.getVisibility());
        // Date header rows come before their events: two events on 19/12, then a header and one
        // event on 24/12, five rows in all.
        assertEquals(Arrays.asList("Le 19/12/2026", "Organ concert", "Lantern walk", "Le 24/12/2026", "Christmas market"), Tiles.titles(list));
        // A successful download is kept as the cached agenda copy.
        assertNotNull(screen.getSharedPreferences(InitConfig.SHARED_PREFERENCE_BUNDLE, Context.MODE_PRIVATE)
                .getString(InitConfig.SHARED_PREFERENCE_LIST_DATA_AGENDA, null));

        // Row 4 is "Christmas market", the last of the five rows above.
        Tiles.row(list, 4).performClick();
        ViewControllerDescription event = Tiles.started(screen);
        assertEquals("fr.solrivo.smartguide.fragment.AgendaPOIFragment", event.action);
        assertEquals("Christmas market", ((Entry) event.getDescription(InitConfig.INTENT_EXTRA_FEED_AGENDA_ENTRY)).title);
        // The event screen is told which HTML template to fill.
        assertEquals("agenda_template.html", event.getDescription(InitConfig.INTENT_EXTRA_TEMPLATE_HTML));
    }

    @Test
    public void onFailureTheCachedCopyStaysWithARetrySnackbar() throws Exception {
        // The cache is written with commit(), which is synchronous, so the screen finds it as soon
        // as it opens.
        RuntimeEnvironment.getApplication().getSharedPreferences(InitConfig.SHARED_PREFERENCE_BUNDLE, Context.MODE_PRIVATE).edit()
                .putString(InitConfig.SHARED_PREFERENCE_LIST_DATA_AGENDA, sampleFeed()).commit();
        // Starting the server and shutting it down again leaves a URL whose connection is refused,
        // so the download fails.
        serveFeed(new MockResponse());
        server.shutdown();
        final Activity screen = Tiles.open(7);
        Tiles.waitFor(() -> screen.findViewById(R.id.snackbar_text) != null);
        assertEquals("The download failed", ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString());
        RecyclerView list = Tiles.list(screen);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Five rows, as in the first test, show that the cached sample is parsed into the same
        // list.
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void anErrorPageIsAFailedDownloadAndTheCachedCopyStays() throws Exception {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences(InitConfig.SHARED_PREFERENCE_BUNDLE, Context.MODE_PRIVATE);
        preferences.edit().putString(InitConfig.SHARED_PREFERENCE_LIST_DATA_AGENDA, sampleFeed()).commit();
        // An HTTP 500 with a body counts as a failed download; the error body is not parsed as a
        // feed.
        serveFeed(new MockResponse().setResponseCode(500).setBody("Server error"));
        final Activity screen = Tiles.open(7);
        Tiles.waitFor(() -> screen.findViewById(R.id.snackbar_text) != null);
        assertEquals("The download failed", ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(5, Tiles.list(screen).getAdapter().getItemCount());
        // The error body must not overwrite the cached copy.
        assertEquals(sampleFeed(), preferences.getString(InitConfig.SHARED_PREFERENCE_LIST_DATA_AGENDA, null));
    }

    @Test
    public void leavingTheScreenBeforeTheAnswerComesIsNoCrash() throws Exception {
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // An exception on a background thread would not fail the test by itself, so the handler
        // records it for the final assertion.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            serveFeed(null);
            // The screen is built from home by hand rather than through Tiles.open, so the test
            // keeps its controller and can destroy it.
            HomeListActivity home = Robolectric.buildActivity(HomeListActivity.class).setup().get();
            Tiles.row((RecyclerView) home.findViewById(R.id.home_list_recycler_view), 6).performClick();
            ActivityController<BackNavBarActivity> screen = Robolectric.buildActivity(BackNavBarActivity.class, shadowOf(home).getNextStartedActivity()).setup();
            // Blocks until the request has reached the server, so the screen is destroyed while
            // its download is still waiting.
            server.takeRequest();
            screen.pause().stop().destroy();
            // The answer is queued only after destroy, so the download callback lands on a screen
            // that no longer exists.
            server.enqueue(new MockResponse().setBody(sampleFeed()));
            // Gives the late callback time to run and throw, if it is going to.
            Thread.sleep(1000);
            assertNull(crash.get());
        } finally {
            // Restores the previous handler so later tests keep normal crash reporting.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    @SuppressWarnings("deprecation")
    public void eventIsShownInTheTemplateAndItsLinkOpensAWebScreen() throws Exception {
        serveFeed(new MockResponse().setBody(sampleFeed()));
        Activity agenda = Tiles.open(7);
        final RecyclerView list = Tiles.list(agenda);
        Tiles.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Row 1 is "Organ concert", under the 19/12 header.
        Tiles.row(list, 1).performClick();
        Activity event = Tiles.follow(agenda);
        WebView webView = (WebView) event.findViewById(R.id.web_view);
        // The template is filled and loaded with loadDataWithBaseURL; the shadow keeps the data of
        // the last such load.
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>Organ concert</h1>"));
        // The feed's raw date string and the place are joined by a middle dot entity.
        assertTrue(html.contains("2026-12-19T20:00:00 &middot; Cathedral"));
        assertTrue(html.contains("<a href=\"http://localhost:8081/event.html\">"));

        // Simulates the page following its link through the WebView client, as a tap on the link
        // would.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost:8081/event.html");
        ViewControllerDescription page = Tiles.started(event);
        assertEquals("fr.solrivo.smartguide.fragment.WebViewFragment", page.action);
        assertEquals("http://localhost:8081/event.html", page.getDescription("webview_url"));
        // The web screen takes its title from the event.
        assertEquals("Organ concert", page.getDescription("title"));
    }
}
