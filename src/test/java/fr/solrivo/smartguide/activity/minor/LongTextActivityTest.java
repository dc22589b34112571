/*
 * Starts the transcript screen with a POI's long text, title and session index as extras, then
 * checks what is shown and where each kind of link leads. The follow helper passes a URL to the
 * web view's client, takes the intent it started, and pauses and resumes the screen before the
 * next link.
 */
package fr.solrivo.smartguide.activity.minor;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LongTextActivityTest {

    /**
     * Suppressed because the String overload of shouldOverrideUrlLoading is deprecated.
     * getNextStartedActivity removes the intent it returns, so each call sees only its own link's
     * start.
     */
    @SuppressWarnings("deprecation")
    private static Intent follow(ActivityController<LongTextActivity> screen, String link) {
        WebView webView = (WebView) screen.get().findViewById(R.id.long_text_web_view);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        // Cycles the screen as happens on returning from the started screen, so the next link is
        // followed from a resumed activity.
        screen.pause().resume();
        return started;
    }

    private static ViewControllerDescription vc(Intent intent) {
        return (ViewControllerDescription) intent.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
    }

    @Test
    public void transcriptShowsThePoiTextAndRoutesItsLinks() {
        // as the POI page's player://launch_transcript link starts it
        POI poi = MainApp.getSession(0).appContent.getPOI(1);
        // The intent is built by hand with the same extras a POI page's transcript link supplies;
        // session index 0 picks the session whose content holds POI 1.
        Intent intent = new Intent(MainApp.getInstance(), LongTextActivity.class);
        intent.putExtra(InitConfig.INTENT_EXTRA_TEMPLATE_HTML, poi.long_text);
        intent.putExtra(InitConfig.INTENT_EXTRA_TITLE, poi.title);
        intent.putExtra(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, 0);
        ActivityController<LongTextActivity> screen = Robolectric.buildActivity(LongTextActivity.class, intent).setup();
        WebView webView = (WebView) screen.get().findViewById(R.id.long_text_web_view);
        // The loaded HTML must embed the long text, and the title view's first child must show the
        // POI title.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(poi.long_text));
        assertEquals(poi.title, ((TextView) ((SwitchTitleView) screen.get().findViewById(R.id.title)).getChildAt(0)).getText().toString());

        Intent related = follow(screen, "poi://2");
        assertEquals("fr.solrivo.smartguide.fragment.POIWebViewFragment", vc(related).action);
        assertEquals(2, vc(related).getDescription("poi_poi_idx"));
        assertEquals("fr.solrivo.smartguide.fragment.LexiqueFragment", vc(follow(screen, "lookup://arcade")).action);
        assertEquals("http://localhost/", vc(follow(screen, "http://localhost/")).getDescription("webview_url"));
        assertEquals(Intent.ACTION_DIAL, follow(screen, "tel:+33100000000").getAction());
    }
}
