// Small replacement written for SmartGuide, not the real Fotoapparat library: a camera on the
// platform android.hardware.Camera API with only the members SelfieFragment calls.
package io.fotoapparat.parameter.selector;

import io.fotoapparat.parameter.LensPosition;

public final class LensPositionSelectors {

    private LensPositionSelectors() {
    }

    public static SelectorFunction<LensPosition> lensPosition(LensPosition position) {
        return Selectors.value(position);
    }
}
