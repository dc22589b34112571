package fr.solrivo.smartguide.imagerecognition.rendering.external;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * OpenGL ES 2 view of the image recognition screen. It draws only when a frame is requested (see
 * {@link Driver}) and passes its resume and pause on to the renderer.
 */
public class CustomSurfaceView extends GLSurfaceView {

    private final GLRenderer renderer;

    public CustomSurfaceView(Context context, GLRenderer renderer) {
        super(context);
        this.renderer = renderer;

        setEGLContextClientVersion(2);
        setRenderer(renderer);
        // Nothing is drawn until requestRender is called, which Driver does at its frame rate.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onResume() {
        super.onResume();
        renderer.onResume();
    }

    @Override
    public void onPause() {
        // The renderer pauses before the GL thread is paused, while on resume it follows the GL
        // thread.
        renderer.onPause();
        super.onPause();
    }
}
