/*
 * Holds which cloud recognition server value to use, starting from the Europe constant; because
 * the setter rejects null, the getter never returns null.
 */
package com.evvivo.tracker;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.annotations.internal.NativeField;

@NativeField
@Keep
public final class CloudRecognitionServiceConfiguration {

    @NativeField
    @Keep
    public final static String    SERVER_URL_EUROPE    = "europe";

    @NativeField
    @Keep
    public final static String    SERVER_URL_AMERICAS  = "americas";

    /**
     * Can hold either constant or any other non-null string, since the setter does not compare its
     * argument with the constants.
     */
    @NonNull
    private String mCloudRecognitionServerURL = SERVER_URL_EUROPE;

    @Keep
    public CloudRecognitionServiceConfiguration() {
    }

    @Keep
    @NonNull
    public String getcloudRecognitionServerURL() {
        return mCloudRecognitionServerURL;
    }

    @Keep
    public void setCloudRecognitionServerURL(@Nullable String cloudRecognitionServerURL ) {
        if ( cloudRecognitionServerURL == null ) {
            throw new IllegalArgumentException( "Parameter cloudRecognitionServerURL may not be null." );
        }

        this.mCloudRecognitionServerURL = cloudRecognitionServerURL;
    }
}
