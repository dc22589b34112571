package com.evvivo.common.orientation.internal;

/**
 * Receives the display rotation (Surface.ROTATION_0 .. ROTATION_270) when it changes.
 */
public interface RotationListener {

    /**
     * Gets one of the Surface.ROTATION_ constants, values 0 to 3, not degrees.
     */
    void onRotationChanged(int rotation);
}
