package com.evvivo.common.rendering;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.rendering.internal.GlRenderer;

import java.util.List;

/**
 * The SDK's own GL surface for internal rendering. It draws only when a frame is requested (by the
 * render timer) and passes its resume and pause on to the renderer.
 */
@Keep
public class RenderSurfaceView extends GLSurfaceView {

    private final GlRenderer renderer;

    public RenderSurfaceView(Context context, GlRenderer renderer, InternalRendering internalRendering, List<RenderSettings.RenderingAPI> renderingAPIs) {
        super(context);
        this.renderer = renderer;

        // OPENGL_ES_2 is the only rendering API, and the one used when none is set.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        // A frame is drawn only on requestRender or on a surface change, so without a running
        // RenderTimer the view stays still.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The renderer resumes after the GL thread restarts.
        renderer.onResume();
    }

    @Override
    public void onPause() {
        // The renderer pauses before the GL thread stops, which is the reverse of the order used
        // in onResume.
        renderer.onPause();
        super.onPause();
    }
}
