package com.evvivo;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evvivo.camera.CameraManager;
import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.permission.PermissionManager;
import com.evvivo.common.plugins.PluginManager;
import com.evvivo.common.rendering.InternalRendering;
import com.evvivo.common.rendering.RenderSurfaceView;
import com.evvivo.common.util.SDKBuildInformation;
import com.evvivo.internal.EvvivoSDKInternal;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.tracker.TrackerManager;

/**
 * This is the main part of the Evvivo SDK.
 * EvvivoSDK is the central class for connecting and synchronizing the AR-Experience to the desired Application specific lifecycle
 */
@Keep
public class EvvivoSDK {

    /**
     * Every public instance method delegates to this object, which is fixed at construction.
     */
    private final EvvivoSDKInternal _evvivoSDKInternal;

    /**
     * Create an instance of EvvivoSDK for a specific application.
     * You should only use one instance of {@link EvvivoSDK} in your application.
     *
     * @param rendering_ the internal renderer
     */
    @Keep
    public EvvivoSDK(InternalRendering rendering_) {
        // The two constructors differ only in which renderer type is passed on.
        this._evvivoSDKInternal = new EvvivoSDKInternal(rendering_);
    }


    /**
     * Create an instance of EvvivoSDK for a specific application.
     * An external renderer must be applied using the {@link ExternalRendering} interface
     * You should only use one instance of {@link EvvivoSDK} in your application.
     *
     * @param rendering_ the external renderer
     */
    @Keep
    public EvvivoSDK(ExternalRendering rendering_) {
        this._evvivoSDKInternal = new EvvivoSDKInternal(rendering_);
    }

    /**
     * Call during onCreate of your activities.
     * Loads necessary resources and creates objects necessary to utilize the Evvivo SDK.
     *
     * @param applicationContext_ the application context
     * @param activityContext_ the activity context
     * @param startupConfiguration_ the startup configuration
     */
    @Keep
    public void onCreate(Context applicationContext_, Context activityContext_, NativeStartupConfiguration startupConfiguration_) {
        // Passes both contexts and the configuration straight through; the configuration type is
        // fixed to the native one here.
        _evvivoSDKInternal.initialize(applicationContext_, activityContext_, startupConfiguration_);
    }

    /**
     * Call during onResume of your activities.
     */
    @Keep
    public void onResume() {
        _evvivoSDKInternal.onResume();
    }

    /**
     * Call during onPause of your activities.
     */
    @Keep
    public void onPause() {
        _evvivoSDKInternal.onPause();
    }

    /**
     * Call during onDestroy of your activities.
     */
    @Keep
    public void onDestroy() {
        // Maps onDestroy to destroy on the delegate.
        _evvivoSDKInternal.destroy();
    }

    /**
     * Deletes the rootCacheLocation
     *
     * @param context the context to use
     */
    @Keep
    public static void deleteRootCacheDirectory(Context context) {
        // Despite the name, this delegates to clearTmpCache.
        EvvivoSDKInternal.clearTmpCache(context);
    }

    /**
     * Clears the internal cache
     */
    @Keep
    public void clearCache() {
        _evvivoSDKInternal.clearCache();
    }

    /**
     * The annotations precede the doc comment, so that comment is not attached as Javadoc.
     */
    @Deprecated
    @Keep
    /**
     * Use {@link #getSDKVersion()} instead
     */
    public String getVersion() {
        return _evvivoSDKInternal.getVersion();
    }


    /**
     * Returns an instance of the underlying SDK build information.
     *
     * @return an object {@link SDKBuildInformation} that contains the SDK's build.
     */
    @Keep
    public static SDKBuildInformation getSDKBuildInformation() {
        return EvvivoSDKInternal.getBuildInformation();
    }

    /**
     * Returns the version of the underlying Evvivo SDK.
     *
     * @return String that contains the SDK's version.
     */
    @Keep
    public static String getSDKVersion() {
        // Static, so the version is available without creating an instance.
        return EvvivoSDKInternal.getSDKVersion();
    }

    /**
     * Sets up the Evvivo SDK's render surface for the camera video to display.
     *
     * @return RenderSurfaceView that represents the render surface to be displayed.
     */
    @Keep
    public RenderSurfaceView setupEvvivoGLSurfaceView() {
        // Despite the set prefix, this returns the delegate's existing surface view.
        return _evvivoSDKInternal.getRenderSurfaceView();
    }

    /**
     * Get the current camera manager
     *
     * @return Get the Camera Manager for the Evvivo SDK
     */
    @Keep
    public CameraManager getCameraManager() {
        return _evvivoSDKInternal.getCameraManager();
    }

    /**
     * Get the current tracker manager
     *
     * @return Get the Tracker Manager for the Evvivo SDK
     */
    @Keep
    public TrackerManager getTrackerManager() {
        return _evvivoSDKInternal.getTrackerManager();
    }

    /**
     * Get the permission manager instance to handle permissions.
     *
     * @return the instance of the {@link PermissionManager}.
     */
    @Keep
    public static PermissionManager getPermissionManager() {
        // Static, so permissions can be handled before an instance exists.
        return EvvivoSDKInternal.getPermissionManager();
    }

    /**
     * Get the plugin manager to know which plugins are available
     *
     * @return the {@link PluginManager}
     */
    @Keep
    public PluginManager getPluginManager() {
        return _evvivoSDKInternal.getPluginManager();
    }

    /**
     * Static, so a camera size can be resolved before setup; it passes through the camera2 flag.
     */
    @Keep
    public static CameraSize resolveCameraResolution(@NonNull Context activityContext, @NonNull CameraSettings.CameraResolution cameraResolution,
                                                     @NonNull CameraSettings.CameraPosition cameraPosition, boolean camera2Enabled) {
        return EvvivoSDKInternal.resolveCameraSize(activityContext, cameraResolution, cameraPosition, camera2Enabled);
    }
}
