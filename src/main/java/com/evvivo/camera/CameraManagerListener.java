package com.evvivo.camera;

import com.evvivo.common.annotations.internal.Keep;

/**
 * Callbacks are driven by InternalCameraManager attach, release and notifyCameraOpenFailed.
 */
@Keep
public interface CameraManagerListener {

    /**
     * The camera has been released.
     */
    @Keep
    void onCameraReleased();

    /**
     * The camera has been properly instantiated and is ready.
     */
    @Keep
    void onCameraOpen();

    /**
     * The camera could not be instantiated or opened.
     */
    @Keep
    void onCameraOpenFailure();
}
