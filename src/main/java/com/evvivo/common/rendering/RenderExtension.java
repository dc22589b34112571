package com.evvivo.common.rendering;

import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.rendering.internal.RendererListener;

/**
 * The SDK's renderer as seen by a caller: GL callbacks to forward from the caller's surface, plus
 * the render life cycle.
 */
@Keep
public interface RenderExtension extends RendererListener {

    /**
     * To be forwarded from the caller's own resume and pause.
     */
    @Keep
    void onResume();

    @Keep
    void onPause();

    /**
     * Drawing a frame no longer runs the logic update; onUpdate must then be called by the caller.
     */
    @Keep
    void useSeparatedRenderAndLogicUpdates();
}
