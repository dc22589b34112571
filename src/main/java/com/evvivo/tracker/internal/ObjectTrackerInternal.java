/*
 * Passes the native events of one object tracker on to its ObjectTrackerListener, giving itself as
 * the source. Target-loading failures are tagged with ErrorCodes.OBJECT_TARGETS_LOAD_ERROR.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.annotations.internal.NativeField;
import com.evvivo.tracker.ObjectTarget;
import com.evvivo.tracker.ObjectTracker;
import com.evvivo.tracker.ObjectTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;

/**
 * internal implementation of {@link ObjectTracker}.
 */

class ObjectTrackerInternal implements ObjectTracker {

    private ObjectTrackerListener listener;
    private TrackerManagerInternal trackerManager;
    private TargetCollectionResource targetCollectionResource;

    /**
     * The reserved argument is accepted but not stored.
     */
    ObjectTrackerInternal(TrackerManagerInternal trackerManager, TargetCollectionResource targetCollectionResource, ObjectTrackerListener objectTrackerListener, Object reserved ) {
        this.trackerManager = trackerManager;
        this.targetCollectionResource = targetCollectionResource;
        this.listener = objectTrackerListener;
    }

    /**
     * The listener is not null-checked, so a tracker constructed without one throws
     * NullPointerException at its first event.
     */
    @NativeField
    protected void targetLost(ObjectTarget objectTarget) {
        listener.onObjectLost( this, objectTarget );
    }

    @NativeField
    protected void targetRecognized(ObjectTarget objectTarget) {
        listener.onObjectRecognized( this, objectTarget );
    }

    @NativeField
    protected void trackerFailed(String errorMessage) {
        listener.onErrorLoadingTargets( this, ErrorCodes.OBJECT_TARGETS_LOAD_ERROR, errorMessage );
    }

    @NativeField
    protected void trackerInitialized() {
        listener.onTargetsLoaded( this );
    }

    @NativeField
    protected void tracking(ObjectTarget objectTarget) {
        listener.onObjectTracked( this, objectTarget );
    }
}
