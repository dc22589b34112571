// Small replacement written for SmartGuide, not the real Fotoapparat library: a camera on the
// platform android.hardware.Camera API with only the members SelfieFragment calls.
package io.fotoapparat.parameter.selector;

import java.util.Collection;

/**
 * Picks one of the values a camera supports, or null when none suits.
 */
public interface SelectorFunction<T> {
    T select(Collection<T> supported);
}
