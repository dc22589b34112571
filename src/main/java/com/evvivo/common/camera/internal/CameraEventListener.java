package com.evvivo.common.camera.internal;

/**
 * Receives the camera's open, close and error events.
 */
public interface CameraEventListener {

    void onCameraOpen();

    void onCameraClose();

    /**
     * Sent, for example, when the capture session cannot be configured.
     */
    void onCameraError();
}
