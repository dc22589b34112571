/*
 * Groups the enums for camera position, capture resolution and focus mode; each type and constant
 * is marked @Keep so its name survives when the library is shrunk.
 */
package com.evvivo.common.camera;

import com.evvivo.common.annotations.internal.Keep;

/**
 * Holder of the camera setting values.
 */
@Keep
public class CameraSettings {

    @Keep
    public enum CameraPosition {
        @Keep DEFAULT,
        @Keep BACK,
        @Keep FRONT
    }

    @Keep
    public enum CameraResolution {
        @Keep SD_640x480,
        @Keep HD_1280x720,
        @Keep FULL_HD_1920x1080,
        @Keep AUTO
    }

    @Keep
    public enum CameraFocusMode {
        @Keep ONCE,
        @Keep CONTINUOUS,
        @Keep OFF
    }
}
