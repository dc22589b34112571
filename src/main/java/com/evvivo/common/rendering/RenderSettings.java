package com.evvivo.common.rendering;

import com.evvivo.common.annotations.internal.Keep;

/**
 * Holder of the rendering setting values.
 */
@Keep
public class RenderSettings {

    /**
     * The rendering API; its ordinal is what native code receives.
     */
    @Keep
    public enum RenderingAPI {
        /**
         * Reordering the constants changes the values native code receives.
         */
        @Keep OPENGL_ES_2
    }
}
