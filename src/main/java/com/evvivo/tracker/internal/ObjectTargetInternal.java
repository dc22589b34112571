/*
 * Holds a tracked object's name and three-component scale, both marked NativeField, with its
 * matrices inherited from TargetMatrices; the getters return the stored references as is.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.annotations.internal.NativeField;
import com.evvivo.common.util.Vector3;
import com.evvivo.tracker.ObjectTarget;

@NativeField
public class ObjectTargetInternal extends TargetMatrices implements ObjectTarget {

    @NativeField
    private String                      mName;
    @NativeField
    private Vector3<Float>              mTargetScale;

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Vector3<Float> getTargetScale() {
        return mTargetScale;
    }
}
