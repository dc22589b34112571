/*
 * Common target contract exposing projection, view and model-view-projection matrices as float
 * arrays.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;

@Keep
public interface Target {

    @Keep
    float[] getProjectionMatrix();

    @Keep
    float[] getViewMatrix();

    @Keep
    float[] getModelViewProjectionMatrix();
}
