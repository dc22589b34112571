package com.evvivo.camera;

import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.camera.CameraSettings;

/**
 * Manage the camera during AR experiences
 */
@Keep
public interface CameraManager {

    /**
     * Set the Listener to notify the lifecycle of the camera
     * @param cameraManagerListener the {@link CameraManagerListener} to be notified
     */
    @Keep
    void setListener(CameraManagerListener cameraManagerListener);

    /**
     * Get the current listener for Camera Manager
     * @return the current {@link CameraManagerListener}
     */
    @Keep
    CameraManagerListener getListener();

    /**
     * Get the current chosen {@link com.evvivo.common.camera.CameraSettings.CameraFocusMode}
     * @return get the current focus mode of the camera
     */
    @Keep
    CameraSettings.CameraFocusMode getFocusMode();

    /**
     * Set the {@link com.evvivo.common.camera.CameraSettings.CameraFocusMode} supported by the camera
     * @param focusMode the desired focus mode for the camera
     */
    @Keep
    void setFocusMode(CameraSettings.CameraFocusMode focusMode);

    /**
     * Get the current chosen camera position ({@link com.evvivo.common.camera.CameraSettings.CameraPosition})
     * @return the current camera position
     */
    @Keep
    CameraSettings.CameraPosition getCameraPosition();

    /**
     * Set the {@link com.evvivo.common.camera.CameraSettings.CameraPosition} to back or front position
     * @param cameraPosition the desired camera position
     */
    @Keep
    void setCameraPosition(CameraSettings.CameraPosition cameraPosition);

    /**
     * Provides a new texture id which is used as the render target for the camera frame.
     *
     * @param textureId_ the texture id which is used as the render target for the camera frame.
     */
    @Keep
    void setTextureId(int textureId_);

    /**
     * Return if the device supports manual focus
     * @return true if it does false otherwise
     */
    @Keep
    boolean isManualFocusAvailable();

    /**
     * Returns manual focus distance as a fraction.
     *
     * @return the manual focus distance fraction (only available if manual focus is supported, see {@link #isManualFocusAvailable()}
     */
    @Keep
    float getManualFocusDistance();

    /**
     * Sets the manual focus distance fraction.
     *
     * @param distance focus distance fraction = the inverse value of the distance (in meters) from the camera sensor plane.
     */
    @Keep
    void setManualFocusDistance(float distance);

    /**
     * Returns whether the flash light is enabled.
     *
     * @return true, if flash light is enabled.
     */
    @Keep
    boolean isCameraFlashLightEnabled();

    /**
     * Enables the camera's flash light if it has one.
     */
    @Keep
    void enableCameraFlashLight();

    /**
     * Disables the camera's flash light if it has one.
     */
    @Keep
    void disableCameraFlashLight();

    /**
     * Returns maximum camera zoom level. For cameras without zoom level, it will be 1.0.
     *
     * @return maximum zoom level.
     */
    @Keep
    float getMaxZoomLevel();

    /**
     * Returns camera's current zoom level. For cameras without zoom level, it will be 1.0.
     *
     * @return current zoom level.
     */
    @Keep
    float getCurrentZoomLevel();

    /**
     * Sets camera's zoom level. See {@link #getMaxZoomLevel()} for the maximum zoom level.
     *
     * @param zoomLevel_ zoom level
     */
    @Keep
    void setZoomLevel(float zoomLevel_);
}
