/*
 * Makes a GLSurfaceView that renders on demand draw at a steady rate, by calling requestRender
 * from a timer thread between start and stop.
 */
package com.evvivo.common.rendering.internal;

import android.opengl.GLSurfaceView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Requests a frame from the surface view at a fixed rate while started.
 */
public class RenderTimer {

    private final GLSurfaceView view;
    private final long periodMillis;
    private Timer timer;

    public RenderTimer(GLSurfaceView view, int fps) {
        this.view = view;
        // Integer division: 30 fps gives 33 ms. An fps of 0 throws here, and an fps above 1000
        // gives 0, which the scheduler rejects.
        this.periodMillis = 1000 / fps;
    }

    public void start() {
        if (timer != null) {
            return;
        }
        timer = new Timer("RenderTimer");
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                view.requestRender();
            }
        }, 0, periodMillis);
    }

    public void stop() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so the next start makes a new one.
            timer.cancel();
            timer = null;
        }
    }
}
