package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;

/**
 * Recognition of targets by the cloud recognition server, once or continuously.
 */
@Keep
public interface CloudRecognitionService {

    @Keep
    String getClientToken();

    @Keep
    String getTargetCollectionId();

    @Keep
    boolean isInitialized();

    /**
     * Runs one recognition; the result comes through the listener.
     */
    @Keep
    void recognize(CloudRecognitionServiceListener listener);

    /**
     * @param interval milliseconds between two recognitions
     */
    @Keep
    void startContinuousRecognition(double interval, ContinuousCloudRecognitionServiceInterruptionListener interruptionListener, CloudRecognitionServiceListener listener);

    /**
     * Ends what startContinuousRecognition began.
     */
    @Keep
    void stopContinuousRecognition();
}
