package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.Keep;

/**
 * State of an instant tracker; native code knows each state by its value, which is its ordinal.
 */
@Keep
public enum InstantTrackingState {
    /**
     * Order is the value native code uses: Initializing 0, Tracking 1.
     */
    @Keep Initializing,
    @Keep Tracking;

    @Keep
    public int getValue() {
        return ordinal();
    }
}
