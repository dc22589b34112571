package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;

/**
 * The plane tracked by an instant tracker.
 */
@Keep
public interface InstantTarget extends Target {
}
