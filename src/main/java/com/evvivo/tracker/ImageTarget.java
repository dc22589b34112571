package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.annotations.internal.NativeField;
import com.evvivo.common.tracking.Rectangle;
import com.evvivo.common.util.Vector2;

/**
 * This is a recognized target of an {@link ImageTracker}.
 *
 * The {@link ImageTarget} can be used to register {@link OnDistanceBetweenTargetsListener} for a given {@link ImageTarget}.
 */
@Keep
@NativeField
public interface ImageTarget extends Target {

    /**
     * @return the name of the recognized target
     */
    @Keep
    String                                   getName                               ();

    /**
     * @deprecated you should not use this method.
     */
    @Deprecated
    @Keep
    Rectangle                                getTargetPositionInCameraFrame        ();

    /**
     * Returns the unique ID of this {@link ImageTarget}.
     *
     * @return a unique ID from this {@link ImageTarget}
     */
    @Keep
    long                                     getUniqueId                           ();

    /**
     * @return a list of values that are used to scale the augmentation corresponding to the recognized target
     */
    @Keep
    Vector2<Float>                           getTargetScale                        ();

    /**
     * Sets the {@link OnDistanceBetweenTargetsListener} for distance changes between
     * two image targets.
     *
     * @param listener a {@link OnDistanceBetweenTargetsListener}
     */
    @Keep
    void                                     setOnDistanceBetweenTargetsListener   (OnDistanceBetweenTargetsListener listener);

    /**
     * @return the currently set {@link OnDistanceBetweenTargetsListener}
     */
    @Keep
    OnDistanceBetweenTargetsListener         getOnDistanceBetweenTargetsListener   ();

    /**
     * @return the physical image height of the recognized target
     */
    @Keep
    int                                      getPhysicalTargetImageHeight          ();

    /**
     * Get the distance of this {@link ImageTarget} center to another {@link ImageTarget} center.
     *
     * @param otherTarget the {@link ImageTarget} to calculate the distance to
     * @return the distance to the other target
     */
    @Keep
    float                                    getDistanceToImageTarget              (ImageTarget otherTarget);

    /**
     * Returns an int distance, unlike getDistanceToImageTarget, which takes another target and
     * returns a float.
     */
    @Keep
    int                                      getDistanceToTarget                   ();

    /**
     * Listener for distance changes between two image targets.
     */
    @Keep
    @NativeField
    interface OnDistanceBetweenTargetsListener {
        /**
         * Callback method notifying about updated distances between recognized targets.
         *
         * @param distance                   distance between imageTarget1 and imageTarget2
         * @param imageTarget1               first image target
         * @param imageTarget2               second image target
         */
        @Keep
        void onDistanceBetweenTargetsChanged( int distance, ImageTarget imageTarget1, ImageTarget imageTarget2 );
    }
}
