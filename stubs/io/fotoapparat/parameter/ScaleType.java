// Small replacement written for SmartGuide, not the real Fotoapparat library: a camera on the
// platform android.hardware.Camera API with only the members SelfieFragment calls.
package io.fotoapparat.parameter;

/**
 * How the preview fills its view: CENTER_CROP fills it entirely, cutting what overflows.
 */
public enum ScaleType {
    /**
     * The real enum also has CENTER_INSIDE.
     */
    CENTER_CROP
}
