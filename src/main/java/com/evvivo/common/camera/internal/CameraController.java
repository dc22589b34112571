package com.evvivo.common.camera.internal;

/**
 * Life cycle of a camera implementation, as driven by CameraController2.
 */
interface CameraController {

    /**
     * Creates the native camera interface for the given native camera service.
     *
     * @return the address of the native camera interface
     */
    long createNativeCamera(long cameraServicePointer);

    /**
     * Follows createNativeCamera; closeCamera stops it, and destroy ends the life cycle.
     */
    boolean startCamera();

    void closeCamera();

    void destroy();
}
