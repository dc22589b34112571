package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;

/**
 * A factory to create the desired {@link Tracker}.
 * 
 */
@Keep
public interface TrackerManager {

    /**
     * Target region for target recognition with cloud based trackers.
     * 
     * @deprecated <b>This enum is deprecated. Cloud target recognition
     *             with id and keys (see {@link com.evvivo.tracker.CloudRecognitionService CloudRecognitionService})
     *             replaces cloud target recognition tokens. Use
     *             {@link TrackerManager#createCloudRecognitionService(String, String, CloudRecognitionServiceInitializationCallback, CloudRecognitionServiceConfiguration)
     *             createCloudRecognitionService}.</b>
     */
    @Keep
    @Deprecated
    enum ServerRegion {

        /**
         * American region.
         */
        @Keep
        @Deprecated
        AMERICAS, 

        /**
         * European region.
         */
        @Keep
        @Deprecated
        EUROPE;
    }

    /**
     * Creates a client based 2D tracker. Target recognition will be done locally. The creation is done asynchronously
     * and if the creation was successful the
     * {@link ClientTrackerEventListener#onTrackerFinishedLoading(ClientTracker, String)} callback will be called.
     * 
     * @param collectionURI_
     *            the URI for local and remote content
     * @return the created client tracker
     * @deprecated <b>This function is deprecated. It is replaced by
     *             {@link TrackerManager#create2dClientTracker(String, String[])}.</b>
     */
    @Keep
    @Deprecated
    ClientTracker create2dClientTracker(String collectionURI_);

    /**
     * Creates a client based 2D tracker. Target recognition will be done locally. The creation is done asynchronously
     * and if the creation was successful the
     * {@link ClientTrackerEventListener#onTrackerFinishedLoading(ClientTracker, String)} callback will be called.
     * 
     * @param collectionURI_
     *            the URI for local and remote content
     * @param extendedTrackingTargets_
     *            the names of the targets for which extended tracking is enabled
     * @return the created client tracker
     */
    @Keep
    @Deprecated
    ClientTracker create2dClientTracker(String collectionURI_, String[] extendedTrackingTargets_);

    /**
     * Creates a cloud based 2D tracker. Target recognition will be done in the cloud. This kind of tracker provides
     * a simple interface to the developer.
     * 
     * @param token_
     *            the token for the requested user
     * @param targetCollectionID_
     *            the target collection ID on the cloud
     * @return the created cloud tracker
     * @see #setCloudRecognitionServerRegion(ServerRegion)
     * @deprecated <b>This function is deprecated. Cloud target
     *             recognition with id and keys (see {@link com.evvivo.tracker.CloudRecognitionService
     *             CloudRecognitionService}) replaces cloud target recognition tokens. Use
     *             {@link TrackerManager#createCloudRecognitionService(String, String, CloudRecognitionServiceInitializationCallback, CloudRecognitionServiceConfiguration)
     *             createCloudRecognitionService}.</b>
     */
    @Keep
    @Deprecated
    CloudTracker create2dCloudTracker(String token_, String targetCollectionID_);

    /**
     * Creates a cloud based 2D tracker. Target recognition will be done in the cloud.
     * 
     * @param token_
     *            the token for the requested user
     * @param targetCollectionID_
     *            the target collection ID on the cloud
     * @param extendedTracking_ the names of the targets in the collection for which extended tracking is enabled
     * @return the created cloud tracker
     * @see #setCloudRecognitionServerRegion(ServerRegion)
     * @deprecated <b>This function is deprecated. Cloud target
     *             recognition with id and keys (see {@link com.evvivo.tracker.CloudRecognitionService
     *             CloudRecognitionService}) replaces cloud target recognition tokens. Use
     *             {@link TrackerManager#createCloudRecognitionService(String, String, CloudRecognitionServiceInitializationCallback, CloudRecognitionServiceConfiguration)
     *             createCloudRecognitionService}.</b>
     */
    @Keep
    @Deprecated
    CloudTracker create2dCloudTracker(String token_, String targetCollectionID_, String[] extendedTracking_);

    /**
     * Creates a client based 3D tracker. Target recognition will be done locally. The creation is done asynchronously
     * and if the creation was successful the
     * {@link ClientTrackerEventListener#onTrackerFinishedLoading(ClientTracker, String)} callback will be called.
     * 
     * @param urlOfDotWtzFile_
     *            the URL for a local or remote package
     * @return the created client tracker
     * @deprecated <b>Use {@link #createObjectTracker(TargetCollectionResource, ObjectTrackerListener, Object)} instead.</b>
     */
    @Keep @Deprecated
    ClientTracker create3dClientTracker(String urlOfDotWtzFile_);

    /**
     * Destroys the given tracker (image based, object based or cloud based).
     * 
     * @param tracker_
     *            the tracker to destroy
     * @deprecated <b>This function is deprecated. It is replaced by {@link #destroyImageTracker(ImageTracker)},
     * {@link #destroyObjectTracker(ObjectTracker)} and {@link #destroyInstantTracker(InstantTracker)}.</b>
     */
    @Keep
    @Deprecated
    void destroyTracker(Tracker tracker_);

    /**
     * Configures the region of cloud recognition servers to use for cloud recognition for cloud based trackers. This
     * only applies for cloud based recognition using TrackerManager.create2dCloudTracker().
     * 
     * @param region_
     *            the server region to use ({@link ServerRegion#AMERICAS} or {@link ServerRegion#EUROPE})
     * @deprecated <b>This function is deprecated. Cloud target
     *             recognition with id and keys (see {@link com.evvivo.tracker.CloudRecognitionService
     *             CloudRecognitionService}) replaces cloud target recognition tokens.</b>
     */
    @Keep
    @Deprecated
    void setCloudRecognitionServerRegion(ServerRegion region_);

    /**
     * Creates an image based tracker. Target recognition will be done locally. If the collection can not be loaded an
     * error is reported in {@link ImageTrackerListener#onErrorLoadingTargets(ImageTracker, int, String)}. The creation
     * is performed asynchronously and if the creation was successful the
     * {@link ImageTrackerListener#onTargetsLoaded(ImageTracker)} callback will be called.
     * 
     * @param resource_ the resource used for creating the tracker. When the resource has been loaded the configuration will be applied on the image tracker.
     * @param listener_ the listener for receiving all events regarding the tracker.
     * @param configuration_ the tracker configuration, will be set on the tracker instance.
     * @return the created image tracker
     */
    @Keep
    ImageTracker createImageTracker(final TargetCollectionResource resource_, ImageTrackerListener listener_, final ImageTrackerConfiguration configuration_);

    /**
     * Creates a cloud based image tracker. Target recognition will be done in the cloud. If the collection can not be loaded an
     * error is reported in {@link ImageTrackerListener#onErrorLoadingTargets(ImageTracker, int, String)}. The creation
     * is performed asynchronously and if the creation was successful the
     * {@link ImageTrackerListener#onTargetsLoaded(ImageTracker)} callback will be called.
     * 
     * @param service_ the service for recognizing and tracking an image.
     * @param listener_ the listener for receiving all events regarding the tracker.
     * @param configuration_ the tracker configuration, will be set on the tracker instance.
     * @return the created image tracker
     */
    @Keep
    ImageTracker createImageTracker(final CloudRecognitionService service_, ImageTrackerListener listener_, final ImageTrackerConfiguration configuration_);

    /**
     * Creates an object based tracker. Target recognition will be done locally. If the collection can not be loaded an
     * error is reported in {@link ObjectTrackerListener#onErrorLoadingTargets(ObjectTracker, int, String)}. The creation
     * is performed asynchronously and if the creation was successful the
     * {@link ObjectTrackerListener#onTargetsLoaded(ObjectTracker)} callback will be called.
     * 
     * @param resource_ the resource used for creating the tracker.
     * @param listener_ the listener for receiving all events regarding the tracker.
     * @param configuration_ the tracker configuration, will be set on the tracker instance.
     * @return the created object tracker
     */
    @Keep
    ObjectTracker createObjectTracker(TargetCollectionResource resource_, ObjectTrackerListener listener_, Object configuration_);

    /**
     * Creates an instant tracker.
     * 
     * @param listener_
     *            the listener for receiving all events regarding the tracker.
     * @param configuration_ the tracker configuration, will be set on the tracker instance.
     * @return the created instant tracker
     */
    @Keep
    InstantTracker createInstantTracker(InstantTrackerListener listener_, final InstantTrackerConfiguration configuration_);

    /**
     * Destroys the given tracker (image based).
     *
     * @param tracker_
     *            the tracker to destroy
     */
    @Keep
    void destroyImageTracker(ImageTracker tracker_);

    /**
     * Destroys the given tracker (object based).
     *
     * @param tracker_
     *            the tracker to destroy
     */
    @Keep
    void destroyObjectTracker(ObjectTracker tracker_);

    /**
     * Destroys the given tracker (instant).
     *
     * @param tracker_
     *            the tracker to destroy
     */
    @Keep
    void destroyInstantTracker(InstantTracker tracker_);

    /**
     * Creates a target collection resource.
     * The creation is performed asynchronously and if the creation was successful the
     * {@link TargetCollectionResourceLoadingCallback#onFinish()} callback will be called.
     * @param url the URL for a local or remote target collection file.
     * @param loadingCallback the callback triggered if the loading succeeded or failed.
     * @return the created target collection resource
     */
    @Keep
    TargetCollectionResource createTargetCollectionResource(final String url, TargetCollectionResourceLoadingCallback loadingCallback);

    /**
     * Destroys the given target collection resource.
     * @param targetCollectionResourceID the resource to destroy
     */
    @Keep
    void destroyTargetCollectionResource(TargetCollectionResource targetCollectionResourceID);

    /**
     * Creates a cloud recognition service for a target collection on the cloud.
     * The creation is performed asynchronously and if the creation was successful the response is delivered on the
     * {@link CloudRecognitionServiceInitializationCallback#onInitialized()} call.
     *
     * @param clientId the client ID for the target collection on the cloud
     * @param clientSecret the client secret for the target collection on the cloud
     * @param initListener the listener on which create response will be delivered
     * @return the created service
     */
    @Keep
    @Deprecated
    CloudRecognitionService createCloudRecognitionService(String clientId, String clientSecret, CloudRecognitionServiceInitializationCallback initListener);

    /**
     * Creates a cloud recognition service for a target collection on the cloud.
     * The creation is performed asynchronously and if the creation was successful the response is delivered on the
     * {@link CloudRecognitionServiceInitializationCallback#onInitialized()} call.
     *
     * @param clientId the client ID for the target collection on the cloud
     * @param clientSecret the client secret for the target collection on the cloud
     * @param initListener the listener on which create response will be delivered
     * @param configuration the configuration for the recognition service
     * @return the created service
     */
    @Keep
    CloudRecognitionService createCloudRecognitionService(String clientId, String clientSecret, CloudRecognitionServiceInitializationCallback initListener,
         CloudRecognitionServiceConfiguration configuration);

    /**
     * Destroys the given cloud recognition service
     * @param service the service to destroy
     */
    @Keep
    void destroyCloudRecognitionService(CloudRecognitionService service);
}
