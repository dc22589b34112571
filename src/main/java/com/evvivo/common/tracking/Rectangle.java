package com.evvivo.common.tracking;

import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.annotations.internal.NativeField;

/**
 * A rectangle in the camera frame, filled in by native code.
 */
@Keep
@NativeField
public class Rectangle {
}
