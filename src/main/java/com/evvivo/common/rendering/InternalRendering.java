package com.evvivo.common.rendering;

import com.evvivo.common.annotations.internal.Keep;

/**
 * Internal rendering: the SDK renders into its own surface view and draws the caller's extension
 * with it.
 */
@Keep
public interface InternalRendering {

    /**
     * @return the caller's extension rendered after the SDK's own drawing, or null
     */
    @Keep
    RenderExtension provideRenderExtension();
}
