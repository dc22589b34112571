/*
 * Connects the Java side of the SDK to a native library. Each public constructor creates the
 * native object and fixes a rendering mode. initialize then builds the service manager, native
 * core, plugin manager, renderer and tracker manager in a fixed order, and onResume and onPause
 * start and stop rendering, orientation updates and cloud trackers. The same instance is the
 * camera event listener given to DefaultServiceFactory, so camera open, close and error callbacks
 * register the camera service for rotation updates and attach, release or notify the lazily
 * created camera manager. A usage report is sent during initialize only when a device hash stored
 * in shared preferences does not match the current one.
 */
package com.evvivo.internal;

import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.evvivo.NativeStartupConfiguration;
import com.evvivo.camera.CameraManager;
import com.evvivo.camera.internal.InternalCameraManager;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.camera.internal.CameraController2;
import com.evvivo.common.camera.internal.CameraEventListener;
import com.evvivo.common.camera.internal.CameraUtils;
import com.evvivo.common.files.internal.SdkCacheDirectories;
import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.common.orientation.internal.OrientationListener;
import com.evvivo.common.permission.PermissionManager;
import com.evvivo.common.permission.internal.PermissionManagerImpl;
import com.evvivo.common.plugins.PluginManager;
import com.evvivo.common.plugins.internal.PluginManagerInternal;
import com.evvivo.common.rendering.InternalRendering;
import com.evvivo.common.rendering.RenderSettings;
import com.evvivo.common.rendering.RenderSurfaceView;
import com.evvivo.common.rendering.internal.GlRenderer;
import com.evvivo.common.rendering.internal.NativeRenderer;
import com.evvivo.common.rendering.internal.RenderTimer;
import com.evvivo.common.services.internal.ServiceManagerInternal;
import com.evvivo.common.util.SDKBuildInformation;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.service.internal.DefaultServiceFactory;
import com.evvivo.tracker.TrackerManager;
import com.evvivo.tracker.internal.TrackerManagerInternal;
import com.evvivo.util.internal.NativeSDKBuildInformationInternal;

import java.io.File;
import java.util.List;

public class EvvivoSDKInternal implements CameraEventListener, NativeBinding {

    static {
        // Runs when the class is first initialized, so the native methods are bound before any
        // constructor calls createNative.
        System.loadLibrary("nativesdk");
    }

    /**
     * Both statics are assigned in the second static block, which runs after the library load
     * because static initializers run in source order.
     */
    private static final SDKBuildInformation    buildInformation;
    private static final PermissionManager      permissionManager;

    private TrackerManagerInternal                    trackerManager          = null;
    private ServiceManagerInternal                    serviceManager          = null;
    private RenderSurfaceView                   renderSurfaceView       = null;
    private PluginManagerInternal              pluginManager           = null;

    /**
     * Never assigned in this class's Java code; getNativePtr returns it to satisfy NativeBinding.
     */
    private long                                nativePtr;
    private String                              storagePath;
    private Context                             appContext;
    private SdkCacheDirectories                 fileManager             = null;
    private NativeStartupConfiguration          startupConfiguration;
    private InternalRendering                   internalRendering       = null;
    private ExternalRendering                   externalRendering       = null;
    /**
     * Both public constructors set this, and it decides which rendering branch initialize,
     * onResume and onPause take.
     */
    private RenderingMode                       renderingMode           = null;
    private RenderTimer                         renderTimer             = null;
    private GlRenderer                          renderExtension         = null;
    private NativeRenderer                      nativeRenderer          = null;
    private OrientationListener                 orientationManager      = null;
    /**
     * Created only on demand by getCameraManager, which is why every camera callback checks it for
     * null.
     */
    private InternalCameraManager               cameraManager           = null;

    static {
        buildInformation    = new NativeSDKBuildInformationInternal();
        permissionManager   = new PermissionManagerImpl();
    }

    public static CameraSize resolveCameraSize( Context context, CameraSettings.CameraResolution cameraResolution, CameraSettings.CameraPosition cameraPosition, boolean isFocusModeSupported ) {
        return CameraUtils.resolveCameraSize( context, cameraResolution, cameraPosition, isFocusModeSupported );
    }

    public static void clearTmpCache( Context context ) {
        SdkCacheDirectories.clearTmpCache( context );
    }

    /**
     * Both public constructors chain here, so the native object exists before their rendering
     * fields are assigned.
     */
    private EvvivoSDKInternal() {
        createNative();
    }

    public EvvivoSDKInternal( InternalRendering internalRendering ) {
        this();
        this.internalRendering  = internalRendering;
        this.renderingMode      = RenderingMode.INTERNAL;
    }

    public EvvivoSDKInternal( ExternalRendering externalRendering ) {
        this();
        this.externalRendering  = externalRendering;
        this.renderingMode      = RenderingMode.EXTERNAL;
    }

    private native void clearCacheInternal();

    /**
     * Clears the native cache first, then the session cache directory; fileManager is set only in
     * initialize, so this must be called after it.
     */
    public void clearCache() {
        clearCacheInternal();
        fileManager.clearSessionCache();
    }

    private native long getServiceManagerPtr();

    private native long getPluginManagerPtr();

    /**
     * Uses the app's external files directory when external storage is mounted, creating it if it
     * is absent, and otherwise falls back to the temporary cache directory.
     */
    private static File getStorageDirectory( Context context ) {
        File storageDir;

        if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ) {
            storageDir = new File( context.getExternalFilesDir( null ).getAbsolutePath() );

            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
        } else {
            storageDir = SdkCacheDirectories.getTmpCacheDir( context );
        }

        return storageDir;
    }

    private native void createEvvivoCore( ServiceManagerInternal serviceManager,
                                            AssetManager assetManager,
                                            String sdkSessionFolder,
                                            String offlineStoragePath,
                                            String androidVersion,
                                            boolean isInitiallyLandscape );

    /**
     * Relies on initialize having created orientationManager; the camera service found by name,
     * which DefaultServiceFactory builds as a CameraController2, starts receiving rotation updates
     * here.
     */
    @Override
    public void onCameraOpen() {
        final CameraController2 cameraService   = (CameraController2) serviceManager.getService( CameraController2.NAME );

        orientationManager.addRotationListener( cameraService );

        if( cameraManager != null ) {
            cameraManager.attach( cameraService );
        }
    }

    /**
     * The order matters. The core must be created before the plugin manager and renderer pointers
     * are fetched, and the renderer must exist before rendering setup. startEvvivoCore must run
     * before getNativeSDKPtr is used for the tracker manager. The service factory is given this
     * object as its camera event listener.
     */
    public void initialize( final Context activityContext, final Context applicationContext, NativeStartupConfiguration startupConfiguration ) {
        this.startupConfiguration   = startupConfiguration;
        this.appContext             = applicationContext;
        this.fileManager            = new SdkCacheDirectories( appContext );
        this.serviceManager         = new ServiceManagerInternal( new DefaultServiceFactory( applicationContext, startupConfiguration, this ) );

        // Assets come from the activity context, while the service factory, orientation listener
        // and renderer use the application context.
        final AssetManager assetManager = activityContext.getResources().getAssets();

        // The separator is appended, so a directory /a/b is passed to native code as /a/b/.
        this.storagePath = getStorageDirectory( activityContext ).getAbsolutePath() + File.separator;

        // Orientation is sampled once here and handed to the core as its starting state.
        final boolean isInitiallyLandscape = CameraUtils.isDisplayLandscape( applicationContext );

        createEvvivoCore(
            serviceManager,
            assetManager,
            fileManager.getSessionCacheDir().getAbsolutePath(),
            storagePath,
            Build.VERSION.RELEASE,
            isInitiallyLandscape
        );

        // Assigned unconditionally, so a manager that getPluginManager built earlier is replaced
        // by this one.
        pluginManager = new PluginManagerInternal( getPluginManagerPtr() );
        nativeRenderer = new NativeRenderer( getRendererInterfacePtr() );

        orientationManager  = new OrientationListener( applicationContext, SensorManager.SENSOR_DELAY_UI );

        // The native renderer is registered for rotation here; the camera service is added later,
        // in onCameraOpen.
        orientationManager.addRotationListener( nativeRenderer );

        if ( renderingMode == RenderingMode.INTERNAL ) { // INTERNAL
            // The render timer wraps the surface view and is started and stopped only in onResume
            // and onPause.
            renderExtension   = new GlRenderer( nativeRenderer, internalRendering.provideRenderExtension(), applicationContext, false );

            renderSurfaceView = new RenderSurfaceView( activityContext, renderExtension, internalRendering, this.startupConfiguration.getRenderingAPI() );
            renderTimer       = new RenderTimer( renderSurfaceView, 30 );
        }
        else if ( renderingMode == RenderingMode.EXTERNAL ) { // EXTERNAL
            // External rendering takes zero or one API: two or more throw, an empty list selects
            // OPENGL_ES_2, and a single entry is sent as its enum ordinal, so reordering
            // RenderingAPI changes the numbers native code receives.
            final List<RenderSettings.RenderingAPI> renderingAPIs = this.startupConfiguration.getRenderingAPI();

            if ( renderingAPIs.size() > 1 ) {
                throw new IllegalArgumentException( "More than one RenderingAPI were set in the NativeStartupConfiguration. For external rendering only one RenderingAPI may be set." );
            }

            nativeRenderer.setRenderingAPI(renderingAPIs.isEmpty() ? RenderSettings.RenderingAPI.OPENGL_ES_2.ordinal() : renderingAPIs.get( 0 ).ordinal());

            // No extension from the host and a true last argument; the host gets this GlRenderer
            // through onRenderExtensionCreated.
            renderExtension = new GlRenderer( nativeRenderer, null, applicationContext, true );
            externalRendering.onRenderExtensionCreated( renderExtension );
        }

        // The activity's package name is sent as the application identifier.
        startEvvivoCore( this.startupConfiguration.getLicenseKey(), activityContext.getPackageName(), this.startupConfiguration.getOrigin() );

        trackerManager = new TrackerManagerInternal( getNativeSDKPtr() );

        // The report goes out only when native code allows it and the stored hash differs from the
        // current one; the hash is saved whatever sendUsageTrackingRequest returns, so later calls
        // to initialize on the same device send nothing.
        if ( getDoTracking() && !hasTrackingState() ) {
            sendUsageTrackingRequest(
                getVersion(),
                trackingOriginIdentifierFromString( this.startupConfiguration.getOrigin() ),
                trackingPlatformIdentifierFromString( "android" ),
                Build.MANUFACTURER,
                Build.MODEL,
                CameraUtils.getCameraFieldOfView( appContext, this.startupConfiguration.getCameraResolution() )
            );

            saveTrackingState();
        }
    }

    private native boolean getDoTracking();

    private native String trackingOriginIdentifierFromString( String origin );

    private native String trackingPlatformIdentifierFromString( String platformName );

    private native void startEvvivoCore( String licenseKey, String applicationIdentifier, String origin );

    private native boolean sendUsageTrackingRequest( String sdkVersion,
                                                     String origin,
                                                     String platform,
                                                     String manufacturer,
                                                     String model,
                                                     float cameraFieldOfView );

    private void saveTrackingState()
    {
        // commit writes synchronously, and its boolean result is ignored.
        appContext.getSharedPreferences( "WTTRACKED", Context.MODE_PRIVATE ).edit().putLong( "value", computeDeviceHash() ).commit();
    }

    private boolean hasTrackingState()
    {
        // A missing entry reads as 0, so the check fails until saveTrackingState has run once for
        // this device hash.
        return appContext.getSharedPreferences( "WTTRACKED", Context.MODE_PRIVATE ).getLong( "value", 0 ) == computeDeviceHash();
    }

    private long computeDeviceHash()
    {
        // When the Android ID is null or blank, brand plus model is used instead, so devices with
        // the same brand and model hash alike.
        String androidId = Settings.Secure.getString( appContext.getContentResolver(), Settings.Secure.ANDROID_ID );
        androidId = ( (androidId == null || androidId.trim().equals( "" )) ? Build.BRAND + Build.MODEL : androidId );

        final String hashSource = "wiki" + androidId + "tude";

        // String.hashCode returns an int that is widened to long, so the result always lies in int
        // range and a negative hash such as -5 stays -5.
        return hashSource.hashCode();
    }

    public void onResume() {
        // The surface view and timer exist only in internal mode. The view resumes before the
        // timer starts, and onPause stops the timer before pausing the view.
        if ( renderingMode == RenderingMode.INTERNAL ) {
            renderSurfaceView.onResume();
            renderTimer.start();
        }

        // Requires initialize to have run, since the orientation listener and tracker manager are
        // created there.
        orientationManager.start();

        trackerManager.resumeCloudTrackers();
    }

    public void onPause() {
        if ( renderingMode == RenderingMode.INTERNAL ) {
            renderTimer.stop();
            renderSurfaceView.onPause();
        }

        orientationManager.stop();

        trackerManager.pauseCloudTrackers();
    }

    /**
     * The camera controller is null-checked here, unlike in onCameraOpen.
     */
    @Override
    public void onCameraClose() {
        // Removing the rotation listener and releasing the camera manager undo what onCameraOpen
        // registered and attached.
        final CameraController2 cameraController  = (CameraController2) serviceManager.getService( CameraController2.NAME );

        if( cameraController != null ) {
            orientationManager.removeRotationListener( cameraController );
        }

        if( cameraManager != null ) {
            cameraManager.release();
        }
    }

    public void destroy() {
        // The renderer, whose pointer came from this native object, is destroyed before the native
        // object itself.
        nativeRenderer.destroy();
        destroyNative();
    }

    /**
     * Only forwards an open-failure notice to the camera manager, if one exists.
     */
    @Override
    public void onCameraError() {
        if( cameraManager != null ) {
            cameraManager.notifyCameraOpenFailed();
        }
    }

    private native long getNativeSDKPtr();

    public native String getVersion();

    public static SDKBuildInformation getBuildInformation() {
        return buildInformation;
    }

    public static PermissionManager getPermissionManager() {
        return permissionManager;
    }

    public static String getSDKVersion() {
        // The cast holds because the static block always assigns a
        // NativeSDKBuildInformationInternal.
        return ( ( NativeSDKBuildInformationInternal ) buildInformation ).getSDKVersion();
    }

    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    public RenderSurfaceView getRenderSurfaceView() {
        return renderSurfaceView;
    }

    /**
     * Null until initialize creates the tracker manager.
     */
    public TrackerManager getTrackerManager() { return trackerManager; }

    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    /**
     * Created lazily on first request. Only a manager requested before onCameraOpen gets attached
     * to the camera service there.
     */
    public CameraManager getCameraManager() {
        if ( cameraManager == null ) {
            cameraManager = new InternalCameraManager();
        }

        return cameraManager;
    }

    /**
     * Returns the manager initialize created; if none exists yet, one is built from the native
     * plugin manager pointer.
     */
    public PluginManager getPluginManager() {
        if( pluginManager == null ) {
            pluginManager = new PluginManagerInternal( getPluginManagerPtr() );
        }

        return pluginManager;
    }

    private native long getRendererInterfacePtr();

    /**
     * Fixed by the constructor that was used and never changed afterwards.
     */
    private enum RenderingMode {
        INTERNAL,
        EXTERNAL
    }
}
