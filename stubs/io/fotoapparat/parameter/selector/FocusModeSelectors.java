// Small replacement written for SmartGuide, not the real Fotoapparat library: a camera on the
// platform android.hardware.Camera API with only the members SelfieFragment calls.
package io.fotoapparat.parameter.selector;

import android.hardware.Camera;

/**
 * Focus modes, as the platform Camera.Parameters names them.
 */
@SuppressWarnings("deprecation")
public final class FocusModeSelectors {

    private FocusModeSelectors() {
    }

    public static SelectorFunction<String> autoFocus() {
        return Selectors.value(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public static SelectorFunction<String> continuousFocus() {
        return Selectors.value(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    public static SelectorFunction<String> fixed() {
        return Selectors.value(Camera.Parameters.FOCUS_MODE_FIXED);
    }
}
