/*
 * Reports the end of the cloud recognition service setup: success, or an error code and message.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;

@Keep
public interface CloudRecognitionServiceInitializationCallback {

    @Keep
    void onInitialized();

    @Keep
    void onError(int errorCode, String errorMessage);
}
