/*
 * Adapts the resource-based image and object trackers to the deprecated ClientTracker interface.
 * The constructor asks the manager to load a target collection from the URL. When that load
 * finishes, it creates an image tracker for Tracking_2D or an object tracker otherwise, and
 * registers itself as that tracker's listener. Image and object events are then turned into
 * name-based or RecognizedTarget events for ClientTrackerEventListeners. Failures from either the
 * collection load or the tracker load reach listeners through onErrorLoading.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.tracking.RecognizedTarget;
import com.evvivo.tracker.ClientTracker;
import com.evvivo.tracker.ClientTrackerEventListener;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerConfiguration;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.ObjectTarget;
import com.evvivo.tracker.ObjectTracker;
import com.evvivo.tracker.ObjectTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;
import com.evvivo.tracker.Tracker;

public class ClientTrackerInternal extends BaseTrackerInternal<ClientTracker, ClientTrackerEventListener>
                implements ClientTracker, ImageTrackerListener, ObjectTrackerListener {

    private final String collectionUrl;

    private TrackerManagerInternal manager;
    private TargetCollectionResource targetCollectionResource;
    private ImageTracker imageTracker;
    private ObjectTracker objectTracker;

    /**
     * extendedTrackingTargets is only used for Tracking_2D. When it is null or empty, the image
     * tracker is created with a null configuration.
     */
    public ClientTrackerInternal(TrackerManagerInternal manager_, Tracker.TrackingType trackingType, String collectionUrl_, final String[] extendedTrackingTargets) {
        super(trackingType);

        collectionUrl = collectionUrl_;
        manager = manager_;

        // onFinish reads the targetCollectionResource field, so it relies on this assignment
        // completing before the loading callback runs.
        targetCollectionResource = manager.createTargetCollectionResource(collectionUrl, new TargetCollectionResourceLoadingCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                errorLoading(errorMessage);
            }

            @Override
            public void onFinish() {
                ImageTrackerConfiguration configuration = null;
                if(mTrackingType == Tracker.TrackingType.Tracking_2D) {
                    if (extendedTrackingTargets != null && extendedTrackingTargets.length > 0) {
                        configuration = new ImageTrackerConfiguration();
                        configuration.setExtendedTargets(extendedTrackingTargets);
                    }

                    // The tracker fields are filled only inside onFinish. Until then,
                    // destroyTracker releases just the collection resource.
                    imageTracker = manager.createImageTracker(targetCollectionResource, ClientTrackerInternal.this, configuration);
                } else {
                    // Object trackers always get a null configuration, so extendedTrackingTargets
                    // has no effect in 3D mode.
                    objectTracker = manager.createObjectTracker(targetCollectionResource, ClientTrackerInternal.this, null);
                }
            }
        });
    }

    /**
     * The resource is destroyed before the tracker built from it. Either tracker may still be null
     * if loading had not finished or failed.
     */
    @Override
    protected void destroyTracker() {
        if(targetCollectionResource != null) {
            manager.destroyTargetCollectionResource(targetCollectionResource);
        }
        if(imageTracker != null) {
            manager.destroyImageTracker(imageTracker);
        }
        if(objectTracker != null) {
            manager.destroyObjectTracker(objectTracker);
        }
    }

    /**
     * Listeners receive only the message; error codes from the resource and tracker callbacks are
     * dropped here.
     */
    protected void errorLoading(String message) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onErrorLoading(this, message);
        }
    }

    @Override
    public void onErrorLoadingTargets(ImageTracker tracker, int errorCode, String errorMessage) {
        errorLoading(errorMessage);
    }

    @Override
    public void onErrorLoadingTargets(ObjectTracker tracker, int errorCode, String errorMessage) {
        errorLoading(errorMessage);
    }

    @Override
    public void onExtendedTrackingQualityChanged(ImageTracker tracker, ImageTarget imageTarget, int oldTrackingQuality, int newTrackingQuality) {
        updatedExtendedTrackingQuality(imageTarget.getName(), oldTrackingQuality, newTrackingQuality);
    }

    @Override
    public void onImageLost(ImageTracker tracker, ImageTarget imageTarget) {
        targetLost(imageTarget.getName());
    }

    @Override
    public void onImageRecognized(ImageTracker tracker, ImageTarget imageTarget) {
        targetRecognized(imageTarget.getName());
    }

    /**
     * Copies the image target's matrices, distance and camera-frame position into a new
     * RecognizedTarget on every tracked event, so listeners never hold the ImageTarget itself.
     */
    @Override
    public void onImageTracked(ImageTracker tracker, ImageTarget target) {
        RecognizedTarget trackable = new RecognizedTarget();
        trackable.setName(target.getName());
        trackable.setProjectionMatrix(target.getProjectionMatrix());
        trackable.setViewMatrix(target.getViewMatrix());
        trackable.setModelViewProjectionMatrix(target.getModelViewProjectionMatrix());
        trackable.setDistanceToTarget(target.getDistanceToTarget());
        trackable.setTargetPositionInCameraFrame(target.getTargetPositionInCameraFrame());
        tracking(trackable);
    }

    @Override
    public void onObjectLost(ObjectTracker tracker, ObjectTarget target) {
        targetLost(target.getName());
    }

    @Override
    public void onObjectRecognized(ObjectTracker tracker, ObjectTarget objectTarget) {
        targetRecognized(objectTarget.getName());
    }

    /**
     * Object targets report a distance of 0 and no camera-frame position, unlike onImageTracked.
     */
    @Override
    public void onObjectTracked(ObjectTracker tracker, ObjectTarget target) {
        RecognizedTarget trackable = new RecognizedTarget();
        trackable.setName(target.getName());
        trackable.setProjectionMatrix(target.getProjectionMatrix());
        trackable.setViewMatrix(target.getViewMatrix());
        trackable.setModelViewProjectionMatrix(target.getModelViewProjectionMatrix());
        trackable.setDistanceToTarget(0);
        tracking(trackable);
    }

    /**
     * Both onTargetsLoaded overloads report the URL given at construction as the loaded file path,
     * whichever tracker type finished.
     */
    @Override
    public void onTargetsLoaded(ImageTracker tracker) {
        trackerFinishedLoading(collectionUrl);
    }

    @Override
    public void onTargetsLoaded(ObjectTracker tracker) {
        trackerFinishedLoading(collectionUrl);
    }

    /**
     * Delegates to the manager rather than to the tracker created here.
     */
    @Override
    public void stopExtendedTracking() {
        manager.stopExtendedTracking();
    }

    protected void trackerFinishedLoading(String trackerFilePath_) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onTrackerFinishedLoading(this, trackerFilePath_);
        }
    }
}
