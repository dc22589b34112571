/*
 * Represents one image tracker created by TrackerManagerInternal, fed either by a cloud
 * recognition service or by a target collection resource. Its @NativeField methods forward tracker
 * events to the ImageTrackerListener with this tracker as the source. Its setters delegate to the
 * manager, passing this tracker along. The configuration object also records which extended
 * targets are currently active; setExtendedTargets reads that record and then rewrites it.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.annotations.internal.NativeField;
import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerConfiguration;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;

/**
 * internal implementation of {@link ImageTracker}.
 */

class ImageTrackerInternal implements ImageTracker {

    private TrackerManagerInternal trackerManager;
    private CloudRecognitionService cloudRecognitionService;
    private TargetCollectionResource targetCollectionResource;
    private ImageTrackerConfiguration configuration;
    private ImageTrackerListener listener;
    private boolean extendedTrackingActive = false;

    /**
     * Each package constructor runs the shared private one and then sets exactly one source, so
     * the other source field stays null.
     */
    ImageTrackerInternal(TrackerManagerInternal trackerManager, CloudRecognitionService cloudRecognitionService, ImageTrackerListener imageTrackerListener, ImageTrackerConfiguration imageTrackerConfiguration ) {
        this( trackerManager, imageTrackerListener, imageTrackerConfiguration );
        this.cloudRecognitionService = cloudRecognitionService;
    }

    ImageTrackerInternal(TrackerManagerInternal trackerManager, TargetCollectionResource targetCollectionResource, ImageTrackerListener imageTrackerListener, ImageTrackerConfiguration imageTrackerConfiguration ) {
        this( trackerManager, imageTrackerListener, imageTrackerConfiguration );
        this.targetCollectionResource = targetCollectionResource;
    }

    private ImageTrackerInternal( TrackerManagerInternal trackerManager, ImageTrackerListener imageTrackerListener, ImageTrackerConfiguration imageTrackerConfiguration ) {
        this.trackerManager = trackerManager;
        this.listener = imageTrackerListener;
        this.configuration = imageTrackerConfiguration;

        // Extended tracking counts as active only when the configuration lists extended targets at
        // construction, and no later call changes the flag.
        if(configuration != null && configuration.getExtendedTargets() != null ) {
            extendedTrackingActive = true;
        }
    }

    @Override
    public boolean isExtendedTrackingActive() {
        return extendedTrackingActive;
    }

    /**
     * The event methods call listener directly, so a tracker built with a null listener throws
     * NullPointerException at its first event.
     */
    @NativeField
    protected void targetLost(ImageTarget imageTarget) {
        listener.onImageLost( this, imageTarget );
    }

    @NativeField
    protected void targetRecognized(ImageTarget imageTarget) {
        listener.onImageRecognized( this, imageTarget );
    }

    @NativeField
    protected void trackerFailed(String errorMessage) {
        listener.onErrorLoadingTargets( this, ErrorCodes.IMAGE_TARGETS_LOAD_ERROR, errorMessage );
    }

    @NativeField
    protected void trackerInitialized() {
        listener.onTargetsLoaded( this );
    }

    @NativeField
    protected void tracking(ImageTarget imageTarget) {
        listener.onImageTracked( this, imageTarget );
    }

    @NativeField
    protected void updatedExtendedTrackingQuality(ImageTarget imageTarget, int oldTrackingQualityInt, int newTrackingQualityInt) {
        listener.onExtendedTrackingQualityChanged(this, imageTarget, oldTrackingQualityInt, newTrackingQualityInt );
    }

    @Override
    public void setDistanceChangedThreshold(int distanceChangedThreshold ) {
        trackerManager.setDistanceChangedThreshold( this, distanceChangedThreshold );
    }

    @Override
    public void setExtendedTargets(String [] extendedTargetsArray) {
        if( configuration != null ) {
            // The configured targets are sent as the ones to remove and the new array as the ones
            // to activate; only afterwards is the configuration overwritten. For example, with
            // {"a"} configured, a call with {"b","c"} sends remove {"a"} and activate {"b","c"},
            // then stores {"b","c"} for the next call. Without a configuration the remove list is
            // null on every call and nothing is recorded.
            trackerManager.setExtendedTargets( this, configuration.getExtendedTargets(), extendedTargetsArray );
        } else {
            trackerManager.setExtendedTargets( this, null, extendedTargetsArray );
        }
        if( configuration != null ) {
            configuration.setExtendedTargets(extendedTargetsArray);
        }
    }

    @Override
    public void stopExtendedTracking() {
        // The manager call takes no tracker argument, so nothing identifies which tracker asked
        // for the stop.
        trackerManager.stopExtendedTracking();
    }
}
