/*
 * Reports whether a client tracker's file loaded, with its path, or failed, with a message.
 */
package com.evvivo.tracker;

/**
 * Events of a {@link ClientTracker}.
 */
@Deprecated
public interface ClientTrackerEventListener extends TrackerEventListener {

    void onErrorLoading(ClientTracker tracker, String message);

    void onTrackerFinishedLoading(ClientTracker tracker, String trackerFilePath);
}
