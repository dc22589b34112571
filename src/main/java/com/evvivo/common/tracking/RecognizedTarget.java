/*
 * Holds one target's name, its position rectangle in the camera frame, three float[] matrices and
 * an integer distance, each read and written through a plain getter and setter pair. No setter
 * validates its input. Each setter stores the given reference as is, so a caller that keeps an
 * array passed to a setter and later edits it changes what the matching getter returns. Every
 * field and method carries the deprecation and keep annotations.
 */
package com.evvivo.common.tracking;

import com.evvivo.common.annotations.internal.Keep;

@Deprecated
@Keep
public class RecognizedTarget {

    private String              name;
    private Rectangle           targetPositionInCameraFrame;
    /**
     * The matrix arrays and other references stay null until their setters run.
     */
    private float[]             modelViewProjectionMatrix;
    private float[]             viewMatrix;
    private float[]             projectionMatrix;
    /**
     * Stays 0 until setDistanceToTarget is called, since Java defaults int fields to 0.
     */
    private int                 distanceToTarget;

    @Deprecated
    @Keep
    public int getDistanceToTarget() {
        return distanceToTarget;
    }

    @Deprecated
    @Keep
    public float[] getModelViewProjectionMatrix() {
        return modelViewProjectionMatrix;
    }

    @Deprecated
    @Keep
    public String getName() {
        return name;
    }

    @Deprecated
    @Keep
    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    @Deprecated
    @Keep
    public Rectangle getTargetPositionInCameraFrame() {
        return targetPositionInCameraFrame;
    }

    @Deprecated
    @Keep
    public float[] getViewMatrix() {
        return viewMatrix;
    }

    @Deprecated
    @Keep
    public void setDistanceToTarget(int distanceToTarget) {
        this.distanceToTarget = distanceToTarget;
    }

    @Deprecated
    @Keep
    public void setModelViewProjectionMatrix(float[] modelViewProjectionMatrix) {
        this.modelViewProjectionMatrix = modelViewProjectionMatrix;
    }

    @Deprecated
    @Keep
    public void setName(String name) {
        this.name = name;
    }

    @Deprecated
    @Keep
    public void setProjectionMatrix(float[] projectionMatrix) {
        this.projectionMatrix = projectionMatrix;
    }

    @Deprecated
    @Keep
    public void setTargetPositionInCameraFrame(Rectangle targetPositionInCameraFrame) {
        this.targetPositionInCameraFrame = targetPositionInCameraFrame;
    }

    @Deprecated
    @Keep
    public void setViewMatrix(float[] viewMatrix) {
        this.viewMatrix = viewMatrix;
    }
}
