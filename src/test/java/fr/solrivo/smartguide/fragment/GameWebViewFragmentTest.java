/*
 * Robolectric tests of game web pages whose links the WebView client intercepts by scheme: a file
 * page opens a game activity, "audio:" plays a track in an audio bar, "selfie:" starts a selfie
 * screen, and "action:exit" finishes the game. tap passes a URL through the shadowed WebView
 * client as if the page followed it; follow also returns the intent this started and pauses then
 * resumes the screen. The second test checks that destroying the game activity releases its audio
 * track.
 */
package fr.solrivo.smartguide.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


import fr.solrivo.lib.audio.SMAAudioPlayer;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.HomeListActivity;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.activity.minor.GameWebViewActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.StructureManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameWebViewFragmentTest {

    @SuppressWarnings("deprecation")
    private static void tap(Activity screen, String link) {
        WebView webView = (WebView) screen.findViewById(R.id.web_view);
        // shouldOverrideUrlLoading is where the client intercepts each scheme.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
    }

    private static Intent follow(ActivityController<? extends Activity> screen, String link) {
        tap(screen.get(), link);
        // getNextStartedActivity consumes the intent, so each follow sees only what its own tap
        // started.
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        // Pausing then resuming mimics the screen going behind the started one and coming back.
        screen.pause().resume();
        return started;
    }

    @Test
    public void gameTileOpensItsPagesInAGameScreenWithAudioSelfieAndExit() {
        // Robolectric has no decoder: the player is told the sound lasts 1 s
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        HomeListActivity home = Robolectric.buildActivity(HomeListActivity.class).setup().get();
        // Row 8 of the home list is the tile that holds the game's start page.
        Tiles.row((RecyclerView) home.findViewById(R.id.home_list_recycler_view), 8).performClick();
        ActivityController<BackNavBarActivity> start = Robolectric.buildActivity(BackNavBarActivity.class, shadowOf(home).getNextStartedActivity()).setup();

        // A file URL to a game asset opens a new game activity instead of loading in place.
        Intent play = follow(start, "file:///android_asset/game/play.html");
        assertEquals(GameWebViewActivity.class.getName(), play.getComponent().getClassName());
        ActivityController<GameWebViewActivity> game = Robolectric.buildActivity(GameWebViewActivity.class, play).setup();
        assertEquals("Game", ((TextView) ((ViewGroup) game.get().findViewById(R.id.title)).getChildAt(0)).getText().toString());
        WebView page = (WebView) game.get().findViewById(R.id.web_view);
        // The game activity loads the page URL it was started with.
        assertEquals("file:///android_asset/game/play.html", shadowOf(page).getLastLoadedUrl());

        tap(game.get(), "audio:sound/tone.mp3.player");
        // An "audio:" link starts the track and shows the audio bar.
        assertEquals(View.VISIBLE, game.get().findViewById(R.id.background_audio).getVisibility());
        // The 1000 ms length given by the media info provider shows as "0:01" remaining.
        assertEquals("0:01", ((TextView) game.get().findViewById(R.id.time_remaining)).getText().toString());
        ToggleButton sound = (ToggleButton) game.get().findViewById(R.id.btn_sound);
        // The sound toggle is checked while the track plays; one click unchecks it.
        assertTrue(sound.isChecked());
        sound.performClick();
        assertFalse(sound.isChecked());

        Intent selfie = follow(game, "selfie:");
        // The selfie link starts a screen whose description names SelfieFragment.
        assertEquals("fr.solrivo.smartguide.fragment.SelfieFragment", ((ViewControllerDescription) selfie.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER)).action);

        // Back asks for confirmation instead of leaving at once.
        game.get().onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(game.get().getString(R.string.GAME_LEAVE_DIALOG), shadowOf(ask).getMessage().toString());
        // The negative button dismisses the dialog and keeps the game open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(game.get().isFinishing());
        // "action:exit" finishes the game without a dialog.
        follow(game, "action:exit");
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void leavingTheGameReleasesItsTrack() {
        // The same 1 s media info as the first test, so the track can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The game activity is started directly from a description built by StructureManager,
        // without going through home.
        Intent play = new Intent(RuntimeEnvironment.getApplication(), GameWebViewActivity.class).putExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER,
                StructureManager.getGameWebViewController(RuntimeEnvironment.getApplication(), "file:///android_asset/game/play.html", "Game", false));
        ActivityController<GameWebViewActivity> game = Robolectric.buildActivity(GameWebViewActivity.class, play).setup();
        tap(game.get(), "audio:sound/tone.mp3.player");
        // Reads the audio player field of the game fragment placed in animate_layout.
        SMAAudioPlayer track = ((GameWebViewFragment) game.get().getFragmentManager().findFragmentById(R.id.animate_layout)).audioPlayer;
        assertTrue(track.isPlaying());
        game.pause().stop().destroy();
        // A length of 0 after destroy is taken as the sign that the track was released.
        assertEquals(0, track.getMaxTimeMilli());
    }
}
