package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;

/**
 * The suggested interval is in whole milliseconds, while startContinuousRecognition takes a
 * double.
 */
@Keep
public interface ContinuousCloudRecognitionServiceInterruptionListener {

    /**
     * Continuous recognition was interrupted; the server suggests the given interval in
     * milliseconds.
     */
    @Keep
    void onInterruption(int suggestedInterval);
}
