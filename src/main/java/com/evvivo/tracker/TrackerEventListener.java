package com.evvivo.tracker;

import com.evvivo.common.tracking.RecognizedTarget;

/**
 * Provides {@link Tracker} events via callbacks.
 * 
 * @deprecated <b>This class is deprecated, please use
 *             {@link com.evvivo.tracker.ImageTracker} or {@link com.evvivo.tracker.ObjectTracker} instead.</b>
 */
@Deprecated
public interface TrackerEventListener {

    /**
     * Accessing recognized target data.
     * 
     * @param tracker_
     *            the {@link Tracker} that triggered this method call
     * @param recognizedTarget_
     *            the recognized Evvivo target
     */
    void onTracking(Tracker tracker_, RecognizedTarget recognizedTarget_);

    /**
     * Target has been recognized.
     * 
     * @param tracker_
     *            the {@link Tracker} that triggered this method call
     * @param targetName_
     *            the name of the recognized target
     */
    void onTargetRecognized(Tracker tracker_, String targetName_);
    
    /**
     * Target is not recognized anymore.
     * 
     * @param tracker_
     *            the {@link Tracker} that triggered this method call
     * @param targetName_
     *            the name of the lost target
     */
    void onTargetLost(Tracker tracker_, String targetName_);
    
    /**
     * Reports the updated tracking quality of the extended tracking tracker.
     * 
     * @param tracker_ the {@link Tracker} that triggered this callback
     * @param targetName_
     * 			  the name of the recognized target
     * @param oldQuality_ the old tracking quality
     * @param newQuality_ the new tracking quality
     */
    void onExtendedTrackingQualityUpdate(final Tracker tracker_, final String targetName_, final int oldQuality_, final int newQuality_);
}
