package com.evvivo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.evvivo.camera.CameraManager;
import com.evvivo.camera.CameraManagerListener;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.permission.PermissionManager;
import com.evvivo.common.rendering.InternalRendering;
import com.evvivo.common.rendering.RenderExtension;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.tracker.CloudRecognitionServiceInitializationCallback;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.InitializationPose;
import com.evvivo.tracker.InstantTarget;
import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.InstantTrackerListener;
import com.evvivo.tracker.InstantTrackingState;
import com.evvivo.tracker.ObjectTarget;
import com.evvivo.tracker.ObjectTracker;
import com.evvivo.tracker.ObjectTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;
import com.evvivo.tracker.TrackerManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The AR library's public calls (jobs 40 to 43), run through to the native engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EvvivoSDKTest {

    private Activity activity;
    private Application app;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = activity.getApplication();
    }

    private EvvivoSDK create(EvvivoSDK sdk) {
        NativeStartupConfiguration configuration = new NativeStartupConfiguration();
        configuration.setLicenseKey("YOUR_EVVIVO_LICENSE_KEY");
        configuration.setCameraPosition(CameraSettings.CameraPosition.BACK);
        configuration.setCameraResolution(CameraSettings.CameraResolution.AUTO);
        sdk.onCreate(app, activity, configuration);
        return sdk;
    }

    private EvvivoSDK internal() {
        return create(new EvvivoSDK((InternalRendering) () -> null));
    }

    // job 40
    @Test
    public void lifecycleWithExternalAndInternalRendering() throws Exception {
        final RenderExtension[] extension = new RenderExtension[1];
        EvvivoSDK external = create(new EvvivoSDK((ExternalRendering) created -> extension[0] = created));
        assertNotNull(extension[0]);
        assertNull(external.setupEvvivoGLSurfaceView());
        external.onResume();
        external.onPause();
        File tmpCache = new File(app.getCacheDir(), "sdk-tmp-cache");
        assertEquals(1, tmpCache.list().length);
        external.clearCache();
        assertEquals(0, tmpCache.list().length);
        assertEquals(EvvivoSDK.getSDKVersion(), external.getVersion());
        external.onDestroy();

        EvvivoSDK internal = internal();
        assertNotNull(internal.setupEvvivoGLSurfaceView());
        internal.onResume();
        internal.onPause();
        internal.clearCache();
        internal.onDestroy();

        JSONObject info = new JSONObject(EvvivoSDK.getSDKBuildInformation().toJSONString());
        assertEquals(EvvivoSDK.getSDKVersion(), info.getString("sdkVersion"));
        assertEquals(EvvivoSDK.getSDKBuildInformation().getBuildNumber(), info.getString("buildNumber"));
    }

    // job 41
    @Test
    public void trackersOnLoadedAndMissingCollections() throws Exception {
        TrackerManager trackers = create(new EvvivoSDK((ExternalRendering) created -> { })).getTrackerManager();
        File wtc = new File(app.getFilesDir(), "tracker.wtc");
        try (FileOutputStream out = new FileOutputStream(wtc)) {
            out.write(new byte[]{1, 2, 3});
        }
        TargetCollectionResource loaded = trackers.createTargetCollectionResource(wtc.getAbsolutePath(), loading("loaded"));
        TargetCollectionResource missing = trackers.createTargetCollectionResource("file:///android_asset/missing/tracker.wtc", loading("missing"));
        ShadowLooper.idleMainLooper();
        assertEquals("loaded finished", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("missing error 1160 ") && events.get(1).contains("missing/tracker.wtc"));
        assertFalse(loaded.isLoading());

        ImageTracker image = trackers.createImageTracker(loaded, new RecordingImageListener(), null);
        ImageTracker notLoaded = trackers.createImageTracker(missing, new RecordingImageListener(), null);
        ObjectTracker object = trackers.createObjectTracker(loaded, new RecordingObjectListener(), null);
        InstantTracker instant = trackers.createInstantTracker(new RecordingInstantListener(), null);
        instant.setState(InstantTrackingState.Tracking);
        trackers.createCloudRecognitionService("token", "collection", new CloudRecognitionServiceInitializationCallback() {
            @Override
            public void onInitialized() {
                events.add("cloud initialized");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                events.add("cloud error " + errorCode);
            }
        });
        assertEquals(Arrays.asList("image loaded", "image error 1161", "object loaded", "instant Tracking", "cloud error 1190"),
            events.subList(2, events.size()));

        trackers.destroyImageTracker(image);
        trackers.destroyImageTracker(notLoaded);
        trackers.destroyObjectTracker(object);
        trackers.destroyInstantTracker(instant);
        trackers.destroyTargetCollectionResource(loaded);
        trackers.destroyTargetCollectionResource(missing);
    }

    // job 42
    @Test
    public void cameraManagerControlsTheOpenCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("flash-mode", "off");
        parameters.set("flash-mode-values", "off,torch");
        parameters.set("zoom-supported", "true");
        parameters.set("zoom-ratios", "100,200,300");
        parameters.set("zoom", "0");
        parameters.set("max-zoom", "2");
        parameters.set("focus-mode", "auto");
        parameters.set("focus-mode-values", "auto,continuous-video,fixed");
        parameters.set("horizontal-view-angle", "60");
        parameters.set("vertical-view-angle", "45");
        camera.setParameters(parameters);
        camera.release();

        EvvivoSDK sdk = internal();
        CameraManager cameraManager = sdk.getCameraManager();
        cameraManager.setListener(new CameraManagerListener() {
            @Override
            public void onCameraReleased() {
                events.add("released");
            }

            @Override
            public void onCameraOpen() {
                events.add("open");
            }

            @Override
            public void onCameraOpenFailure() {
                events.add("failure");
            }
        });
        sdk.onResume();
        assertEquals(Collections.singletonList("open"), events);
        assertEquals(CameraSettings.CameraPosition.BACK, cameraManager.getCameraPosition());

        cameraManager.enableCameraFlashLight();
        assertTrue(cameraManager.isCameraFlashLightEnabled());
        cameraManager.disableCameraFlashLight();
        assertFalse(cameraManager.isCameraFlashLightEnabled());
        assertEquals(3.0f, cameraManager.getMaxZoomLevel(), 0f);
        cameraManager.setZoomLevel(2.0f);
        assertEquals(2.0f, cameraManager.getCurrentZoomLevel(), 0f);
        cameraManager.setFocusMode(CameraSettings.CameraFocusMode.OFF);
        assertEquals(CameraSettings.CameraFocusMode.OFF, cameraManager.getFocusMode());
        assertFalse(cameraManager.isManualFocusAvailable());
        cameraManager.setManualFocusDistance(0.5f);
        assertEquals(0f, cameraManager.getManualFocusDistance(), 0f);
        cameraManager.setTextureId(3);

        sdk.onPause();
        assertEquals(Arrays.asList("open", "released"), events);
        assertFalse(cameraManager.isCameraFlashLightEnabled());
        sdk.onDestroy();
        ShadowCamera.clearCameraInfo();
    }

    // job 43
    @Test
    public void permissionAndPluginManagers() {
        PermissionManager permissions = EvvivoSDK.getPermissionManager();
        PermissionManager.PermissionManagerCallback callback = new PermissionManager.PermissionManagerCallback() {
            @Override
            public void permissionsGranted(int requestCode) {
                events.add("granted " + requestCode);
            }

            @Override
            public void permissionsDenied(String[] deniedPermissions) {
                events.add("denied " + String.join(",", deniedPermissions));
            }

            @Override
            public void showPermissionRationale(int requestCode, String[] rationalePermissions) {
                events.add("rationale " + requestCode);
            }
        };
        String[] camera = {Manifest.permission.CAMERA};
        permissions.checkPermissions(activity, camera, 7, callback);
        assertArrayEquals(camera, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        permissions.onRequestPermissionsResult(7, camera, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        permissions.checkPermissions(activity, camera, 8, callback);
        assertEquals(Arrays.asList("denied " + Manifest.permission.CAMERA, "granted 8"), events);

        EvvivoSDK sdk = new EvvivoSDK((ExternalRendering) created -> { });
        assertNotNull(sdk.getPluginManager());
        create(sdk);
        assertNotNull(sdk.getPluginManager());
        sdk.onDestroy();
    }

    private TargetCollectionResourceLoadingCallback loading(final String name) {
        return new TargetCollectionResourceLoadingCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                events.add(name + " error " + errorCode + " " + errorMessage);
            }

            @Override
            public void onFinish() {
                events.add(name + " finished");
            }
        };
    }

    private class RecordingImageListener implements ImageTrackerListener {
        @Override
        public void onTargetsLoaded(ImageTracker tracker) {
            events.add("image loaded");
        }

        @Override
        public void onErrorLoadingTargets(ImageTracker tracker, int errorCode, String errorMessage) {
            events.add("image error " + errorCode);
        }

        @Override
        public void onImageRecognized(ImageTracker tracker, ImageTarget target) {
            events.add("recognized " + target.getName());
        }

        @Override
        public void onImageTracked(ImageTracker tracker, ImageTarget target) {
        }

        @Override
        public void onImageLost(ImageTracker tracker, ImageTarget target) {
        }

        @Override
        public void onExtendedTrackingQualityChanged(ImageTracker tracker, ImageTarget target, int previousQuality, int newQuality) {
        }
    }

    private class RecordingObjectListener implements ObjectTrackerListener {
        @Override
        public void onTargetsLoaded(ObjectTracker tracker) {
            events.add("object loaded");
        }

        @Override
        public void onErrorLoadingTargets(ObjectTracker tracker, int errorCode, String errorMessage) {
            events.add("object error " + errorCode);
        }

        @Override
        public void onObjectRecognized(ObjectTracker tracker, ObjectTarget target) {
        }

        @Override
        public void onObjectTracked(ObjectTracker tracker, ObjectTarget target) {
        }

        @Override
        public void onObjectLost(ObjectTracker tracker, ObjectTarget target) {
        }
    }

    private class RecordingInstantListener implements InstantTrackerListener {
        @Override
        public void onTrackingStarted(InstantTracker tracker) {
        }

        @Override
        public void onTrackingStopped(InstantTracker tracker) {
        }

        @Override
        public void onTracked(InstantTracker tracker, InstantTarget target) {
        }

        @Override
        public void onInitializationPoseChanged(InstantTracker tracker, InitializationPose pose) {
        }

        @Override
        public void onStateChanged(InstantTracker tracker, InstantTrackingState newState) {
            events.add("instant " + newState);
        }
    }
}
