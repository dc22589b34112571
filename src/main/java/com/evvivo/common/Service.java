package com.evvivo.common;

/**
 * A service driven by native code through the service manager: init, start, stop, teardown.
 */
public interface Service {

    enum CameraState {
        STOPPED,
        STARTED
    }

    /**
     * Creates the service's own native peer for the given native service.
     *
     * @return the address of the created peer
     */
    long init(long servicePointer);

    /**
     * Second step of the life cycle, after init; stop comes before teardown.
     */
    boolean start();

    boolean isStarted();

    void stop();

    void teardown();
}
