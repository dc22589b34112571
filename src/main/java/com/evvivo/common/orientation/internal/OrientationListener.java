/*
 * Turns orientation sensor events into display-rotation change notifications for registered
 * listeners. start and stop turn the sensor callbacks on and off. A listener gets the current
 * rotation as soon as it is added, then only when the rotation differs from the last one seen.
 */
package com.evvivo.common.orientation.internal;

import android.app.Activity;
import android.content.Context;
import android.view.OrientationEventListener;

import java.util.HashSet;

public class OrientationListener extends OrientationEventListener {

    private Activity activity;
    private HashSet<RotationListener> rotationListeners;
    /**
     * Starts at 0, which equals Surface.ROTATION_0, so a first event in natural rotation notifies
     * nobody.
     */
    private int lastRotation;

    public OrientationListener(Context context, int rate) {
        super(context, rate);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
        this.rotationListeners = new HashSet<>();
    }

    public void start() {

        enable();
    }

    public void addRotationListener(RotationListener listener) {
        // Called before registering, even while stopped; adding a listener already in the set
        // repeats this call but stores no duplicate.
        listener.onRotationChanged(activity.getWindowManager().getDefaultDisplay().getRotation());
        rotationListeners.add(listener);
    }

    public void stop() {
        disable();
    }

    public void removeRotationListener(RotationListener listener) {
        rotationListeners.remove(listener);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        if (rotation != lastRotation) {
            lastRotation = rotation;

            for (RotationListener listener : rotationListeners) {
                if (listener != null) {
                    listener.onRotationChanged(rotation);
                }
            }
        }
    }
}
