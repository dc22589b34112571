package com.evvivo.tracker;

/**
 * A tracker of the targets of a target collection file.
 *
 * @deprecated use {@link TrackerManager#createImageTracker} or {@link TrackerManager#createObjectTracker}
 */
@Deprecated
public interface ClientTracker extends Tracker<ClientTrackerEventListener> {
}
