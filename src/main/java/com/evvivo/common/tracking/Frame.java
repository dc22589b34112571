package com.evvivo.common.tracking;

/**
 * A camera frame handed to plugins.
 */
@Deprecated
public class Frame {
}
