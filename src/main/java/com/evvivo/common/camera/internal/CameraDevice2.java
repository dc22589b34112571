/*
 * Declares the controls of an open camera as getter and setter pairs for zoom, focus mode, camera
 * position, torch and manual focus distance. It also has queries for maximum zoom, supported focus
 * modes and positions and manual focus availability, plus a setter for the target texture id.
 */
package com.evvivo.common.camera.internal;

import com.evvivo.common.camera.CameraSettings;

/**
 * Controls of an open camera, used by the camera manager.
 */
public interface CameraDevice2 {

    void setZoom(float zoom);

    float getZoom();

    float getMaxZoom();

    void setFocusMode(CameraSettings.CameraFocusMode focusMode);

    CameraSettings.CameraFocusMode getFocusMode();

    String[] getSupportedFocusModes();

    void setCameraPosition(CameraSettings.CameraPosition position);

    CameraSettings.CameraPosition getCameraPosition();

    String[] getSupportedCameraPositions();

    void setTorch(boolean on);

    boolean isTorchOn();

    boolean isManualFocusAvailable();

    void setManualFocusDistance(float focusDistance);

    float getManualFocusDistance();

    void setTargetTextureId(int textureId);
}
