/*
 * Robolectric tests that drive the SDK's public calls: its lifecycle with both rendering modes,
 * tracker and target collection callbacks, the camera manager on the legacy and Camera2 paths,
 * permission requests, device motion service listeners, continuous cloud recognition, image target
 * distance and plugin hooks. Listener interfaces are built by recorder as proxies that append one
 * line per call to the shared events list, and the tests assert on that list's exact order. Each
 * camera test registers a shadow camera before the SDK is created and resumed, because the SDK
 * opens the camera during onResume. Camera2, the sensor thread and cloud recognition report from
 * other threads, so those tests poll the list with short sleeps before asserting.
 */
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
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;
import android.util.SizeF;

import com.evvivo.camera.CameraManager;
import com.evvivo.camera.CameraManagerListener;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.internal.CameraController2;
import com.evvivo.common.camera.internal.CameraUtils;
import com.evvivo.common.permission.PermissionManager;
import com.evvivo.common.plugins.Plugin;
import com.evvivo.common.rendering.InternalRendering;
import com.evvivo.common.rendering.RenderExtension;
import com.evvivo.common.services.internal.ServiceManagerInternal;
import com.evvivo.common.services.sensors.internal.DeviceMotionListener;
import com.evvivo.common.services.sensors.internal.DeviceMotionService;
import com.evvivo.common.tracking.Frame;
import com.evvivo.common.tracking.RecognizedTarget;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.service.internal.DefaultServiceFactory;
import com.evvivo.tracker.CloudTracker;
import com.evvivo.tracker.CloudTrackerEventListener;
import com.evvivo.tracker.CloudRecognitionServiceInitializationCallback;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.InstantTrackerListener;
import com.evvivo.tracker.InstantTrackingState;
import com.evvivo.tracker.ObjectTracker;
import com.evvivo.tracker.ObjectTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;
import com.evvivo.tracker.TrackerManager;
import com.evvivo.tracker.internal.ImageTargetInternal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The AR library's public calls, run through to the native engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EvvivoSDKTest {

    /**
     * Built freshly in setUp for every test, since JUnit 4 makes a new instance of this class per
     * test method.
     */
    private Activity activity;
    private Application app;
    /**
     * Filled by recorder proxies, and in the plugin test by the plugin, possibly from Camera2,
     * sensor or recognition threads; a copy-on-write list lets the test thread read it while those
     * threads append to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * String arguments of recorded calls, kept apart so events stays comparable with fixed
     * strings; the tracker test checks an error message here.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so the SDK receives an
        // activity in the resumed state.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = activity.getApplication();
    }

    /**
     * Default startup configuration; tests that need focus or Camera2 settings pass their own to
     * the overload below.
     */
    private EvvivoSDK create(EvvivoSDK sdk) {
        return create(sdk, new NativeStartupConfiguration());
    }

    /**
     * Fills the license key, back camera and automatic resolution on the caller's configuration,
     * keeping any earlier settings, then hands it to onCreate.
     */
    private EvvivoSDK create(EvvivoSDK sdk, NativeStartupConfiguration configuration) {
        configuration.setLicenseKey("YOUR_EVVIVO_LICENSE_KEY");
        configuration.setCameraPosition(CameraSettings.CameraPosition.BACK);
        configuration.setCameraResolution(CameraSettings.CameraResolution.AUTO);
        // Creation comes before getCameraManager, getTrackerManager or onResume in every test.
        sdk.onCreate(app, activity, configuration);
        return sdk;
    }

    /**
     * A back camera for the legacy camera path, with flash, focus modes and, if asked, zoom.
     */
    private static void backCamera(boolean zoom) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers the camera as id 0, which Camera.open(0) below and the SDK's own open then
        // find.
        ShadowCamera.addCameraInfo(0, back);
        // The camera is opened only to write its parameters and is released again before the SDK
        // opens it.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("flash-mode", "off");
        parameters.set("flash-mode-values", "off,torch");
        if (zoom) {
            parameters.set("zoom-supported", "true");
            // With ratios 100, 200 and 300 the tests expect a maximum zoom level of 3.0, the
            // largest ratio divided by 100.
            parameters.set("zoom-ratios", "100,200,300");
            parameters.set("zoom", "0");
            parameters.set("max-zoom", "2");
        }
        parameters.set("focus-mode", "auto");
        // Offers auto, continuous video and fixed focus; the camera manager test later sets focus
        // OFF and reads it back.
        parameters.set("focus-mode-values", "auto,continuous-video,fixed");
        parameters.set("horizontal-view-angle", "60");
        parameters.set("vertical-view-angle", "45");
        camera.setParameters(parameters);
        camera.release();
    }

    /**
     * Internal rendering whose lambda returns null; the SDK then builds its own GL surface view.
     */
    private EvvivoSDK internal() {
        return create(new EvvivoSDK((InternalRendering) () -> null));
    }

    @Test
    public void lifecycleWithExternalAndInternalRendering() {
        final RenderExtension[] extension = new RenderExtension[1];
        // External rendering hands its RenderExtension to the lambda during onCreate, so the array
        // is filled before the next assertion.
        EvvivoSDK external = create(new EvvivoSDK((ExternalRendering) created -> extension[0] = created));
        assertNotNull(extension[0]);
        // Only internal rendering gives a surface view; external rendering returns null here.
        assertNull(external.setupEvvivoGLSurfaceView());
        external.onResume();
        external.onPause();
        File tmpCache = new File(app.getCacheDir(), "sdk-tmp-cache");
        // After one resume and pause the temporary cache holds exactly one entry, and clearCache
        // empties it.
        assertEquals(1, tmpCache.list().length);
        external.clearCache();
        assertEquals(0, tmpCache.list().length);
        external.onDestroy();

        EvvivoSDK internal = internal();
        assertNotNull(internal.setupEvvivoGLSurfaceView());
        internal.onResume();
        internal.onPause();
        internal.clearCache();
        internal.onDestroy();
    }

    @Test
    public void trackersOnLoadedAndMissingCollections() throws Exception {
        // The empty lambda ignores the render extension; only the tracker manager is used.
        TrackerManager trackers = create(new EvvivoSDK((ExternalRendering) created -> { })).getTrackerManager();
        File wtc = new File(app.getFilesDir(), "tracker.wtc");
        // Three arbitrary bytes make the collection file exist; the test expects onFinish for it,
        // not an error.
        try (FileOutputStream out = new FileOutputStream(wtc)) {
            out.write(new byte[]{1, 2, 3});
        }
        TargetCollectionResource loaded = trackers.createTargetCollectionResource(wtc.getAbsolutePath(),
            recorder(TargetCollectionResourceLoadingCallback.class, "loaded"));
        TargetCollectionResource missing = trackers.createTargetCollectionResource("file:///android_asset/missing/tracker.wtc",
            recorder(TargetCollectionResourceLoadingCallback.class, "missing"));
        // Loading callbacks are posted to the main looper; running it delivers them before the
        // order is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("loaded onFinish", events.get(0));
        // The collection path that does not exist reports onError with the integer code 1160; its
        // message goes to messages.
        assertEquals("missing onError 1160", events.get(1));
        // The assertion text is the message itself, so a failure shows what was reported.
        assertTrue(messages.get(0), messages.get(0).endsWith("missing/tracker.wtc"));

        ImageTracker image = trackers.createImageTracker(loaded, recorder(ImageTrackerListener.class, "image"), null);
        // A tracker on the collection that failed to load reports onErrorLoadingTargets 1161
        // instead of onTargetsLoaded.
        ImageTracker notLoaded = trackers.createImageTracker(missing, recorder(ImageTrackerListener.class, "image"), null);
        ObjectTracker object = trackers.createObjectTracker(loaded, recorder(ObjectTrackerListener.class, "object"), null);
        InstantTracker instant = trackers.createInstantTracker(recorder(InstantTrackerListener.class, "instant"), null);
        // Setting Tracking is reported back through onStateChanged, recorded with the enum name.
        instant.setState(InstantTrackingState.Tracking);
        trackers.createCloudRecognitionService("token", "collection", recorder(CloudRecognitionServiceInitializationCallback.class, "cloud"));
        // Entries 0 and 1 are the loading callbacks checked above; the tracker and cloud callbacks
        // follow in creation order, and the cloud service initialisation ends with onError 1190.
        assertEquals(Arrays.asList("image onTargetsLoaded", "image onErrorLoadingTargets 1161", "object onTargetsLoaded",
            "instant onStateChanged Tracking", "cloud onError 1190"), events.subList(2, events.size()));

        // Trackers are destroyed before the collections they were built from.
        trackers.destroyImageTracker(image);
        trackers.destroyImageTracker(notLoaded);
        trackers.destroyObjectTracker(object);
        trackers.destroyInstantTracker(instant);
        trackers.destroyTargetCollectionResource(loaded);
        trackers.destroyTargetCollectionResource(missing);
    }

    @Test
    public void cameraManagerControlsTheOpenCamera() throws Exception {
        // Zoom is enabled so the zoom assertions below have ratios to work with.
        backCamera(true);
        EvvivoSDK sdk = internal();
        CameraManager cameraManager = sdk.getCameraManager();
        cameraManager.setListener(recorder(CameraManagerListener.class, "camera"));
        // Opening happens synchronously on the legacy path, so onCameraOpen is already recorded
        // without polling.
        sdk.onResume();
        assertEquals(Collections.singletonList("camera onCameraOpen"), events);
        assertEquals(CameraSettings.CameraPosition.BACK, cameraManager.getCameraPosition());

        cameraManager.enableCameraFlashLight();
        assertTrue(cameraManager.isCameraFlashLightEnabled());
        cameraManager.disableCameraFlashLight();
        assertFalse(cameraManager.isCameraFlashLightEnabled());
        // 300 over 100 gives 3.0; setting 2.0 is within range and reads back unchanged.
        assertEquals(3.0f, cameraManager.getMaxZoomLevel(), 0f);
        cameraManager.setZoomLevel(2.0f);
        assertEquals(2.0f, cameraManager.getCurrentZoomLevel(), 0f);
        cameraManager.setFocusMode(CameraSettings.CameraFocusMode.OFF);
        assertEquals(CameraSettings.CameraFocusMode.OFF, cameraManager.getFocusMode());
        // The legacy camera offers no manual focus, so the distance set below is not kept and
        // reads back as 0.
        assertFalse(cameraManager.isManualFocusAvailable());
        cameraManager.setManualFocusDistance(0.5f);
        assertEquals(0f, cameraManager.getManualFocusDistance(), 0f);
        cameraManager.setTextureId(3);

        sdk.onPause();
        assertEquals(Arrays.asList("camera onCameraOpen", "camera onCameraReleased"), events);
        // Releasing the camera on pause also turns the flash state off.
        assertFalse(cameraManager.isCameraFlashLightEnabled());

        // the camera reports an error; the next start opens a new camera instead of the released one
        sdk.onResume();
        // The controller's camera object doubles as the legacy camera's error callback; its
        // private field camera holds the opened android.hardware.Camera.
        Object device = ((CameraController2) field(cameraManager, "cameraController")).getCamera();
        ((Camera.ErrorCallback) device).onError(Camera.CAMERA_ERROR_SERVER_DIED, (Camera) field(device, "camera"));
        sdk.onPause();
        sdk.onResume();
        // Read after the second resume, the field holds the camera opened then, which must still
        // be open.
        assertFalse(shadowOf((Camera) field(device, "camera")).isReleased());
        sdk.onDestroy();
        // Removes the camera info backCamera registered on ShadowCamera.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void legacyCameraWithoutZoomOpensAtZoomOne() {
        backCamera(false);
        EvvivoSDK sdk = internal();
        CameraManager cameraManager = sdk.getCameraManager();
        cameraManager.setListener(recorder(CameraManagerListener.class, "camera"));
        sdk.onResume();
        assertEquals(Collections.singletonList("camera onCameraOpen"), events);
        // Without zoom parameters both the current and the maximum level are 1.0.
        assertEquals(1.0f, cameraManager.getCurrentZoomLevel(), 0f);
        assertEquals(1.0f, cameraManager.getMaxZoomLevel(), 0f);
        sdk.onDestroy();
        ShadowCamera.clearCameraInfo();
    }

    /**
     * A Camera2 back camera with a 4:3 sensor, 16:9 and 4:3 outputs and up to 8x digital zoom.
     */
    private void camera2Back() {
        // Characteristics for one back camera with FULL hardware level.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        // A minimum focus distance of 10 makes manual focus available on this camera.
        shadow.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f);
        shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(4.8f, 3.6f));
        // With a 4.8 mm wide sensor and a 4 mm lens the full horizontal view is 2 × atan(2.4 / 4)
        // ≈ 61.93°, the figure the field of view check starts from.
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4f});
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        // The crop region test zooms up to this maximum of 8.
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 8f);
        // Only YUV_420_888 outputs are offered, 1920×1080 and 640×480.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
            .addOutputSize(ImageFormat.YUV_420_888, new Size(1920, 1080)).addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).build());
        // Registered as id "0" on the shadow camera2 CameraManager, so it is the one the SDK
        // finds.
        shadowOf(app.getSystemService(android.hardware.camera2.CameraManager.class)).addCamera("0", characteristics);
    }

    private EvvivoSDK camera2(NativeStartupConfiguration configuration) {
        camera2Back();
        // Camera2 must be enabled on the configuration before onCreate.
        configuration.setCamera2Enabled(true);
        EvvivoSDK sdk = create(new EvvivoSDK((InternalRendering) () -> null), configuration);
        // The listener is attached before onResume so onCameraOpen is recorded.
        sdk.getCameraManager().setListener(recorder(CameraManagerListener.class, "camera"));
        return sdk;
    }

    /**
     * Camera2 calls back on its own background thread.
     */
    private void awaitEvents(int count) throws InterruptedException {
        // Waits at most 500 × 10 ms = 5 s and returns without failing if too few events arrive;
        // the assertions that follow report the shortfall.
        for (int i = 0; i < 500 && events.size() < count; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void camera2OpensWithManualFocus() throws Exception {
        NativeStartupConfiguration configuration = new NativeStartupConfiguration();
        configuration.setCameraFocusMode(CameraSettings.CameraFocusMode.OFF);
        configuration.setCameraManualFocusDistance(0.25f);
        EvvivoSDK sdk = camera2(configuration);
        CameraManager cameraManager = sdk.getCameraManager();
        sdk.onResume();
        // Camera2 opens on its background thread, so the event is awaited.
        awaitEvents(1);
        assertEquals(Collections.singletonList("camera onCameraOpen"), events);
        assertTrue(cameraManager.isManualFocusAvailable());
        assertEquals(CameraSettings.CameraFocusMode.OFF, cameraManager.getFocusMode());
        // The configured 0.25 and the lens minimum of 10 give 7.5, which equals 10 × (1 − 0.25).
        assertEquals(7.5f, cameraManager.getManualFocusDistance(), 0f);

        // the crop region is the whole sensor at zoom 1 and an eighth of it, centred, at zoom 8
        CaptureRequest.Builder request = (CaptureRequest.Builder) field(field(
            ((CameraController2) field(cameraManager, "cameraController")).getCamera(), "captureSession"), "requestBuilder");
        cameraManager.setZoomLevel(1f);
        // The region is read back from the capture session's private request builder.
        assertEquals(new Rect(0, 0, 4000, 3000), request.get(CaptureRequest.SCALER_CROP_REGION));
        cameraManager.setZoomLevel(8f);
        // The expected region is 504 × 376, about an eighth of 4000 × 3000, with 1748 + 2252 =
        // 4000 and 1312 + 1688 = 3000, so it stays centred.
        assertEquals(new Rect(1748, 1312, 2252, 1688), request.get(CaptureRequest.SCALER_CROP_REGION));
        // a 4:3 preview keeps three quarters of the 16:9 output's width: 2 * atan(0.75 * tan(61.93 / 2))
        assertEquals(48.46f, CameraUtils.getCameraFieldOfView(app, CameraSettings.CameraResolution.SD_640x480), 0.01f);
        sdk.onPause();
        // Pausing closes the Camera2 device and reports the release.
        assertEquals(Arrays.asList("camera onCameraOpen", "camera onCameraReleased"), events);
        sdk.onDestroy();
    }

    @Test
    public void camera2ReopensAfterADisconnect() throws Exception {
        EvvivoSDK sdk = camera2(new NativeStartupConfiguration());
        sdk.onResume();
        // The first open must finish before the disconnect is triggered.
        awaitEvents(1);
        // the disconnect arrives on the camera's background thread, which closes the camera
        shadowOf(app.getSystemService(android.hardware.camera2.CameraManager.class)).triggerDisconnect();
        // The disconnect yields a release and an open failure, three events in total.
        awaitEvents(3);
        sdk.onPause();
        sdk.onResume();
        awaitEvents(4);
        sdk.onPause();
        // After the disconnect a new resume opens the camera again and the final pause releases
        // it, five events in all.
        assertEquals(Arrays.asList("camera onCameraOpen", "camera onCameraReleased", "camera onCameraOpenFailure",
            "camera onCameraOpen", "camera onCameraReleased"), events);
        sdk.onDestroy();
    }

    @Test
    public void permissionAndPluginManagers() {
        PermissionManager permissions = EvvivoSDK.getPermissionManager();
        PermissionManager.PermissionManagerCallback callback = recorder(PermissionManager.PermissionManagerCallback.class, "permissions");
        String[] camera = {Manifest.permission.CAMERA};
        // Camera is not yet granted, so the manager asks the activity with request code 7.
        permissions.checkPermissions(activity, camera, 7, callback);
        assertArrayEquals(camera, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A denial is reported through permissionsDenied, which records only the denied array and
        // no request code.
        permissions.onRequestPermissionsResult(7, camera, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted the check succeeds at once, reporting permissionsGranted
        // with code 8.
        permissions.checkPermissions(activity, camera, 8, callback);
        assertEquals(Arrays.asList("permissions permissionsDenied [" + Manifest.permission.CAMERA + "]", "permissions permissionsGranted 8"), events);

        EvvivoSDK sdk = new EvvivoSDK((ExternalRendering) created -> { });
        // The plugin manager exists before onCreate as well as after it.
        assertNotNull(sdk.getPluginManager());
        create(sdk);
        assertNotNull(sdk.getPluginManager());
        sdk.onDestroy();
    }

    @Test
    public void permissionResultsReachTheCallback() {
        PermissionManager permissions = EvvivoSDK.getPermissionManager();
        PermissionManager.PermissionManagerCallback callback = recorder(PermissionManager.PermissionManagerCallback.class, "permissions");
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, audio = {Manifest.permission.RECORD_AUDIO};
        // Record audio is marked as needing a rationale, so its denial below leads to
        // showPermissionRationale.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        permissions.checkPermissions(activity, both, 9, callback);
        // Camera is granted and record audio denied, which yields the rationale and the denial for
        // audio alone.
        permissions.onRequestPermissionsResult(9, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // the rationale is accepted after the direct request was answered
        permissions.positiveRationaleResult(9, audio);
        // Accepting the rationale requests only record audio again under code 9.
        assertArrayEquals(audio, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        permissions.onRequestPermissionsResult(9, audio, new int[]{PackageManager.PERMISSION_GRANTED});
        String[] camera = {Manifest.permission.CAMERA};
        // the dialog is cancelled
        permissions.checkPermissions(activity, camera, 10, callback);
        // Empty result arrays, as a cancelled dialog returns, are reported as a denial of an empty
        // array.
        permissions.onRequestPermissionsResult(10, new String[0], new int[0]);
        // a garbage collection while the dialog is open
        permissions.checkPermissions(activity, camera, 1000, callback);
        // The callback is still held by this method's local variable, and the result after the
        // collection reaches it.
        System.gc();
        permissions.onRequestPermissionsResult(1000, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        // Code 9 ends granted once audio is granted on the second request.
        assertEquals(Arrays.asList("permissions showPermissionRationale 9 " + Arrays.toString(audio), "permissions permissionsDenied " + Arrays.toString(audio),
            "permissions permissionsGranted 9", "permissions permissionsDenied []", "permissions permissionsGranted 1000"), events);
    }

    @Test
    public void deviceMotionListenersAndTeardown() throws Exception {
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        // Rotation vector sensor added to the shadow sensor manager so the motion service has one
        // to listen to.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensorManager).addSensor(sensor);
        // Services are created directly from the factory, without an SDK instance.
        ServiceManagerInternal services = new ServiceManagerInternal(new DefaultServiceFactory(app, new NativeStartupConfiguration(), null));
        // The service must be initialised before getService returns it.
        services.initService(DeviceMotionService.SERVICE_NAME, 0);
        DeviceMotionService motion = (DeviceMotionService) services.getService(DeviceMotionService.SERVICE_NAME);
        DeviceMotionListener removed = recorder(DeviceMotionListener.class, "removed");
        motion.addListener(removed);
        motion.addListener(recorder(DeviceMotionListener.class, "kept"));
        services.startService(DeviceMotionService.SERVICE_NAME);
        // Removed while the service is running, so only the kept listener should see later frames.
        motion.removeListener(removed);
        services.stopService(DeviceMotionService.SERVICE_NAME);
        // Drops whatever the first start and stop recorded, so only the restarted service's events
        // are checked.
        events.clear();
        services.startService(DeviceMotionService.SERVICE_NAME);
        // Rotation vector values 0, 0, 0 and 1 describe no rotation; the listener call is checked,
        // not its values.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{0f, 0f, 0f, 1f}).build());
        // the processing thread hands each frame to the listeners in the order they were added
        for (int i = 0; i < 500 && !events.contains("kept onDeviceRotationChanged"); i++) {
            Thread.sleep(10);
        }
        // Waiting up to 5 s above lets the processing thread deliver the frame first.
        assertTrue(events.contains("kept onDeviceRotationChanged"));
        assertFalse(events.contains("removed onDeviceRotationChanged"));
        services.stopService(DeviceMotionService.SERVICE_NAME);
        services.teardownService(DeviceMotionService.SERVICE_NAME);
        // After teardown the service is no longer registered.
        assertNull(services.getService(DeviceMotionService.SERVICE_NAME));
    }

    @Test
    public void continuousCloudRecognitionRestartsAndStops() throws Exception {
        CloudTracker tracker = create(new EvvivoSDK((ExternalRendering) created -> { })).getTrackerManager().create2dCloudTracker("token", "collection");
        tracker.registerTrackerEventListener(recorder(CloudTrackerEventListener.class, "cloud"));
        // Starting twice in a row still leaves recognition running, and a single stop ends it.
        tracker.startContinuousRecognition(20);
        tracker.startContinuousRecognition(20);
        assertTrue(recognizing());
        tracker.stopContinuousRecognition();
        assertFalse(recognizing());
        // recognition pauses while a target is tracked and resumes once it is lost
        tracker.startContinuousRecognition(20);
        ImageTargetInternal target = new ImageTargetInternal();
        ((ImageTrackerListener) tracker).onImageRecognized(null, target);
        // The tracker's own image listener calls pause recognition while a target is recognised.
        assertFalse(recognizing());
        ((ImageTrackerListener) tracker).onImageLost(null, target);
        // Losing the target restarts the recognition loop.
        assertTrue(recognizing());
        tracker.stopContinuousRecognition();
    }

    /**
     * Whether the stand-in's failed recognitions keep arriving, once one already running has ended.
     */
    private boolean recognizing() throws InterruptedException {
        // The 100 ms pause lets a recognition already in progress finish before the list is
        // cleared.
        Thread.sleep(100);
        events.clear();
        // Waits at most 30 × 10 ms = 300 ms for a new failure.
        for (int i = 0; i < 30 && !events.contains("cloud onRecognitionFailed 1191"); i++) {
            Thread.sleep(10);
        }
        return events.contains("cloud onRecognitionFailed 1191");
    }

    @Test
    public void distanceBetweenImageTargetsInTheirPhysicalHeight() throws Exception {
        ImageTargetInternal target = new ImageTargetInternal(), other = new ImageTargetInternal();
        float[] shifted = new float[16];
        // Index 12 is the x translation of a column-major 4×4 matrix; with the other matrix all
        // zeros the targets lie 0.5 apart on x.
        shifted[12] = 0.5f;
        set(target, ImageTargetInternal.class.getSuperclass(), "mViewMatrix", new float[16]);
        set(other, ImageTargetInternal.class.getSuperclass(), "mViewMatrix", shifted);
        set(target, ImageTargetInternal.class, "mPhysicalTargetImageHeight", 210);
        // 0.5 times the physical height 210 gives the expected 105.
        assertEquals(105f, target.getDistanceToImageTarget(other), 0.01f);
    }

    @Test
    public void pluginsGetFramesTargetsAndLifecycle() throws Exception {
        backCamera(true);
        final RenderExtension[] extension = new RenderExtension[1];
        EvvivoSDK sdk = create(new EvvivoSDK((ExternalRendering) created -> extension[0] = created));
        Plugin plugin = new Plugin("recorder") {
            @Override public void cameraFrameAvailable(Frame frame) { events.add("frame"); }
            @Override public void update(RecognizedTarget[] targets) { events.add("update " + targets.length); }
            @Override protected void initialize() { events.add("initialize"); }
            @Override protected void pause() { events.add("pause"); }
            @Override protected void resume(long pausedTime) { events.add("resume"); }
            @Override protected void destroy() { events.add("destroy"); }
        };
        // Registering calls initialize at once.
        sdk.getPluginManager().registerPlugin(plugin);
        CameraManager cameraManager = sdk.getCameraManager();
        extension[0].onResume();
        ShadowCamera camera = shadowOf((Camera) field(((CameraController2) field(cameraManager, "cameraController")).getCamera(), "camera"));
        // The plugin is still disabled here, so neither this frame nor the following update is
        // recorded.
        camera.invokePreviewCallback(new byte[1]);
        extension[0].onUpdate();
        // Once enabled, the next frame and update reach the plugin; with no recognised targets
        // update receives an empty array.
        plugin.setEnabled(true);
        camera.invokePreviewCallback(new byte[1]);
        extension[0].onUpdate();
        extension[0].onPause();
        sdk.getPluginManager().removePlugin(plugin);
        sdk.onDestroy();
        // destroy appears once, though removePlugin and onDestroy both follow the pause.
        assertEquals(Arrays.asList("initialize", "resume", "frame", "update 0", "pause", "destroy"), events);
        ShadowCamera.clearCameraInfo();
    }

    /**
     * Reads a private field; the plugin test reaches the legacy camera the SDK opened through it.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class, so fields declared on a superclass
        // need set with its declaring class.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Writes a private field, as the native engine fills an image target.
     */
    private static void set(Object owner, Class<?> declaring, String name, Object value) throws ReflectiveOperationException {
        // The declaring class is passed explicitly because mViewMatrix is declared on the
        // superclass of ImageTargetInternal.
        Field field = declaring.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /**
     * A listener recording each call as "name method" followed by its number, state and array
     * arguments; message arguments go to messages.
     */
    private <T> T recorder(Class<T> type, String name) {
        // A dynamic proxy implements any listener interface without writing one class per
        // interface.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods are answered directly and not recorded: equality by identity, an
                // identity hash code, and the name as toString.
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : name;
            }
            StringBuilder call = new StringBuilder(name + " " + method.getName());
            // Methods with no arguments receive null args; they are recorded with the method name
            // alone.
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof Integer || arg instanceof Enum) {
                    call.append(' ').append(arg);
                } else if (arg instanceof String) {
                    // Strings are left out of the event so messages such as file paths don't make
                    // the expected list depend on them.
                    messages.add((String) arg);
                } else if (arg instanceof Object[]) {
                    call.append(' ').append(Arrays.toString((Object[]) arg));
                }
            }
            // Arguments of other types, such as null trackers or target objects, add nothing to
            // the line.
            events.add(call.toString());
            // Every recorded listener method answers null, its void result.
            return null;
        }));
    }
}
