package com.evvivo.tracker.internal;

import com.evvivo.common.annotations.internal.NativeField;
import com.evvivo.tracker.InstantTarget;

/**
 * Created and filled in by native code.
 */
@NativeField
public class InstantTargetInternal extends TargetMatrices implements InstantTarget {
}
