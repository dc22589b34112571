package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;

/**
 * Defaults to a horizontal plane at 0 degrees and a device height of 1.4. The setters store any
 * float without checking range.
 */
@Keep
public final class InstantTrackerConfiguration {

    /**
     * Tracked surface orientation. The value indicates that you expect to track a horizontal surface i.e. floor.
     * This is also the default value.
     */
    @Keep
    public static final float TRACKING_PLANE_ORIENTATION_HORIZONTAL = 0f;

    /**
     * Tracked surface orientation. The value indicates that you expect to track a vertical surface i.e. wall.
     */
    @Keep
    public static final float TRACKING_PLANE_ORIENTATION_VERTICAL   = 90f;

    /**
     * Orientation is in degrees: 0 for horizontal, 90 for vertical.
     */
    private float mTrackingPlaneOrientation                         = TRACKING_PLANE_ORIENTATION_HORIZONTAL;
    private float mDeviceHeightAboveGround                          = 1.4f;

    @Keep
    public InstantTrackerConfiguration() {
        // no-op
    }

    /**
     * Sets initial orientation of plane on which device is placed
     *
     * @param orientation initial tracking plane orientation
     */
    @Keep
    public void setTrackingPlaneOrientation( float orientation ) {
        this.mTrackingPlaneOrientation = orientation;
    }

    /**
     * Sets initial height of the device above assumed tracking plane.
     *
     * @param height height of the device above ground
     */
    @Keep
    public void setDeviceHeightAboveGround( float height ) {
        this.mDeviceHeightAboveGround = height;
    }

    /**
     * @return the tracked surface orientation.
     */
    @Keep
    public float getTrackingPlaneOrientation() {
        return mTrackingPlaneOrientation;
    }

    /**
     * @return the initial height of the device above the tracking surface.
     */
    @Keep
    public float getDeviceHeightAboveGround() {
        return mDeviceHeightAboveGround;
    }
}
