/*
 * Mutable settings for image trackers: extended target names, the recognition range extension
 * mode, the maximum number of targets tracked at once, a distance change threshold, and physical
 * image heights keyed by target name. Setters throw IllegalArgumentException on null or
 * out-of-range input, except setExtendedTargets, which accepts null. The array and map are stored
 * and returned as given, so edits made after setting them show through the getters.
 */
package com.evvivo.tracker;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evvivo.common.annotations.internal.Keep;

import java.util.HashMap;

/**
 * With this class, you set the various parameters of image trackers.
 */
@Keep
public final class ImageTrackerConfiguration {

    /**
     * Configuration for {@link ImageRecognitionRangeExtension}
     */
    @Keep
    public enum ImageRecognitionRangeExtension {
        @Keep
        ON,

        @Keep
        OFF,

        @Keep
        AUTO
    }

    /**
     * Null is the default and means no extended targets are set.
     */
    @Nullable
    private String[] mExtendedTargets = null;

    /**
     * AUTO is the default until setImageRecognitionRangeExtension replaces it with a non-null
     * value.
     */
    @NonNull
    private ImageRecognitionRangeExtension mImageRecognitionRangeExtension = ImageRecognitionRangeExtension.AUTO;
    /**
     * Defaults to 1, the lowest value the setter accepts.
     */
    private int mMaximumNumberOfConcurrentlyTrackableTargets = 1;
    /**
     * Defaults to 10; the setter accepts any value of 0 or above.
     */
    private int mDistanceChangedThreshold = 10;
    @NonNull
    private HashMap<String, Integer> mPhysicalTargetImageHeights = new HashMap<>();

    @Keep
    public ImageTrackerConfiguration() {
    }

    @Nullable
    @Keep
    public String[] getExtendedTargets() {
        return mExtendedTargets;
    }

    @NonNull
    @Keep
    public HashMap<String, Integer> getPhysicalTargetImageHeights() {
        return mPhysicalTargetImageHeights;
    }

    @Keep
    public int getDistanceChangedThreshold()  {
        return mDistanceChangedThreshold;
    }

    @NonNull
    @Keep
    public ImageRecognitionRangeExtension getImageRecognitionRangeExtension() {
        return mImageRecognitionRangeExtension;
    }

    @Keep
    public int getMaximumNumberOfConcurrentlyTrackableTargets() {
        return mMaximumNumberOfConcurrentlyTrackableTargets;
    }

    @Keep
    public void setDistanceChangedThreshold(int distanceChangedThreshold) {
        // For example 0 is stored, while -1 throws and leaves the old value in place.
        if(distanceChangedThreshold < 0) {
            throw new IllegalArgumentException( "distanceChangedThreshold has to be greater or equal than 0." );
        }
        this.mDistanceChangedThreshold = distanceChangedThreshold;
    }

    @Keep
    public void setExtendedTargets(@Nullable String[] extendedTargets) {
        this.mExtendedTargets = extendedTargets;
    }

    @Keep
    public void setImageRecognitionRangeExtension( @Nullable ImageRecognitionRangeExtension imageRecognitionRangeExtension ) {
        if( imageRecognitionRangeExtension == null ) {
            throw new IllegalArgumentException( "imageRecognitionRangeExtension may not be null" );
        }
        this.mImageRecognitionRangeExtension = imageRecognitionRangeExtension;
    }

    @Keep
    public void setMaximumNumberOfConcurrentlyTrackableTargets( int maximumNumberOfConcurrentlyTrackableTargets ) {
        // For example 1 is stored, while 0 or any negative value throws and leaves the old value
        // in place.
        if( maximumNumberOfConcurrentlyTrackableTargets < 1 ) {
            throw new IllegalArgumentException( "MaximumNumberOfConcurrentlyTrackableTargets has to be at least 1." );
        }
        this.mMaximumNumberOfConcurrentlyTrackableTargets = maximumNumberOfConcurrentlyTrackableTargets;
    }

    @Keep
    public void setPhysicalTargetImageHeights( @Nullable HashMap<String, Integer> physicalTargetImageHeights ) {
        // A null map is rejected; an empty map is accepted and replaces the current one.
        if( physicalTargetImageHeights == null ) {
            throw new IllegalArgumentException( "physicalTargetImageHeights may not be null" );
        }
        mPhysicalTargetImageHeights = physicalTargetImageHeights;
    }
}
