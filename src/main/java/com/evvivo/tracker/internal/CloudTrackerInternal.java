/*
 * Adapts a CloudRecognitionService plus an image tracker to the deprecated CloudTracker interface.
 * The constructor creates the service; once it initializes, an image tracker is built on it and
 * loading is reported as finished. Single and continuous recognition forward each service response
 * to onRecognitionSuccessful as a JSON object holding target-info and metadata sub-objects.
 * continuousInterval records whether continuous recognition was requested. While continuous
 * handling is enabled, recognizing a target stops continuous recognition and losing one restarts
 * it at the stored interval.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.tracking.RecognizedTarget;
import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.CloudRecognitionServiceInitializationCallback;
import com.evvivo.tracker.CloudRecognitionServiceListener;
import com.evvivo.tracker.CloudRecognitionServiceResponse;
import com.evvivo.tracker.CloudTracker;
import com.evvivo.tracker.CloudTrackerEventListener;
import com.evvivo.tracker.ContinuousCloudRecognitionServiceInterruptionListener;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerConfiguration;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.Tracker;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudTrackerInternal extends BaseTrackerInternal<CloudTracker, CloudTrackerEventListener>
                implements CloudTracker, ImageTrackerListener {

    /**
     * Null while no continuous recognition is requested. Otherwise it holds the requested interval
     * truncated to int (1500.9 becomes 1500). Pausing keeps it so that resuming can restart at the
     * same interval.
     */
    private Integer                         continuousInterval        = null;
    /**
     * Cleared only by deactivateContinuousRecognitionHandling. While true, recognizing a target
     * stops continuous recognition and losing one restarts it.
     */
    private boolean                         continuousHandlingEnabled = true;
    private final String                    authenticationToken;
    private final String                    collectionId;

    private TrackerManagerInternal          manager;
    private CloudRecognitionService         cloudRecognitionService;
    private ImageTracker                    imageTracker;

    public CloudTrackerInternal(TrackerManagerInternal manager_, String authenticationToken_, String collectionId_, final String[] extendedTrackingTargets) {
        super(Tracker.TrackingType.Tracking_2D);

        authenticationToken = authenticationToken_;
        collectionId = collectionId_;
        manager = manager_;

        // The authentication token and collection id are passed as the client id and client secret
        // arguments of the service factory.
        cloudRecognitionService = manager.createCloudRecognitionService(authenticationToken, collectionId, new CloudRecognitionServiceInitializationCallback() {
            @Override
            public void onError(int code, String error) {
                errorLoading(error);
            }

            @Override
            public void onInitialized() {
                // A null or empty extendedTrackingTargets leaves the configuration null.
                ImageTrackerConfiguration configuration = null;
                if (extendedTrackingTargets != null && extendedTrackingTargets.length > 0) {
                    configuration = new ImageTrackerConfiguration();
                    configuration.setExtendedTargets(extendedTrackingTargets);
                }

                imageTracker = manager.createImageTracker(cloudRecognitionService, CloudTrackerInternal.this, configuration);

                // Loading is reported here, right after the image tracker is created, instead of
                // waiting for onTargetsLoaded, which is empty for that reason.
                trackerFinishedLoading();
            }
        });
    }

    /**
     * Builds {TARGET_INFO_KEY: {...}, METADATA_KEY: {...}} from the response's two string maps. If
     * a JSONException occurs, the result falls back to "{}", which trackingData still parses and
     * forwards.
     */
    private String responseToJson(CloudRecognitionServiceResponse response_) {
        String responseAsJson = "{}";
        try {
            JSONObject responseJson = new JSONObject(), targetInfo = new JSONObject(), metadata = new JSONObject();
            Map<String, String> respInfo = response_.getTargetInformations(),
                                respMetadata = response_.getMetadata();

            //fill target informations
            for (Map.Entry<String, String> entry : respInfo.entrySet()) {
                targetInfo.put(entry.getKey(), entry.getValue());
            }

            //fill metadata
            for (Map.Entry<String, String> entry : respMetadata.entrySet()) {
                metadata.put(entry.getKey(), entry.getValue());
            }

            responseJson.put(CloudRecognitionServiceInternal.TARGET_INFO_KEY, targetInfo);
            responseJson.put(CloudRecognitionServiceInternal.METADATA_KEY, metadata);
            responseAsJson = responseJson.toString();
        } catch (JSONException ex_) {}

        return responseAsJson;
    }

    /**
     * Does nothing unless continuous recognition was started. It leaves continuousInterval set, so
     * restartActiveRecognition can resume later.
     */
    private void stopActiveRecognition() {
        if (continuousInterval != null) {
            cloudRecognitionService.stopContinuousRecognition();
        }
    }

    /**
     * Restarts through startContinuousRecognition, which writes the same interval back into
     * continuousInterval.
     */
    private void restartActiveRecognition() {
        if (continuousInterval != null) {
            startContinuousRecognition(continuousInterval);
        }
    }

    /**
     * A pause and resume pair restarts continuous recognition at the stored interval. Resume
     * without an earlier start, or after stopContinuousRecognition, does nothing.
     */
    public void pauseRecognition() {
        stopActiveRecognition();
    }

    public void resumeRecognition() {
        restartActiveRecognition();
    }

    /**
     * The int interval suggested by the service interruption listener arrives here widened to
     * double.
     */
    protected void continuousInterruptionEncountered(double suggestedInterval_) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onRecognitionInterruption(this, suggestedInterval_);
        }
    }

    @Override
    public void deactivateContinuousRecognitionHandling() {
        // Nothing here sets the flag back to true, so this switch is permanent for the instance.
        continuousHandlingEnabled = false;
    }

    /**
     * imageTracker exists only after the service initialized, so it may still be null here.
     */
    @Override
    protected void destroyTracker() {
        if(cloudRecognitionService != null) {
            manager.destroyCloudRecognitionService(cloudRecognitionService);
        }
        if(imageTracker != null) {
            manager.destroyImageTracker(imageTracker);
        }
    }

    /**
     * Both service initialization errors and image tracker loading errors arrive here, without
     * their error codes.
     */
    protected void errorLoading(String message) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onTrackerLoadingError(this, message);
        }
    }

    @Override
    public String getAuthenticationToken() {
        return authenticationToken;
    }

    @Override
    public String getCollectionId() {
        return collectionId;
    }

    @Override
    public void onErrorLoadingTargets(ImageTracker tracker, int errorCode, String errorMessage) {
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
    public void onTargetsLoaded(ImageTracker tracker) {
        //do nothing -> loading is reported from onInitialized() of the cloud recognition service callback
    }

    protected void recognitionFailed(int errorCode_, String errorMessage_) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onRecognitionFailed(this, errorCode_, errorMessage_);
        }
    }

    /**
     * A single recognition request. Its response goes through the same JSON path as continuous
     * recognition but does not touch continuousInterval.
     */
    @Override
    public void recognize() {
        cloudRecognitionService.recognize(new CloudRecognitionServiceListener() {
            @Override
            public void onError(int errorCode, String error) {
                recognitionFailed(errorCode, error);
            }

            @Override
            public void onResponse(CloudRecognitionServiceResponse response) {
                trackingData(response.isRecognized(), responseToJson(response));
            }
        });
    }

    @Override
    public void startContinuousRecognition(double interval_) {
        cloudRecognitionService.startContinuousRecognition(interval_, new ContinuousCloudRecognitionServiceInterruptionListener() {
            @Override
            public void onInterruption(int suggestedInterval) {
                continuousInterruptionEncountered(suggestedInterval);
            }
        }, new CloudRecognitionServiceListener() {
            @Override
            public void onError(int errorCode, String error) {
                recognitionFailed(errorCode, error);
            }

            @Override
            public void onResponse(CloudRecognitionServiceResponse response) {
                trackingData(response.isRecognized(), responseToJson(response));
            }
        });
        // Stored only after the service call returns. A later pause or resume reuses this
        // truncated value, so 0.5 becomes 0 on restart.
        continuousInterval = (int) interval_;
    }

    @Override
    public void stopContinuousRecognition() {
        stopActiveRecognition();
        // Clearing the interval after stopping means later pause, resume, or target events no
        // longer restart recognition.
        continuousInterval = null;
    }

    @Override
    public void stopExtendedTracking() {
        manager.stopExtendedTracking();
    }

    @Override
    protected void targetLost(final String targetName_) {
        // Listeners are notified first, then continuous recognition restarts, if it was started
        // and handling is still enabled.
        super.targetLost(targetName_);
        if (continuousHandlingEnabled) {
            restartActiveRecognition();
        }
    }

    @Override
    protected void targetRecognized(final String targetName_) {
        // Listeners are notified first, then continuous recognition stops while the target is
        // tracked. The stored interval is kept so that losing the target can restart it.
        super.targetRecognized(targetName_);
        if (continuousHandlingEnabled) {
            stopActiveRecognition();
        }
    }

    protected void trackerFinishedLoading() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onTrackerFinishedLoading(this);
        }
    }

    /**
     * The JSON string is parsed back into a JSONObject. If parsing throws, no listener is notified
     * of the response at all.
     */
    protected void trackingData(boolean positiveRecognition, String responseJson) {
        try {
            JSONObject jsonObj = new JSONObject(responseJson);
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onRecognitionSuccessful(this, positiveRecognition, jsonObj);
            }
        } catch (JSONException e) {}
    }
}
