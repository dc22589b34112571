package com.evvivo.tracker.internal;

import com.evvivo.common.annotations.internal.NativeField;
import com.evvivo.tracker.InitializationPose;

/**
 * Created and filled in by native code.
 */
@NativeField
public class InitializePoseInternal extends TargetMatrices implements InitializationPose {
}
