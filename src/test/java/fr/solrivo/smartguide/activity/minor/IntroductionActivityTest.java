/*
 * Checks the optional introduction screen, which is turned on by setting introductionActivity on
 * session 0 before the splash is tapped. tapSplash builds a fresh splash, taps it and returns the
 * intent it started, so each launch shows where the app goes next.
 */
package fr.solrivo.smartguide.activity.minor;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.HomeListActivity;
import fr.solrivo.smartguide.activity.SplashActivity;
import fr.solrivo.smartguide.application.MainApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroductionActivityTest {

    /**
     * Each call is a new launch: it starts a new splash and consumes its one started intent.
     */
    private static Intent tapSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_image).performClick();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsTheIntroductionWhoseSkipOpensTheHomeOnce() {
        // With the flag set, the tap leads to IntroductionActivity, which loads the bundled
        // introduction page from assets.
        MainApp.getSession(0).appStructure.introductionActivity = true;
        IntroductionActivity introduction = Robolectric.buildActivity(IntroductionActivity.class, tapSplash()).setup().get();
        assertEquals("file:///android_asset/introduction/index.html",
                shadowOf((WebView) introduction.findViewById(R.id.webview)).getLastLoadedUrl());

        // Skip must start the home list and finish the introduction, so back does not return to
        // it.
        introduction.findViewById(R.id.skip_button).performClick();
        assertEquals(HomeListActivity.class.getName(), shadowOf(introduction).getNextStartedActivity().getComponent().getClassName());
        assertTrue(introduction.isFinishing());
        // open_introduction_once: the next launch goes straight to the home grid
        assertEquals(HomeListActivity.class.getName(), tapSplash().getComponent().getClassName());
    }

    @Test
    public void withoutItsStyleTheIntroductionStillOpensAndSkipsToTheHome() {
        MainApp.getSession(0).appStructure.introductionActivity = true;
        // Removing every class style whose action is IntroductionActivity leaves the screen with
        // no matching style; it must still build, and skip must still reach the home list.
        MainApp.getSession(0).appStructure.classStyleDescriptions.removeIf(style -> style.action.equals(IntroductionActivity.class.getName()));
        IntroductionActivity introduction = Robolectric.buildActivity(IntroductionActivity.class, tapSplash()).setup().get();
        introduction.findViewById(R.id.skip_button).performClick();
        assertEquals(HomeListActivity.class.getName(), shadowOf(introduction).getNextStartedActivity().getComponent().getClassName());
    }
}
