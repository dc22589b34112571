/*
 * Receives a tracker's lifecycle events, each naming the tracker concerned; errors carry an
 * integer code, and instant trackers also report tracking-state changes.
 */
package com.evvivo.tracker.internal;

import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.InstantTrackingState;
import com.evvivo.tracker.Tracker;

interface TrackerListener {

    void onTrackerReady(Tracker tracker);

    void onTrackerError(Tracker tracker, int errorCode);

    void onTrackerPaused(Tracker tracker);

    void onTrackerResumed(Tracker tracker);

    void onInstantTrackingStateChanged(InstantTracker tracker, InstantTrackingState state);

}
