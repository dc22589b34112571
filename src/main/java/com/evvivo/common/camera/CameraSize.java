package com.evvivo.common.camera;

import com.evvivo.common.annotations.internal.Keep;

/**
 * container class for holding a camera preview size
 */
@Keep
public final class CameraSize {

    /**
     * Fields are assigned only in the constructor and no setter exists, so a size never changes
     * after construction; code that shares one instance between callers relies on this.
     */
    private int width;
    private int height;

    /**
     * constructs a {@link CameraSize} by setting members to given values
     *
     * @param newWidth  width of preview
     * @param newHeight height of preview
     */
    @Keep
    public CameraSize(final int newWidth, final int newHeight) {
        this.width = newWidth;
        this.height = newHeight;
    }

    /**
     * return the height of the preview
     *
     * @return the height of the preview
     */
    @Keep
    public int getHeight() {
        return height;
    }

    /**
     * return the width of the preview
     *
     * @return the width of the preview
     */
    @Keep
    public int getWidth() {
        return width;
    }
}
