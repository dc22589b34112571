package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.util.Vector3;

/**
 * When success is false, the code gives no guarantee about position3D.
 */
@Keep
public interface InstantTrackerScenePickingCallback {

    /**
     * Completion callback for {@link InstantTracker#convertScreenCoordinateToPointCloudCoordinate}.
     *
     * @param success whether the conversion succeeded
     * @param position3D computed 3d position in the point cloud
     */
    @Keep
    void onCompletion( boolean success, Vector3<Float> position3D );
}
