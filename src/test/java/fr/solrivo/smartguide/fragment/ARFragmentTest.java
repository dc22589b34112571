/*
 * Opens the scan tile from the home list and checks that the AR fragment adds its surface view and
 * loads the tracker collection, judged from the log lines it writes. It then has a target
 * recognized, with no camera, by building the SDK's internal image tracker through reflection with
 * the fragment as its listener and calling targetRecognized. The fragment must then start the POI
 * web page for that target. The screen is finally paused, stopped and destroyed so the fragment's
 * teardown runs.
 */
package fr.solrivo.smartguide.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.evvivo.EvvivoSDK;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.HomeListActivity;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.imagerecognition.rendering.external.CustomSurfaceView;

/**
 * Job 39. Runs in the default configuration, like EvvivoSDKTest, so both use the one sandbox the
 * native engine stand-in is bound to.
 */
@RunWith(RobolectricTestRunner.class)
public class ARFragmentTest {

    @Test
    public void scanTileLoadsTheTrackerAndARecognizedTargetOpensItsPOI() throws Exception {
        // The home list is built directly, without the splash, so it uses the default session; row
        // 17 is the scan tile.
        HomeListActivity home = Robolectric.buildActivity(HomeListActivity.class).setup().get();
        Tiles.row((RecyclerView) home.findViewById(R.id.home_list_recycler_view), 17).performClick();

        ActivityController<BackNavBarActivity> controller = Robolectric.buildActivity(BackNavBarActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        BackNavBarActivity screen = controller.get();
        // Idling commits the fragment into animate_layout and runs the queued loading callbacks
        // that write the log lines read below.
        ShadowLooper.idleMainLooper();
        ARFragment fragment = (ARFragment) screen.getFragmentManager().findFragmentById(R.id.animate_layout);
        assertTrue(((ViewGroup) fragment.getView().findViewById(R.id.ar_layout)).getChildAt(0) instanceof CustomSurfaceView);
        List<String> logs = new ArrayList<>();
        // Collects every message logged under the ARFragment tag; the list is also the assertion
        // message, so a failure shows what was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ARFragment")) {
            logs.add(item.msg);
        }
        assertTrue(logs.toString(), logs.contains("url loaded WTC : file:///android_asset/tracker.wtc")
            && logs.contains("Success loading collections") && logs.contains("Image tracker loaded"));

        // The engine reports a recognized target through the image tracker whose listener is the fragment.
        Field sdk = ARFragment.class.getDeclaredField("mEvvivoSDK");
        // The fragment's SDK and target collection are private fields, read here to build the
        // tracker. Its constructor takes the tracker manager, the collection, the listener and a
        // configuration, and the configuration is given as null.
        Field resource = ARFragment.class.getDeclaredField("mTargetCollectionResource");
        sdk.setAccessible(true);
        resource.setAccessible(true);
        Class<?> trackerClass = Class.forName("com.evvivo.tracker.internal.ImageTrackerInternal");
        Constructor<?> newTracker = trackerClass.getDeclaredConstructor(Class.forName("com.evvivo.tracker.internal.TrackerManagerInternal"),
            TargetCollectionResource.class, ImageTrackerListener.class, Class.forName("com.evvivo.tracker.ImageTrackerConfiguration"));
        newTracker.setAccessible(true);
        Object tracker = newTracker.newInstance(((EvvivoSDK) sdk.get(fragment)).getTrackerManager(), resource.get(fragment), fragment, null);
        // The target is made with its no-argument constructor and named "x_1" through its private
        // mName field. The started intent below shows the fragment maps it to POI 1 in tour 0.
        Object target = Class.forName("com.evvivo.tracker.internal.ImageTargetInternal").newInstance();
        Field name = target.getClass().getDeclaredField("mName");
        name.setAccessible(true);
        name.set(target, "x_1");
        Method recognized = trackerClass.getDeclaredMethod("targetRecognized", ImageTarget.class);
        recognized.setAccessible(true);
        // targetRecognized is private; calling it hands the target to the tracker's listener,
        // which is the fragment.
        recognized.invoke(tracker, target);

        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(BackNavBarActivity.class.getName(), intent.getComponent().getClassName());
        ViewControllerDescription poi = (ViewControllerDescription) intent.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        assertEquals("fr.solrivo.smartguide.fragment.POIWebViewFragment", poi.action);
        assertEquals(1, poi.getDescription("poi_poi_idx"));
        assertEquals(0, poi.getDescription("poi_tour_idx"));
        controller.pause().stop().destroy();
    }
}
