/*
 * Drives the splash screen under Robolectric's paused main looper, advancing virtual time to check
 * when and how it hands over to the start screen set in session 0. Each test builds a fresh
 * activity, and the @Before step first resets Glide's process-wide singleton so that image loads
 * from earlier tests cannot block this one. The four tests cover the timed hand-off, a tap that
 * comes before the timer, a recreate during the delay, and the double back-press exit.
 */
package fr.solrivo.smartguide.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.MainApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Runs before every test. Glide.tearDown is not public, so it is reached by reflection, and
     * because it is static, invoke takes a null receiver.
     */
    @org.junit.Before
    public void freshGlide() throws Exception {
        // Glide outlives each test's application: a splash load left unfinished by an earlier test would be joined here
        java.lang.reflect.Method tearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    @Test
    public void splashShowsItsImageThenOpensTheActionAfterFiveSeconds() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView image = (ImageView) splash.findViewById(R.id.splash_image);
        // Glide decodes off the main thread, so each round sleeps in real time and then drains the
        // main looper so the result can post back. The loop gives up after 1000 rounds of 20 ms,
        // about 20 seconds, and the assert below then fails.
        for (int i = 0; i < 1000 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());

        // Idling 4 seconds and then 1 more pins the delay from both sides: nothing has started at
        // 4 seconds, and the home list has started at 5.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aTapOpensTheActionAtOnceAndTheTimerThenDoesNothing() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The click must start the next screen at once, with no looper idle. Idling 6 seconds
        // afterwards shows the pending timer was cancelled rather than starting a second screen.
        splash.findViewById(R.id.splash_image).performClick();
        assertEquals(HomeListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aRotationDuringTheDelayOpensTheActionOnce() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // recreate destroys and rebuilds the activity, as a rotation does. Starts are read from
        // the application shadow because either instance may issue the intent.
        // getNextStartedActivity consumes what it returns, so the null that follows proves there
        // is exactly one start.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(HomeListActivity.class.getName(), shadowOf(MainApp.getInstance()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(MainApp.getInstance()).getNextStartedActivity());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first press only shows the double-tap toast. After 3 seconds that window has lapsed,
        // so the next press only warns again, while the press right after it falls within 2
        // seconds and finishes. The 6-second idle then checks that exiting also dropped the timed
        // hand-off.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        assertEquals(splash.getString(R.string.ANDROID_DOUBLE_TAP_TO_LEAVE), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
