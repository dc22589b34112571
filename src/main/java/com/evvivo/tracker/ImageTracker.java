package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;

/**
 * Controls extended tracking and the distance-change threshold of a running image tracker.
 */
@Keep
public interface                ImageTracker {

    /**
     * Sets the image targets to use for extended tracking.
     *
     * @param targets list of target names for extended tracking
     */
    @Keep
    void                        setExtendedTargets                          (String[] targets);

    /**
     * Stops extended tracking.
     */
    @Keep
    void                        stopExtendedTracking                        ();

    /**
     * Sets the distance change threshold of this tracker.
     *
     * @param distanceChangedThreshold the threshold
     */
    @Keep
    void                        setDistanceChangedThreshold                 (int distanceChangedThreshold);

    /**
     * @return true when at least one {@link ImageTarget} is extendedly tracked, otherwise false
     */
    @Keep
    boolean                     isExtendedTrackingActive                    ();
}
