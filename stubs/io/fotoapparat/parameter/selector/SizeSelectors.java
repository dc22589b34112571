// Small replacement written for SmartGuide, not the real Fotoapparat library: a camera on the
// platform android.hardware.Camera API with only the members SelfieFragment calls.
package io.fotoapparat.parameter.selector;

import android.hardware.Camera;

import java.util.Collection;

@SuppressWarnings("deprecation")
public final class SizeSelectors {

    private SizeSelectors() {
    }

    /** The size with the most pixels. */
    public static SelectorFunction<Camera.Size> biggestSize() {
        return new SelectorFunction<Camera.Size>() {
            @Override
            public Camera.Size select(Collection<Camera.Size> supported) {
                Camera.Size biggest = null;
                for (Camera.Size size : supported) {
                    if (biggest == null || size.width * size.height > biggest.width * biggest.height) {
                        biggest = size;
                    }
                }
                return biggest;
            }
        };
    }
}
