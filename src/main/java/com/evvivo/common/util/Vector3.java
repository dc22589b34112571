package com.evvivo.common.util;

import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.annotations.internal.NativeField;

/**
 * Three values; native code builds it for target scales and point cloud coordinates.
 */
@Keep
public class Vector3<T> {

    @Keep
    @NativeField
    public T x;
    @Keep
    @NativeField
    public T y;
    @Keep
    @NativeField
    public T z;

    /**
     * Native code calls this no-argument constructor, then sets x, y and z by name.
     */
    @Keep
    @NativeField
    public Vector3() {
    }
}
