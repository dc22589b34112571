package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;

/**
 * Result of loading a target collection resource; called on the main thread.
 */
@Keep
public interface TargetCollectionResourceLoadingCallback {

    /**
     * The failure outcome; onFinish reports success.
     */
    @Keep
    void onError(int errorCode, String errorMessage);

    @Keep
    void onFinish();
}
