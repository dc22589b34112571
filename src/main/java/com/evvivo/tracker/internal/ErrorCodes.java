package com.evvivo.tracker.internal;

/**
 * Class holding values of error codes used to signalize errors by callbacks implemented by this SDK.
 */
public class ErrorCodes {

    /**
     * General tracking error.
     */
    public static final int TRACKING_ERROR = 1160;

    /**
     * Error reported via {@link com.evvivo.tracker.ImageTrackerListener#onErrorLoadingTargets}
     * when an image tracker fails.
     */
    public static final int IMAGE_TARGETS_LOAD_ERROR = 1161;

    /**
     * Error reported via {@link com.evvivo.tracker.CloudRecognitionServiceInitializationCallback#onError(int, String)}
     * when the cloud recognition service fails.
     */
    public static final int CLOUD_SERVICE_ERROR = 1190;

    /**
     * Cloud recognition error.
     */
    public static final int RECOGNITION_ERROR = 1191;

    /**
     * Error reported via {@link com.evvivo.tracker.ObjectTrackerListener#onErrorLoadingTargets}
     * when an object tracker fails.
     */
    public static final int OBJECT_TARGETS_LOAD_ERROR = 1220;
}
