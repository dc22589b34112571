package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.annotations.internal.NativeField;
import com.evvivo.common.util.Vector3;

/**
 * This is a recognized or tracking target of an {@link ObjectTracker}.
 */
@Keep
@NativeField
public interface ObjectTarget extends Target {

    /**
     * @return the name of the recognized target
     */
    @Keep
    String getName();

    /**
     * @return a list of values that are used to scale the augmentation corresponding to the recognized target
     */
    @Keep
    Vector3<Float> getTargetScale();
}
