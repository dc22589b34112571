package com.evvivo.tracker.internal;

import com.evvivo.common.annotations.internal.NativeField;
import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.common.tracking.Rectangle;
import com.evvivo.common.util.Vector2;
import com.evvivo.tracker.ImageTarget;

@NativeField
public class ImageTargetInternal extends TargetMatrices implements NativeBinding, ImageTarget {

    @NativeField
    private long                                nativePtr;
    @NativeField
    private OnDistanceBetweenTargetsListener    mDistanceBetweenTargetsListener;
    @NativeField
    private String                              mName;
    @NativeField
    private int                                 mDistanceToTarget;
    @NativeField
    private Vector2<Float>                      mTargetScale;
    @NativeField
    private int                                 mPhysicalTargetImageHeight;
    @NativeField
    private Rectangle                           mTargetPositionInCameraFrame;
    @NativeField
    private long                                mUniqueId;

    @NativeField
    public ImageTargetInternal() {
        // Every instance creates its native counterpart on construction; destroyNative is the
        // matching release.
        createNative();
    }

    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    @Override
    public float getDistanceToImageTarget(ImageTarget other_) {
        // Null is rejected before the identity check, so it throws even on a target with no view
        // matrix.
        if (other_ == null) {
            throw new IllegalArgumentException("ImageTarget may not be null!");
        }

        // The same instance returns 0 without calling native code.
        if (this == other_) {
            return 0;
        }

        // Uses the origins of both view matrices with this target's physical height. The result is
        // in the unit of that height.
        return calculateRealWorldDistanceBetweenMatrix4Origins(this.getViewMatrix(), other_.getViewMatrix(), mPhysicalTargetImageHeight);
    }

    @Override
    public int getDistanceToTarget() {
        return mDistanceToTarget;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    @Override
    public OnDistanceBetweenTargetsListener getOnDistanceBetweenTargetsListener() {
        return mDistanceBetweenTargetsListener;
    }

    @Override
    public int getPhysicalTargetImageHeight() {
        return mPhysicalTargetImageHeight;
    }

    @Override
    public Rectangle getTargetPositionInCameraFrame() {
        return mTargetPositionInCameraFrame;
    }

    @Override
    public Vector2<Float> getTargetScale() {
        return mTargetScale;
    }

    @Override
    public long getUniqueId() {
        return mUniqueId;
    }

    @Override
    public void setOnDistanceBetweenTargetsListener(OnDistanceBetweenTargetsListener listener_) {
        mDistanceBetweenTargetsListener = listener_;
    }

    /**
     * Native method to calculate the real world distance between the origins of two 4x4 matrices.
     * 
     * @param matrix1_
     *            the first matrix
     * @param matrix2_
     *            the second matrix
     * @param physicalHeight_
     *            the physical height in real world units
     * @return the distance between the two matrices' origins specified in the unit defined by the given
     *         physicalHeight_
     */
    private native float calculateRealWorldDistanceBetweenMatrix4Origins(float[] matrix1_, float[] matrix2_, float physicalHeight_);
}
