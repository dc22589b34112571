/*
 * Host hook that receives the render extension built during external-mode initialization.
 */
package com.evvivo.rendering;

import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.rendering.RenderExtension;

@Keep
public interface ExternalRendering {
    @Keep
    void onRenderExtensionCreated( RenderExtension renderExtension );
}
