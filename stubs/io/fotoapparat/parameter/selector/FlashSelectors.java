// Small replacement written for SmartGuide, not the real Fotoapparat library: a camera on the
// platform android.hardware.Camera API with only the members SelfieFragment calls.
package io.fotoapparat.parameter.selector;

import android.hardware.Camera;

/**
 * Flash modes, as the platform Camera.Parameters names them.
 */
@SuppressWarnings("deprecation")
public final class FlashSelectors {

    private FlashSelectors() {
    }

    public static SelectorFunction<String> torch() {
        return Selectors.value(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public static SelectorFunction<String> off() {
        return Selectors.value(Camera.Parameters.FLASH_MODE_OFF);
    }
}
