package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;

/**
 * Callbacks for the start, stop and per-target updates of an instant tracker, and for changes to
 * its initialization pose and state.
 */
@Keep
public interface InstantTrackerListener {

    /**
     * Tracking was started by the provided InstantTracker.
     *
     * @param tracker tracker, start callback originated from
     */
    @Keep
    void onTrackingStarted( InstantTracker tracker );

    /**
     * Tracking was stopped by the provided InstantTracker.
     *
     * @param tracker tracker, stop callback originated from
     */
    @Keep
    void onTrackingStopped( InstantTracker tracker );

    /**
     * Tracked target was changed.
     *
     * @param tracker tracker which tracked this target
     * @param target  new target
     */
    @Keep
    void onTracked( InstantTracker tracker, InstantTarget target );

    /**
     * Tracking initialization state was changed.
     *
     * @param tracker                  tracker which initialization state was changed
     * @param newInitializationPose    new initialization state in the provided tracker
     */
    @Keep
    void onInitializationPoseChanged( InstantTracker tracker, InitializationPose newInitializationPose );

    /**
     * State of the provided instant tracker was changed.
     *
     * @param tracker  tracker which changed its state
     * @param newState new state that tracker moved to
     */
    @Keep
    void onStateChanged( InstantTracker tracker, InstantTrackingState newState );
}
