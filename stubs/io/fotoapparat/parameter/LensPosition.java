// Small replacement written for SmartGuide, not the real Fotoapparat library: a camera on the
// platform android.hardware.Camera API with only the members SelfieFragment calls.
package io.fotoapparat.parameter;

/**
 * The real enum also has EXTERNAL.
 */
public enum LensPosition {
    FRONT,
    BACK
}
