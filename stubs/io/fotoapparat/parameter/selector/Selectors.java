// Small replacement written for SmartGuide, not the real Fotoapparat library: a camera on the
// platform android.hardware.Camera API with only the members SelfieFragment calls.
package io.fotoapparat.parameter.selector;

import java.util.Collection;

public final class Selectors {

    private Selectors() {
    }

    /** The choice of the first selector that finds a supported value. */
    @SafeVarargs
    public static <T> SelectorFunction<T> firstAvailable(final SelectorFunction<T>... selectors) {
        return new SelectorFunction<T>() {
            @Override
            public T select(Collection<T> supported) {
                for (SelectorFunction<T> selector : selectors) {
                    T value = selector.select(supported);
                    if (value != null) {
                        return value;
                    }
                }
                return null;
            }
        };
    }

    /** The given value when the camera supports it. */
    static <T> SelectorFunction<T> value(final T value) {
        return new SelectorFunction<T>() {
            @Override
            public T select(Collection<T> supported) {
                return supported.contains(value) ? value : null;
            }
        };
    }
}
