package com.evvivo.common.orientation.internal;

/**
 * A rotation listener split in two: the camera side takes the device orientation and the renderer
 * side the screen orientation. Each implementation overrides the part it needs; a rotation change
 * goes to both.
 */
public interface OrientationListener2 extends RotationListener {

    default void onOrientationChanged(int orientation) {
    }

    default void onScreenOrientationChanged(int screenOrientation) {
    }

    /**
     * Both parts get the same value, so an implementation that overrides both sees each rotation
     * twice.
     */
    @Override
    default void onRotationChanged(int rotation) {
        onOrientationChanged(rotation);
        onScreenOrientationChanged(rotation);
    }
}
