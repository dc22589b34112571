package com.evvivo.tracker;

/**
 * All kinds of image, object, cloud, extended trackers can be used to recognize and track a variety of targets.
 * 
 * @deprecated <b>This class is deprecated, please use
 *             {@link com.evvivo.tracker.ImageTracker} or {@link com.evvivo.tracker.ObjectTracker} instead.</b>
 * 
 * @param <ListenerType>
 *            the inner class which extends {@link TrackerEventListener} and provides callbacks.
 */
@Deprecated
public interface Tracker<ListenerType extends TrackerEventListener> {

    /**
     * The kind of tracking that this tracker is trying to achieve.
     */
    @Deprecated
    enum TrackingType {
        /**
         * Selects image tracking: for this value a client tracker builds an image tracker and
         * applies the extended targets.
         */
        Tracking_2D, 
        /**
         * Any value other than Tracking_2D makes a client tracker build an object tracker without
         * a configuration.
         */
        Tracking_3D;
    }

    /**
     * Registers a listener that will be called when tracking information is available or when a target isn't tracked
     * anymore.
     * 
     * @param listener_
     *            the tracking listener.
     */
    void registerTrackerEventListener(ListenerType listener_);

    /**
     * Returns the kind of tracking of this {@link Tracker}.
     * 
     * @return the tracking type
     */
    TrackingType getTrackingType();

    /**
     * Stops the extended tracking.
     */
    void stopExtendedTracking();
}
