/*
 * A Timer thread calls requestRender on the view every periodMillis until stop, which paces a view
 * that draws only when asked; start does nothing while a timer exists, and stop cancels it so that
 * a later start builds a new one.
 */
package fr.solrivo.smartguide.imagerecognition.rendering.external;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Requests frames on the view at the given rate while started.
 */
public class Driver {

    private final CustomSurfaceView view;
    private final long periodMillis;
    private Timer timer;

    public Driver(CustomSurfaceView view, int fps) {
        this.view = view;
        // Integer division: 30 fps gives a period of 33 ms, and an fps of 0 throws
        // ArithmeticException here.
        this.periodMillis = 1000 / fps;
    }

    public void start() {
        if (timer != null) {
            return;
        }
        timer = new Timer("Driver");
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                view.requestRender();
            }
        }, 0, periodMillis);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
