package com.evvivo.common.util;

import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.annotations.internal.NativeField;

/**
 * A pair of values; native code builds it for target scales.
 */
@Keep
public class Vector2<T> {

    @Keep
    @NativeField
    public T x;
    @Keep
    @NativeField
    public T y;

    /**
     * Native code calls this no-argument constructor, then sets x and y by name.
     */
    @Keep
    @NativeField
    public Vector2() {
    }
}
