/*
 * Forwards every CameraManager call to the camera of the attached CameraController2, and reports
 * the camera lifecycle to one optional listener. attach and release swap the controller, and each
 * announces the change to the listener. While no controller is attached, setters do nothing and
 * getters return fallbacks: null for position and focus mode, 1.0 for zoom, 0.0 for focus
 * distance, and false for the boolean queries.
 */
package com.evvivo.camera.internal;

import com.evvivo.camera.CameraManager;
import com.evvivo.camera.CameraManagerListener;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.internal.CameraController2;

public class InternalCameraManager implements CameraManager {

    /**
     * Null until attach and again after release; every camera method checks it before calling
     * getCamera.
     */
    private CameraController2 cameraController;
    private CameraManagerListener listener = null;

    /**
     * The controller is cleared before the listener runs, so a listener that queries the manager
     * inside onCameraReleased already gets the fallback values.
     */
    public void release() {
        cameraController = null;
        if (listener != null) {
            listener.onCameraReleased();
        }
    }

    /**
     * The controller is stored before onCameraOpen fires, so the listener can use the setters from
     * inside that callback.
     */
    public void attach(CameraController2 cameraController_) {
        cameraController = cameraController_;
        if (listener != null) {
            listener.onCameraOpen();
        }
    }

    /**
     * Leaves cameraController untouched, so a controller attached earlier stays in use.
     */
    public void notifyCameraOpenFailed() {
        if (listener != null) {
            listener.onCameraOpenFailure();
        }
    }

    @Override
    public void disableCameraFlashLight() {
        if (cameraController != null) {
            cameraController.getCamera().setTorch(false);
        }
    }

    @Override
    public void enableCameraFlashLight() {
        if (cameraController != null) {
            cameraController.getCamera().setTorch(true);
        }

    }

    @Override
    public CameraSettings.CameraPosition getCameraPosition() {
        return cameraController != null
                ? cameraController.getCamera().getCameraPosition()
                : null;
    }

    @Override
    public float getCurrentZoomLevel() {
        // 1.0 matches what the interface promises for cameras without zoom.
        return cameraController != null
                ? cameraController.getCamera().getZoom()
                : 1.0f;
    }

    @Override
    public CameraSettings.CameraFocusMode getFocusMode() {
        return cameraController != null
                ? cameraController.getCamera().getFocusMode()
                : null;
    }

    @Override
    public CameraManagerListener getListener() {
        return listener;
    }

    @Override
    public float getManualFocusDistance() {
        return cameraController != null
                ? cameraController.getCamera().getManualFocusDistance()
                : 0.0f;
    }

    @Override
    public float getMaxZoomLevel() {
        return cameraController != null
                ? cameraController.getCamera().getMaxZoom()
                : 1.0f;
    }

    @Override
    public boolean isCameraFlashLightEnabled() {
        return cameraController != null
                && cameraController.getCamera().isTorchOn();
    }

    @Override
    public boolean isManualFocusAvailable() {
        return cameraController != null
                && cameraController.getCamera().isManualFocusAvailable();
    }

    @Override
    public void setCameraPosition(CameraSettings.CameraPosition cameraPosition) {
        if (cameraController != null) {
            cameraController.getCamera().setCameraPosition(cameraPosition);
        }
    }

    @Override
    public void setFocusMode(CameraSettings.CameraFocusMode cameraFocusMode) {
        if (cameraController != null) {
            cameraController.getCamera().setFocusMode(cameraFocusMode);
        }
    }


    /**
     * Replaces any earlier listener; passing null turns off all three notifications.
     */
    @Override
    public void setListener(CameraManagerListener cameraManagerListener) {
        listener = cameraManagerListener;
    }

    @Override
    public void setManualFocusDistance(float distance) {
        if (cameraController != null) {
            cameraController.getCamera().setManualFocusDistance(distance);
        }
    }

    @Override
    public void setTextureId(int textureId_) {
        if (cameraController != null) {
            cameraController.getCamera().setTargetTextureId(textureId_);
        }
    }

    /**
     * No range check is done here; getMaxZoomLevel gives the upper bound callers should respect.
     */
    @Override
    public void setZoomLevel(float zoomLevel) {
        if (cameraController != null) {
            cameraController.getCamera().setZoom(zoomLevel);
        }
    }
}
