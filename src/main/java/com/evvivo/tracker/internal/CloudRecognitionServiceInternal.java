/*
 * Connects one cloud recognition service to the app's callbacks. TrackerManagerInternal builds it
 * and registers it with native code, and its @NativeField methods pass native results on to the
 * stored app callbacks. A single recognition goes through recognize, which stores the listener and
 * asks the manager to run. Continuous mode also calls recognize from a Timer at a fixed rate. The
 * response, error and interruption methods all read the listener fields, so each reaches whichever
 * listener was stored most recently, and the initialized flag turns true only when the success
 * callback arrives.
 */
package com.evvivo.tracker.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evvivo.common.annotations.internal.NativeField;
import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.CloudRecognitionServiceInitializationCallback;
import com.evvivo.tracker.CloudRecognitionServiceListener;
import com.evvivo.tracker.CloudRecognitionServiceResponse;
import com.evvivo.tracker.ContinuousCloudRecognitionServiceInterruptionListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * internal implementation of {@link CloudRecognitionService}.
 */

class CloudRecognitionServiceInternal implements CloudRecognitionService {

    /**
     * These are the top-level keys read from a found response. If the target info object is
     * missing, both maps stay empty; if only the metadata object is missing, target info is filled
     * and metadata stays empty.
     */
    final static String TARGET_INFO_KEY = "targetInfo";
    final static String METADATA_KEY = "metadata";

    /**
     * Only cloudRecognitionServiceInitialized sets this, so a failure callback leaves it false.
     */
    private boolean initialized = false;
    private @Nullable CloudRecognitionServiceListener recognitionListener;
    private @Nullable ContinuousCloudRecognitionServiceInterruptionListener interruptionListener;
    private @Nullable CloudRecognitionServiceInitializationCallback initializationCallback;
    /**
     * Non-null only while continuous recognition runs; stopContinuousRecognition uses it to decide
     * whether there is anything to stop.
     */
    private @Nullable Timer continuousTimer = null;

    private
    @NonNull
    String clientToken;
    private
    @NonNull
    String targetCollectionId;
    private  @NonNull TrackerManagerInternal trackerManager;


    CloudRecognitionServiceInternal( @NonNull TrackerManagerInternal trackerManager, @NonNull String clientToken, @NonNull String targetCollectionId, @Nullable CloudRecognitionServiceInitializationCallback initializationCallback ) {
        this.trackerManager = trackerManager;
        this.clientToken = clientToken;
        this.targetCollectionId = targetCollectionId;
        this.initializationCallback = initializationCallback;
    }

    /**
     * Copies every top-level key using getString. A value that getString rejects throws
     * JSONException, which abandons the whole map rather than skipping that one key.
     */
    private HashMap<String,String> parseStringMap(JSONObject jsonObject ) throws JSONException {
       HashMap<String,String> result = new HashMap<>();
       Iterator<String> keys = jsonObject.keys();

       String key;
       while( keys.hasNext() ) {
           key = keys.next();
           result.put( key, jsonObject.getString(key) );
       }
       return result;
    }

    @NativeField
    protected void cloudRecognitionServiceFailed(String errorMessage) {
        if( initializationCallback != null ) {
            initializationCallback.onError(ErrorCodes.CLOUD_SERVICE_ERROR, errorMessage);
        }
    }

    @NativeField
    protected void cloudRecognitionServiceInitialized() {
        initialized = true;

        if( initializationCallback != null ) {
            initializationCallback.onInitialized( );
        }
    }

    @NativeField
    protected void cloudRecognitionServiceReceivedTrackingData(boolean found, String jsonString ) {

        HashMap<String, String> targetInfo = new HashMap<>();
        HashMap<String, String> metadata = new HashMap<>();

        // When found is false the JSON is never parsed, and the listener receives empty maps.
        if( found ) {
            try {
                JSONObject root = new JSONObject( jsonString );

                // get target info
                targetInfo = parseStringMap(root.getJSONObject(TARGET_INFO_KEY));
                // get metadata
                metadata = parseStringMap(root.getJSONObject(METADATA_KEY));
            } catch (JSONException e) {
                // A parse error is only logged: the response still goes out with found true and
                // the maps as they stood when the exception was thrown.
                Log.e("evvivo", "Error parsing CloudRecognitionService response: " + e.getMessage());
            }
        }

        // Without a stored listener the result is silently dropped.
        if( recognitionListener != null ) {
            CloudRecognitionServiceResponse response = new CloudRecognitionServiceResponse( found, targetInfo, metadata );
            recognitionListener.onResponse( response );
        }
    }

    @NativeField
    protected void continuousInterruptionEncountered(double nextRecoIn) {
        if( interruptionListener != null ) {
            // The double is truncated toward zero before it is passed on, e.g. 2.9 becomes 2.
            interruptionListener.onInterruption((int) nextRecoIn);
        }
    }

    @Override
    public @NonNull String getClientToken() {
        return clientToken;
    }

    @Override
    public @NonNull String getTargetCollectionId() {
        return targetCollectionId;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @NativeField
    protected void recognitionFailed(int errorCode, String errorMessage) {
        if( recognitionListener != null ) {
            recognitionListener.onError( errorCode, errorMessage );
        }
    }

    @Override
    public void recognize( CloudRecognitionServiceListener callback ) {
        // The listener is stored before the native call so it is in place when a result arrives. A
        // second call before the first one answers replaces it, so both results go to the newer
        // listener.
        recognitionListener = callback;
        trackerManager.recognize(this);
    }

    @Override
    public void startContinuousRecognition(double interval, final ContinuousCloudRecognitionServiceInterruptionListener interruptionListener, final CloudRecognitionServiceListener recognitionListener) {
        // The interval is used in milliseconds, truncated to int for native code.
        // Timer.scheduleAtFixedRate throws for an interval of 0 or less. A second call first stops
        // the recognition the earlier one started.
        stopContinuousRecognition();
        trackerManager.startContinuousRecognition( this, (int)interval );

        this.interruptionListener = interruptionListener;
        this.recognitionListener = recognitionListener;

        // With a delay of 0 the first recognize runs at once, and later runs follow at the
        // interval. All of them are called on the Timer's own background thread, not on the
        // caller's thread.
        this.continuousTimer = new Timer();
        this.continuousTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Uses the captured parameter, so each tick stores this same listener again, even
                // if a one-off recognize call replaced the field in between.
                CloudRecognitionServiceInternal.this.recognize( recognitionListener );

            }
        }, 0, (long)interval);
    }

    @Override
    public void stopContinuousRecognition() {
        // Calling this when nothing runs does nothing. The native side is told to stop before the
        // Timer is cancelled and dropped; a cancelled Timer cannot be reused, so the next start
        // creates a new one.
        if( continuousTimer != null ) {
            trackerManager.stopContinuousRecognition(this);
            continuousTimer.cancel();
            continuousTimer = null;
        }
    }
}
