/*
 * Forms the Java side of the native tracker manager. Each create method builds a Java wrapper,
 * registers it with the native core along with values from its configuration or fixed defaults,
 * and returns it. Destroy methods and most setters forward straight to native calls. The wrappers
 * hold this manager and call back into its package-level methods. Only the deprecated client and
 * cloud tracker factories record trackers in the list that pauseCloudTrackers and
 * resumeCloudTrackers walk.
 */
package com.evvivo.tracker.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evvivo.common.annotations.internal.NativeField;
import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.tracker.ClientTracker;
import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.CloudRecognitionServiceConfiguration;
import com.evvivo.tracker.CloudRecognitionServiceInitializationCallback;
import com.evvivo.tracker.CloudTracker;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerConfiguration;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.InstantTrackerConfiguration;
import com.evvivo.tracker.InstantTrackerListener;
import com.evvivo.tracker.InstantTrackingState;
import com.evvivo.tracker.ObjectTracker;
import com.evvivo.tracker.ObjectTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;
import com.evvivo.tracker.Tracker;
import com.evvivo.tracker.TrackerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * internal implementation of {@link TrackerManager}.
 */

public class TrackerManagerInternal implements NativeBinding, TrackerManager {

    /**
     * Only the deprecated create2d and create3d methods fill this list. Image, instant and object
     * trackers and recognition services are not listed, so pausing and resuming never reach them.
     */
    private final List<BaseTrackerInternal> trackers = new ArrayList<>();

    /**
     * No Java statement assigns this field; getNativePtr only returns it.
     */
    @NativeField
    private long nativePtr;

    /**
     * Used only by the three-argument createCloudRecognitionService. It holds the Europe URL until
     * setCloudRecognitionServerRegion changes it.
     */
    private String cloudRecognitionServerUrl = CloudRecognitionServiceConfiguration.SERVER_URL_EUROPE;

    /**
     * The three native steps run in this order: create the native side, pass it this manager, then
     * attach the SDK pointer.
     */
    public TrackerManagerInternal(long nativeSDKPtr) {
        createNative();
        setupCallback(this);
        setNativeSDK(nativeSDKPtr);
    }

    /**
     * Returns the keys of the physical height map as an array, or null when there is no
     * configuration.
     */
    private String[] getTargetNames( ImageTrackerConfiguration imageTrackerConfiguration) {
        String[] retArray = null;
        if( imageTrackerConfiguration!=null ) {
            HashMap<String, Integer> imageTargetSizeMap = imageTrackerConfiguration.getPhysicalTargetImageHeights();
            retArray = new String[imageTargetSizeMap.size()];
            imageTargetSizeMap.keySet().toArray(retArray);
        }
        return retArray;
    }

    /**
     * Unboxes the map's values into an int array; with no configuration it returns null. For a map
     * {"a"=20, "b"=30}, getTargetNames and this method give names and heights in the map's
     * iteration order, so name i pairs with height i as long as both walks visit the entries
     * alike. A null value throws NullPointerException while unboxing.
     */
    private int[] getTargetImageHeights( ImageTrackerConfiguration imageTrackerConfiguration) {
        int[] retArray = null;

        if( imageTrackerConfiguration!=null ) {
            HashMap<String, Integer> imageTargetSizeMap = imageTrackerConfiguration.getPhysicalTargetImageHeights();
            Integer[] srcArray = new Integer[imageTargetSizeMap.size()];
            retArray = new int[imageTargetSizeMap.size()];
            imageTargetSizeMap.values().toArray(srcArray);
            for( int i =0; i < srcArray.length; ++i ) {
                retArray[i] = srcArray[i].intValue();
            }
        }
        return retArray;
    }

    void stopExtendedTracking() {
        stopExtendedTrackingInternal();
    }

    /**
     * This and the neighbouring forwarding methods pass the Java object straight to the matching
     * native call and add nothing else.
     */
    public void recognize( CloudRecognitionService cloudRecognitionService ) {
        recognizeInternal( cloudRecognitionService );
    }

    public void startContinuousRecognition( CloudRecognitionService cloudRecognitionService, int intervalMillis ) {
        startContinuousRecognitionInternal(cloudRecognitionService, intervalMillis);
    }

    public void setDistanceChangedThreshold(ImageTracker imageTracker, int distanceChangedThreshold ) {
        setDistanceChangedThresholdInternal( imageTracker, distanceChangedThreshold );
    }

    void setExtendedTargets( ImageTracker imageTracker, String[] toBeRemovedTargets, String[] toBeActivatedTargets) {
        setExtendedTargetsInternal( imageTracker, toBeRemovedTargets, toBeActivatedTargets );
    }

    void setDeviceHeightAboveGround( InstantTracker instantTracker, float height ) {
        setDeviceHeightAboveGroundInternal( instantTracker, height );
    }

    void setState( InstantTracker instantTracker, InstantTrackingState state ) {
        // The native side receives state.getValue(), not the enum's ordinal.
        setStateInternal( instantTracker, state.getValue() );
    }

    void cancelLoading( TargetCollectionResource targetCollectionResource ) {
        cancelInternal( targetCollectionResource );
    }

    public void pauseCloudTrackers() {
        // Only listed trackers that are CloudTrackerInternal get pauseRecognition; every other
        // tracker is skipped, and resumeCloudTrackers filters the same way.
        for( Tracker tracker : trackers ) {
            if(tracker instanceof CloudTrackerInternal) {
                ((CloudTrackerInternal)tracker).pauseRecognition();
            }
        }
    }

    public void stopContinuousRecognition(CloudRecognitionService cloudRecognitionService) {
        stopContinuousRecognitionInternal(cloudRecognitionService);
    }

    void setTrackingPlaneOrientation(InstantTracker instantTracker, float planeOrientationDegree ) {
        setInstantTrackingPlaneOrientationInternal( instantTracker, planeOrientationDegree );
    }

    public void resumeCloudTrackers() {
        for( Tracker tracker : trackers ) {
            if(tracker instanceof CloudTrackerInternal) {
                ((CloudTrackerInternal)tracker).resumeRecognition();
            }
        }
    }

    /**
     * Returns an Object that InstantTrackerInternal casts to Vector3; it calls this from a thread
     * it starts for each conversion.
     */
    public
    @NonNull
    native Object convertScreenCoordinateToPointCloudCoordinate(float screenX, float screenY);

    @Override
    @Deprecated
    public ClientTracker create2dClientTracker(String imagesFileURL, String[] extendedTrackingTargets ) {
        // Each deprecated factory constructs the tracker, appends it to trackers, and returns it.
        ClientTrackerInternal tracker = new ClientTrackerInternal(this, Tracker.TrackingType.Tracking_2D, imagesFileURL, extendedTrackingTargets);
        trackers.add( tracker );
        return tracker;
    }

    @Override
    @Deprecated
    public ClientTracker create2dClientTracker(String imagesFileURL) {
        // Passes an empty array, not null, for the extended tracking targets, whereas
        // create3dClientTracker passes null.
        return create2dClientTracker(imagesFileURL, new String[0]);
    }

    @Override
    @Deprecated
    public CloudTracker create2dCloudTracker(String authenticationToken, String collectionId) {
        return create2dCloudTracker( authenticationToken, collectionId, new String[0] );
    }

    @Override
    @Deprecated
    public CloudTracker create2dCloudTracker(String authenticationToken, String collectionId, String[] extendedTrackingTargets) {
        CloudTrackerInternal tracker = new CloudTrackerInternal(this, authenticationToken, collectionId, extendedTrackingTargets);
        trackers.add( tracker );
        return tracker;
    }

    @Override
    @Deprecated
    public ClientTracker create3dClientTracker(String wtmc) {
        ClientTrackerInternal tracker = new ClientTrackerInternal(this, Tracker.TrackingType.Tracking_3D, wtmc, null);
        trackers.add( tracker );
        return tracker;
    }

    @Override
    public CloudRecognitionService createCloudRecognitionService( @Nullable String clientToken, @Nullable String targetCollectionId, @Nullable CloudRecognitionServiceInitializationCallback callback ) {
        // Fills a new configuration with the URL stored in cloudRecognitionServerUrl, then defers
        // to the four-argument version.
        CloudRecognitionServiceConfiguration configuration = new CloudRecognitionServiceConfiguration();
        configuration.setCloudRecognitionServerURL(cloudRecognitionServerUrl);

        return createCloudRecognitionService(clientToken, targetCollectionId, callback, configuration);
    }

    @Override
    public CloudRecognitionService createCloudRecognitionService( @Nullable String clientToken, @Nullable String targetCollectionId, @Nullable CloudRecognitionServiceInitializationCallback callback, @Nullable CloudRecognitionServiceConfiguration configuration ) {
        // Both identifiers are checked before anything is built or registered, so a null one
        // throws IllegalArgumentException and nothing reaches native code.
        if( clientToken == null || targetCollectionId == null ) {
            throw new IllegalArgumentException("Parameters clientToken and targetCollectionId may not be null");
        }

        CloudRecognitionServiceInternal cloudRecognitionServiceInternal = new CloudRecognitionServiceInternal(this, clientToken, targetCollectionId, callback);
        // A null configuration falls back to the default URL of a new configuration, not to
        // cloudRecognitionServerUrl.
        registerCloudRecognitionServiceInCore( cloudRecognitionServiceInternal, clientToken, targetCollectionId, configuration == null? new CloudRecognitionServiceConfiguration().getcloudRecognitionServerURL() : configuration.getcloudRecognitionServerURL() );

        return cloudRecognitionServiceInternal;
    }

    @Override
    public ImageTracker createImageTracker( CloudRecognitionService cloudRecognitionService, ImageTrackerListener imageTrackerListener, ImageTrackerConfiguration imageTrackerConfiguration ) {
        ImageTrackerInternal imageTrackerInternal = new ImageTrackerInternal(this, cloudRecognitionService, imageTrackerListener, imageTrackerConfiguration);
        // Without a configuration the native side gets no extended targets, AUTO for range
        // extension, and null name and height arrays. Range extension is sent as an enum ordinal,
        // so its numbering follows the declaration order.
        registerImageTrackerWithCloudRecognitionServiceInCore( imageTrackerInternal, cloudRecognitionService, (imageTrackerConfiguration == null? null : imageTrackerConfiguration.getExtendedTargets()), (imageTrackerConfiguration == null ? ImageTrackerConfiguration.ImageRecognitionRangeExtension.AUTO.ordinal() : imageTrackerConfiguration.getImageRecognitionRangeExtension().ordinal()), getTargetNames(imageTrackerConfiguration), getTargetImageHeights(imageTrackerConfiguration) );

        return imageTrackerInternal;
    }

    @Override
    public ImageTracker createImageTracker( TargetCollectionResource targetCollectionResource, ImageTrackerListener imageTrackerListener, ImageTrackerConfiguration imageTrackerConfiguration ) {
        ImageTrackerInternal imageTrackerInternal = new ImageTrackerInternal(this, targetCollectionResource, imageTrackerListener, imageTrackerConfiguration);
        // Uses the same defaults as the cloud variant when no configuration is given, plus 1 for
        // the maximum number of concurrently trackable targets and 10 for the distance threshold.
        registerImageTrackerWithTargetCollectionResourceInCore( imageTrackerInternal, targetCollectionResource, (imageTrackerConfiguration == null? null : imageTrackerConfiguration.getExtendedTargets()), (imageTrackerConfiguration == null ? ImageTrackerConfiguration.ImageRecognitionRangeExtension.AUTO.ordinal() : imageTrackerConfiguration.getImageRecognitionRangeExtension().ordinal()), (imageTrackerConfiguration == null ? 1 : imageTrackerConfiguration.getMaximumNumberOfConcurrentlyTrackableTargets()), (imageTrackerConfiguration == null? 10 : imageTrackerConfiguration.getDistanceChangedThreshold()), getTargetNames(imageTrackerConfiguration), getTargetImageHeights(imageTrackerConfiguration) );

        return imageTrackerInternal;
    }

    @Override
    public InstantTracker createInstantTracker( InstantTrackerListener instantTrackerListener, InstantTrackerConfiguration instantTrackerConfiguration ) {
        // The listener is required because InstantTrackerInternal calls it without a null check.
        if( instantTrackerListener == null ) {
            throw new IllegalArgumentException("createInstantTracker requires an InstantTrackerListener");
        }

        // A null configuration is replaced with a default one, so its default height and plane
        // orientation are what gets registered.
        if( instantTrackerConfiguration == null) {
            instantTrackerConfiguration = new InstantTrackerConfiguration();
        }

        InstantTrackerInternal instantTrackerInternal = new InstantTrackerInternal(this, instantTrackerListener);

        registerInstantTrackerInCore( instantTrackerInternal, instantTrackerConfiguration.getDeviceHeightAboveGround(), instantTrackerConfiguration.getTrackingPlaneOrientation() );

        return instantTrackerInternal;
    }

    @Override
    public native void createNative();

    @Override
    public ObjectTracker createObjectTracker( TargetCollectionResource targetCollectionResource, ObjectTrackerListener objectTrackerListener, Object reserved ) {
        ObjectTrackerInternal objectTrackerInternal = new ObjectTrackerInternal( this, targetCollectionResource, objectTrackerListener, reserved );
        // Only the tracker and the resource reach native registration; reserved is not passed to
        // native code.
        registerObjectTrackerWithTargetCollectionResourceInCore( objectTrackerInternal, targetCollectionResource );
        return objectTrackerInternal;
    }

   @Override
    public TargetCollectionResource createTargetCollectionResource(String path, TargetCollectionResourceLoadingCallback callback ) {
        TargetCollectionResourceInternal targetCollectionResourceInternal = new TargetCollectionResourceInternal(this, path, callback);
        registerTargetCollectionResourceInCore(targetCollectionResourceInternal, (path.startsWith("file") || path.startsWith("http") || path.startsWith("www")) ? path : "file://"+path);
        return targetCollectionResourceInternal;
    }

    @Override
    public void destroyCloudRecognitionService( CloudRecognitionService cloudRecognitionService ) {
        // The destroy methods go straight to native code and leave the trackers list untouched.
        destroyCloudRecognitionServiceInternal(cloudRecognitionService);
    }

    @Override
    public void destroyImageTracker( ImageTracker imageTracker ) {
        destroyImageTrackerInternal( imageTracker );
    }

    @Override
    public void destroyInstantTracker( InstantTracker instantTracker ) {
        destroyInstantTrackerInternal( instantTracker );
    }

    @Override
    public native void destroyNative();

    @Override
    public void destroyObjectTracker( ObjectTracker objectTracker ) {
        destroyObjectTrackerInternal( objectTracker );
    }

    @Override
    public void destroyTargetCollectionResource( TargetCollectionResource targetCollectionResource ) {
        destroyTargetCollectionResourceInternal( targetCollectionResource );
    }

    /**
     * The cast requires a BaseTrackerInternal, so any other Tracker throws ClassCastException; the
     * tracker also stays in the trackers list.
     */
    @Override
    @Deprecated
    public void destroyTracker( Tracker tracker ) {
        ((BaseTrackerInternal)tracker).destroyTracker();
    }

    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    @Override
    @Deprecated
    public void setCloudRecognitionServerRegion( ServerRegion serverRegion ) {
        // Any value other than AMERICAS, including null, selects Europe. Services already created
        // keep the URL they were registered with, because the URL is only read at creation.
        cloudRecognitionServerUrl = (serverRegion == ServerRegion.AMERICAS) ? CloudRecognitionServiceConfiguration.SERVER_URL_AMERICAS : CloudRecognitionServiceConfiguration.SERVER_URL_EUROPE;
    }

    /**
     * Each of these native entry points takes the Java wrapper object that the operation concerns,
     * as handed over by the methods above.
     */
    private native void cancelInternal(TargetCollectionResource targetCollectionResource );

    private native void destroyCloudRecognitionServiceInternal( CloudRecognitionService cloudRecognitionService );

    private native void destroyImageTrackerInternal( ImageTracker imageTracker );

    private native void destroyInstantTrackerInternal( InstantTracker instantTracker );

    private native void destroyObjectTrackerInternal( ObjectTracker objectTracker );

    private native void destroyTargetCollectionResourceInternal( TargetCollectionResource targetCollectionResource );

    private native void recognizeInternal( CloudRecognitionService cloudRecognitionService );

    private native void registerCloudRecognitionServiceInCore( @NonNull CloudRecognitionService cloudRecognitionService, @NonNull String clientToken, @NonNull String targetCollectionId, @NonNull String serverURL );

    /**
     * imageTargetNames and imageTargetHeights are parallel arrays built by getTargetNames and
     * getTargetImageHeights.
     */
    private native void registerImageTrackerWithCloudRecognitionServiceInCore( ImageTracker imageTracker, CloudRecognitionService cloudRecognitionService, String[] extendedTargetNames, int imageRecognitionRangeExtension, String[] imageTargetNames, int[] imageTargetHeights );

    private native void registerImageTrackerWithTargetCollectionResourceInCore( ImageTracker imageTracker, TargetCollectionResource targetCollectionResource, String[] extendedTargetNames, int imageRecognitionRangeExtension, int maximumConcurrentlyTrackableTargets, int distanceChangedThreshold, String[] imageTargetNames, int[] imageTargetHeights );

    private native void registerInstantTrackerInCore( InstantTracker instantTracker, float deviceHeightAboveGround, float trackingPlaneOrientation );

    private native void registerObjectTrackerWithTargetCollectionResourceInCore( ObjectTracker objectTracker, TargetCollectionResource targetCollectionResource );

    private native void registerTargetCollectionResourceInCore( TargetCollectionResource targetCollectionResource, String path );

    private native void setDeviceHeightAboveGroundInternal( InstantTracker instantTracker, float height );

    private native void setExtendedTargetsInternal( ImageTracker imageTracker, String[] toBeRemovedTargets, String[] toBeActivatedTargets );

    private native void setInstantTrackingPlaneOrientationInternal( InstantTracker instantTracker, float planeOrientationDegree );

    private native void setNativeSDK( long nativePtr );

    public native void setDistanceChangedThresholdInternal( ImageTracker imageTracker, int distanceChangedThreshold );

    private native void setStateInternal( InstantTracker instantTracker, int state );

    private native void setupCallback( TrackerManagerInternal manager );

    /**
     * The interval arrives already truncated to int by CloudRecognitionServiceInternal.
     */
    private native void startContinuousRecognitionInternal( CloudRecognitionService cloudRecognitionService, int intervalMilliseconds );

    private native void stopContinuousRecognitionInternal( CloudRecognitionService cloudRecognitionService );

    private native void stopExtendedTrackingInternal();
}
