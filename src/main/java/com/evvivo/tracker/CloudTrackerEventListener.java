/*
 * Deprecated callbacks from a CloudTracker: loading finished or failed, a recognition result with
 * a recognized flag and a JSON response, a failure with an error code, and an interruption.
 */
package com.evvivo.tracker;

import org.json.JSONObject;

@Deprecated
public interface                CloudTrackerEventListener
extends                         TrackerEventListener {

    void                        onTrackerFinishedLoading                    (CloudTracker tracker                                                           );

    void                        onTrackerLoadingError                       (CloudTracker tracker,                               String message         );

    void                        onRecognitionSuccessful                     (CloudTracker tracker,  boolean recognized, JSONObject response       );

    void                        onRecognitionFailed                         (CloudTracker tracker, int errorCode, String message                    );

    /**
     * The interval is a double, matching the parameter of startContinuousRecognition.
     */
    void                        onRecognitionInterruption                   (CloudTracker tracker,  double interval                                 );
}
