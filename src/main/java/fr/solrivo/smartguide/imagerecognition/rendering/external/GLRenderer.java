package fr.solrivo.smartguide.imagerecognition.rendering.external;

import android.opengl.GLSurfaceView;

import com.evvivo.common.rendering.RenderExtension;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the image recognition view: everything is drawn by the AR library's render
 * extension, which this renderer feeds with the GL callbacks and the render life cycle.
 */
public class GLRenderer implements GLSurfaceView.Renderer {

    private final RenderExtension renderExtension;

    public GLRenderer(RenderExtension renderExtension) {
        this.renderExtension = renderExtension;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // GLSurfaceView calls these on its GL thread, so the extension gets them with the GL
        // context current.
        renderExtension.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        renderExtension.onSurfaceChanged(gl, width, height);
    }

    /**
     * With external rendering the library separates its logic update from drawing, so each frame
     * runs the update before it is drawn.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        renderExtension.onUpdate();
        renderExtension.onDrawFrame(gl);
    }

    public void onResume() {
        // Called by CustomSurfaceView on the thread that resumes the view, not on the GL thread.
        renderExtension.onResume();
    }

    public void onPause() {
        // Called before the view's GL thread is paused, so the extension pauses while it can still
        // draw.
        renderExtension.onPause();
    }
}
