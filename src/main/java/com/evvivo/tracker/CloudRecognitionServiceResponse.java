/*
 * Carries a cloud recognition result: a recognized flag plus target information and metadata maps.
 * All three are set once in the constructor, and the getters return the stored maps, so changes to
 * a returned map change this object.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;

import java.util.HashMap;

@Keep
public final class CloudRecognitionServiceResponse {

    private boolean mRecognized;
    private HashMap<String, String> mTargetInformations;
    private HashMap<String, String> mMetadata;

    @Keep
    public CloudRecognitionServiceResponse( boolean recognized, HashMap<String, String> targetInformations, HashMap<String, String> metadata ) {
        this.mRecognized = recognized;
        this.mTargetInformations = targetInformations;
        this.mMetadata = metadata;
    }

    @Keep
    public HashMap<String, String> getMetadata() {
        return mMetadata;
    }

    @Keep
    public HashMap<String, String> getTargetInformations() {
        return mTargetInformations;
    }

    @Keep
    public boolean isRecognized() {
        return mRecognized;
    }
}
