package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;

/**
 * The pose of the plane an instant tracker is about to track.
 */
@Keep
public interface InitializationPose extends Target {
}
