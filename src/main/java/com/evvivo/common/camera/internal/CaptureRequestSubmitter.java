package com.evvivo.common.camera.internal;

import android.hardware.camera2.CaptureRequest;
import android.support.annotation.Nullable;

/**
 * Gives access to the running capture request and takes a changed one.
 */
interface CaptureRequestSubmitter {

    /**
     * @return the builder of the running request, or null while no session runs
     */
    @Nullable
    CaptureRequest.Builder getCaptureRequestBuilder();

    /**
     * Replaces the running repeating request; ignored while no session runs.
     */
    void updateCaptureRequest(CaptureRequest captureRequest);
}
