/*
 * Callbacks from an ObjectTracker: targets loaded, or failed with an error code and message, then
 * recognized, tracked and lost events that each carry an ObjectTarget.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;

@Keep
public interface ObjectTrackerListener {

    @Keep
    void onTargetsLoaded(ObjectTracker tracker);

    @Keep
    void onErrorLoadingTargets(ObjectTracker tracker, int errorCode, String errorMessage);

    @Keep
    void onObjectRecognized(ObjectTracker tracker, ObjectTarget recognizedTarget);

    @Keep
    void onObjectTracked(ObjectTracker tracker, ObjectTarget trackedTarget);

    @Keep
    void onObjectLost(ObjectTracker tracker, ObjectTarget previouslyTrackedTarget);
}
