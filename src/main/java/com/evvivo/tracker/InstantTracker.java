package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.util.Vector2;

/**
 * Runtime control of an instant tracker. Coordinate conversion is asynchronous and reports its
 * result through the callback.
 */
@Keep
public interface                    InstantTracker {

    /**
     * Changes target state to the provided {@link InstantTrackingState}.
     *
     * @param state valid instant target state
     */
    @Keep
    void                            setState                                        (InstantTrackingState state);

    /**
     * Sets initial height of the device above assumed tracking plane.
     *
     * @param height height of the device above ground
     */
    @Keep
    void                            setDeviceHeightAboveGround                      (float height);

    /**
     * Sets initial orientation of plane on which device is placed
     *
     * @param orientation initial tracking plane orientation
     */
    @Keep
    void                            setTrackingPlaneOrientation                     (float orientation);

    /**
     * Converts the given 2D screen coordinate to 3D point cloud coordinates.
     *
     * @param screenCoordinate      2D coordinate to be used for hit test
     * @param callback              callback with a 3D position to be delivered
     */
    @Keep
    void                            convertScreenCoordinateToPointCloudCoordinate   (Vector2<Float> screenCoordinate, InstantTrackerScenePickingCallback callback);
}
