package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;

/**
 * Callbacks for target loading and for the recognized, tracked and lost lifecycle of image
 * targets. Extended tracking quality changes report both the old and the new quality value.
 */
@Keep
public interface                ImageTrackerListener {

    /**
     * This method is called once the targets are loaded by the SDK.
     */
    @Keep
    void                        onTargetsLoaded                            (ImageTracker tracker                 );

    /**
     * This method is called when the {@link ImageTracker} fails to load the targets.
     */
    @Keep
    void                        onErrorLoadingTargets                      (ImageTracker tracker, int errorCode, String errorMessage );

    /**
     * This method is called when an image was recognized.
     * The {@link ImageTarget} argument holds access to the recognized target.
     */
    @Keep
    void                        onImageRecognized                          (ImageTracker tracker, ImageTarget recognizedTarget);

    /**
     * This method is called for a tracked target.
     * The {@link ImageTarget} argument holds access to the tracked target.
     */
    @Keep
    void                        onImageTracked                             (ImageTracker tracker, ImageTarget trackedTarget);

    /**
     * This method is called when tracking is lost.
     * The {@link ImageTarget} argument holds access information about the target that was previously tracked.
     */
    @Keep
    void                        onImageLost                                (ImageTracker tracker, ImageTarget previouslyTrackedTarget);

    /**
     * This method is called when extended tracking quality changes for a {@link ImageTarget}.
     *
     * @param previousQuality the previous tracking quality
     * @param newQuality      the new tracking quality
     */
    @Keep
    void                        onExtendedTrackingQualityChanged            (ImageTracker tracker, ImageTarget target, int previousQuality, int newQuality);
}
