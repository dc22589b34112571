/*
 * Holds a tracked target's three camera matrices as float arrays that native code fills in; each
 * getter hands back the stored array itself, not a copy.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.annotations.internal.NativeFilled;
import com.evvivo.tracker.Target;

class TargetMatrices implements Target {

    /**
     * No Java code here assigns these fields, so each reads null until native code sets it.
     */
    @NativeFilled
    private float[] mModelViewProjectionMatrix;

    @NativeFilled
    private float[] mProjectionMatrix;

    @NativeFilled
    private float[] mViewMatrix;

    @Override
    public float[] getModelViewProjectionMatrix() {
        return mModelViewProjectionMatrix;
    }

    @Override
    public float[] getProjectionMatrix() {
        return mProjectionMatrix;
    }

    @Override
    public float[] getViewMatrix() {
        return mViewMatrix;
    }

}
