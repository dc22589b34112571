package com.evvivo.common.rendering.internal;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL callbacks and the logic update passed on by the renderer.
 */
public interface RendererListener {

    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame(GL10 gl);

    /**
     * The logic update; drawing a frame runs it unless separated updates are requested.
     */
    void onUpdate();
}
