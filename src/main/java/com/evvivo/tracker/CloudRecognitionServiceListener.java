/*
 * Receives one cloud recognition outcome: a response object, or an error code with a message.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;

@Keep
public interface CloudRecognitionServiceListener {
    @Keep
    void onResponse( CloudRecognitionServiceResponse response );

    @Keep
    void onError( int errorResponseCode, String errorMessage );
}
