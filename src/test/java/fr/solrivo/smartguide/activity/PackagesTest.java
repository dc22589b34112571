/*
 * Runs the package screens end to end under Robolectric against a MockWebServer that serves the
 * files in samples/packages. JSON lists are served with their localhost:8080 URLs rewritten to
 * this server's address, and any .zip path is answered with the matching sample folder zipped on
 * the fly. Before each test the server starts and session 0's two-step URL points at its package
 * list; after each test it shuts down. Because the results of a click appear later, the tests wait
 * with Tiles.waitFor for a dialog or a started activity instead of reading it at once. zipRequests
 * shows how many downloads were asked for.
 */
package fr.solrivo.smartguide.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fr.solrivo.lib_sma_packagemanager.package_manager.SMAPackageManager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.application.MainApp;
import fr.solrivo.smartguide.data.config.PackageDescriptionList;
import fr.solrivo.smartguide.data.content.PackageSelector;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.Tiles;
import fr.solrivo.smartguide.utils.SharedPref;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Package screens against the sample package server (samples/packages) served by MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {

    /**
     * A relative path, resolved against the working directory of the test run.
     */
    private static final File SAMPLES = new File("samples/packages");
    private final MockWebServer server = new MockWebServer();
    private int zipRequests;

    @Before
    public void serveSamples() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    // The request path starts with "/", which is dropped: "/demo_en_v1.zip" gives
                    // "demo_en_v1.zip", which is served from the folder
                    // samples/packages/demo_en_v1.
                    String name = request.getPath().substring(1);
                    if (name.endsWith(".zip")) {
                        // The request is counted before the folder is zipped, so it counts even
                        // when zipping fails and the catch answers 404.
                        zipRequests++;
                        return new MockResponse().setBody(new Buffer().write(zip(new File(SAMPLES, name.replace(".zip", "")))));
                    }
                    String list = new String(Files.readAllBytes(new File(SAMPLES, name).toPath()), "UTF-8");
                    return new MockResponse().setBody(list.replace("http://localhost:8080/", baseUrl()));
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        // Set once the server has started, so that baseUrl carries its real port.
        MainApp.getSession(0).appDescription.two_steps_url = baseUrl() + "packages_list_android.json";
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private String baseUrl() {
        return "http://localhost:" + server.getPort() + "/";
    }

    private static byte[] zip(File folder) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Entries are flat: each file in the folder is stored under its bare name with no
            // folder prefix, in the order listFiles gives.
            for (File file : folder.listFiles()) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
            }
        }
        return bytes.toByteArray();
    }

    private static Dialog waitForDialog(int viewId) throws Exception {
        // The view id picks out which dialog is meant, since the download prompt, the progress
        // dialog and the update prompt follow one another as the latest dialog.
        Tiles.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static Intent waitForStart() throws Exception {
        // The one-element array lets the lambda keep the Intent it found. getNextStartedActivity
        // removes the Intent it returns, so the value must be kept from the same call that saw it.
        Intent[] started = new Intent[1];
        // The application's shadow is used because the screens that start activities here are not
        // kept as variables.
        Tiles.waitFor(() -> (started[0] = shadowOf(MainApp.getInstance()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Taps the home tile at this position and returns the screen it starts. */
    private static Intent tapHomeTile(int position) {
        // Each call builds a fresh home screen for session 0.
        HomeListActivity home = Robolectric.buildActivity(HomeListActivity.class).setup().get();
        Tiles.row((RecyclerView) home.findViewById(R.id.home_list_recycler_view), position).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static Intent multiPackages(String guid) {
        Bundle bundle = new Bundle();
        // The Intent carries the profile view controller for the guid, with session index 0, which
        // is what the package screen reads.
        bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getProfileViewController(MainApp.getInstance(), guid));
        bundle.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, 0);
        return new Intent(MainApp.getInstance(), MultiPackagesActivity.class).putExtras(bundle);
    }

    @Test
    public void aTileDownloadsItsPackageWithTheDialogOpensItAsSession1ThenOpensItWithoutDownload() throws Exception {
        Intent tile = tapHomeTile(20);
        assertEquals(MultiPackagesActivity.class.getName(), tile.getComponent().getClassName());
        HomeListActivity home = Robolectric.buildActivity(HomeListActivity.class).setup().get();
        Robolectric.buildActivity(MultiPackagesActivity.class, tile).setup();

        Dialog prompt = waitForDialog(R.id.dialog_button);
        assertEquals("Download the content (0 MB)?", ((TextView) prompt.findViewById(R.id.dialog_message)).getText().toString());
        prompt.findViewById(R.id.dialog_button).performClick();
        assertNotNull(waitForDialog(R.id.download_progress));

        Intent opened = waitForStart();
        assertEquals(PagerTabActivity.class.getName(), opened.getComponent().getClassName());
        // The opened package runs as session 1, leaving session 0 for the app itself.
        assertEquals(1, opened.getIntExtra(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, 0));
        assertEquals("Old town tour", MainApp.getSession(1).appStructure.title);
        assertEquals(Collections.singletonList("demo_en_v1"), SMAPackageManager.getInstance(MainApp.getInstance()).packageList());
        // Preferences record each installed package as "guid/unique id".
        assertEquals(Collections.singleton("com.nancy.demoen/demo_en_v1"), SharedPref.read(InitConfig.SHARED_PREFERENCE_LOCAL_PACKAGES));
        PagerTabActivity pager = Robolectric.buildActivity(PagerTabActivity.class, opened).setup().get();
        assertEquals("Old town tour", ((TextView) ((ViewGroup) pager.findViewById(R.id.title)).getChildAt(0)).getText().toString());
        // the package's tab style: the selected tab's label is not white on the white bar
        TabLayout.Tab tab = ((TabLayout) pager.findViewById(R.id.tab)).getTabAt(0);
        TextView label = (TextView) ((ViewGroup) tab.getCustomView()).getChildAt(1);
        // The check reads the label colour for the selected state only; 0 is returned only when no
        // colour matches that state.
        assertEquals(Color.parseColor("#2E5C8A"), label.getTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
        // the home screen of session 0, open under the package's screen, still opens its tiles in session 0
        Tiles.row((RecyclerView) home.findViewById(R.id.home_list_recycler_view), 0).performClick();
        assertEquals(0, shadowOf(home).getNextStartedActivity().getIntExtra(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, -1));

        // run again: the installed package opens at once
        Dialog last = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(MultiPackagesActivity.class, tile).setup();
        assertEquals(PagerTabActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertEquals(last, ShadowDialog.getLatestDialog());
        assertEquals(1, zipRequests);
    }

    @Test
    public void offlineWithNothingInstalledTheNoInternetDialogShowsAndClosesTheScreen() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) MainApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MultiPackagesActivity screen = Robolectric.buildActivity(MultiPackagesActivity.class, multiPackages("com.nancy.demoen")).setup().get();

        Dialog dialog = waitForDialog(R.id.close_button);
        dialog.findViewById(R.id.close_button).performClick();
        assertTrue(screen.isFinishing());
        // Offline, not a single request reaches the server, not even for the package list.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void anEarlierVersionGetsTheUpdatePromptWhoseCancelKeepsItAndAMissingOneTheDownloadPrompt() throws Exception {
        File packages = SMAPackageManager.getInstance(MainApp.getInstance()).getPackageFolder();
        assertTrue(new File(packages, "demo_fr_v0").mkdirs());
        // Preferences are set up here because they are written before any screen exists.
        SharedPref.init(MainApp.getInstance());
        // demo_fr_v0 has a folder and a preference entry, while demo_en_v0 has only the preference
        // entry.
        SharedPref.write(InitConfig.SHARED_PREFERENCE_LOCAL_PACKAGES, new HashSet<>(Arrays.asList("com.nancy.demofr/demo_fr_v0", "com.nancy.demoen/demo_en_v0")));

        // an earlier version of com.nancy.demofr is installed: optional update, Cancel opens it
        Robolectric.buildActivity(MultiPackagesActivity.class, multiPackages("com.nancy.demofr")).setup();
        Dialog update = waitForDialog(R.id.dialog_button_left);
        assertEquals("An update is available (0 MB). Download it?", ((TextView) update.findViewById(R.id.dialog_message)).getText().toString());
        // The left button declines the update, and the package then opens from the earlier folder,
        // as the extension directory shows.
        update.findViewById(R.id.dialog_button_left).performClick();
        assertEquals(PagerTabActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertEquals(packages.getName() + "/demo_fr_v0/", MainApp.getSession(1).assetManager.getExtensionDirectory());

        // the earlier com.nancy.demoen was deleted: the download must be accepted
        Robolectric.buildActivity(MultiPackagesActivity.class, multiPackages("com.nancy.demoen")).setup();
        assertNotNull(waitForDialog(R.id.dialog_button));
    }

    @Test
    public void theSamplePackageListParsesWithItsPackagesByGuidAndLanguage() throws Exception {
        // The file is read straight from disk, so its URLs keep localhost:8080 here.
        String json = new String(Files.readAllBytes(new File(SAMPLES, "packages_list_android.json").toPath()), "UTF-8");
        PackageDescriptionList list = Utils.parseJsonString(json, PackageDescriptionList.class);
        assertEquals(4, list.packages.size());
        assertEquals("demo_fr_v1", list.getTourPackage("com.nancy.demofr").package_unique_id);
        // demo_en_v1 is the tour package for two guids, com.nancy.demoen and com.nancy.coupen.
        assertEquals("demo_en_v1", list.getTourPackage("com.nancy.coupen").package_unique_id);
        assertEquals("com.nancy.demofr", list.getLanguagePackage("fr").guid);
        assertEquals("http://localhost:8080/demo_en_v1.zip", list.getLanguagePackage("en").package_url);
    }

    @Test
    public void theTwoStepFlowDownloadsThePackageOfTheContentLanguageAndOpensItsSplash() throws Exception {
        // With this action, the splash tap starts the two-step screen, which picks the package by
        // the content language "fr".
        MainApp.getSession(0).appStructure.action = TwoStepsPackageActivity.class.getName();
        MainApp.getSession(0).appDescription.content_language = "fr";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_image).performClick();
        Intent twoSteps = shadowOf(splash).getNextStartedActivity();
        assertEquals(TwoStepsPackageActivity.class.getName(), twoSteps.getComponent().getClassName());
        Robolectric.buildActivity(TwoStepsPackageActivity.class, twoSteps).setup();

        waitForDialog(R.id.dialog_button).findViewById(R.id.dialog_button).performClick();
        Intent packageSplash = waitForStart();
        assertEquals(SplashActivity.class.getName(), packageSplash.getComponent().getClassName());
        assertEquals(1, packageSplash.getIntExtra(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, 0));
        assertEquals("Visite de la vieille ville", MainApp.getSession(1).appStructure.title);
        // The chosen language is also stored under the preference key "language".
        assertEquals("fr", SharedPref.read("language", ""));

        SplashActivity opened = Robolectric.buildActivity(SplashActivity.class, packageSplash).setup().get();
        ImageView image = (ImageView) opened.findViewById(R.id.splash_image);
        // The package's splash image is loaded after setup returns, so the test waits for a
        // drawable before tapping it.
        Tiles.waitFor(() -> image.getDrawable() != null);
        opened.findViewById(R.id.splash_image).performClick();
        assertEquals(PagerTabActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTwoStepFlowOpensTheInstalledPackageWhenTheListHasNoneForTheLanguageOrIsAnError() throws Exception {
        File packages = SMAPackageManager.getInstance(MainApp.getInstance()).getPackageFolder();
        // Only a local folder is made for "de"; nothing is recorded in the preferences.
        assertTrue(new File(packages, "demo_de_v1").mkdirs());
        MainApp.getSession(0).appDescription.content_language = "de";
        Intent twoSteps = new Intent(MainApp.getInstance(), TwoStepsPackageActivity.class).putExtra(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, 0);
        Robolectric.buildActivity(TwoStepsPackageActivity.class, twoSteps).setup();
        assertEquals(SplashActivity.class.getName(), waitForStart().getComponent().getClassName());
        // The screen falls back to the local demo_de_v1, which is opened as session 1.
        assertEquals(packages.getName() + "/demo_de_v1/", MainApp.getSession(1).assetManager.getExtensionDirectory());

        // The server answers this file with a 404, and the same Intent must still reach the
        // splash.
        MainApp.getSession(0).appDescription.two_steps_url = baseUrl() + "missing.json";
        Robolectric.buildActivity(TwoStepsPackageActivity.class, twoSteps).setup();
        assertEquals(SplashActivity.class.getName(), waitForStart().getComponent().getClassName());
    }

    @Test
    public void theProfileChoicesOpenTheMatchingPackageAndAnEmptyChoiceSaysSo() throws Exception {
        // Tile 18 opens the profile screen inside BackNavBarActivity.
        Intent tile = tapHomeTile(18);
        assertEquals(BackNavBarActivity.class.getName(), tile.getComponent().getClassName());
        BackNavBarActivity screen = Robolectric.buildActivity(BackNavBarActivity.class, tile).setup().get();

        screen.findViewById(R.id.validate_button).performClick();
        assertEquals("Choose a visit type and a duration", ShadowToast.getTextOfLatestToast());
        // Without a choice, only the toast appears and no screen is started.
        assertNull(shadowOf(MainApp.getInstance()).getNextStartedActivity());

        Tiles.waitFor(() -> !PackageSelector.getInstance().getPackageUrl("co", "up").isEmpty());
        assertEquals(baseUrl() + "demo_en_v1.zip", PackageSelector.getInstance().getPackageUrl("co", "up"));
        screen.findViewById(R.id.button_masterpiece).performClick();
        screen.findViewById(R.id.button_few).performClick();
        screen.findViewById(R.id.validate_button).performClick();
        Intent opened = shadowOf(MainApp.getInstance()).getNextStartedActivity();
        assertEquals(MultiPackagesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.nancy.coupen", ((ViewControllerDescription) opened.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER)).getDescription("packageID"));
    }
}
