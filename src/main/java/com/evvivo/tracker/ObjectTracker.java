package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;

/**
 * A tracker of the objects of a target collection.
 */
@Keep
public interface ObjectTracker {
}
