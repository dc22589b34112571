/*
 * Adapts one instant tracker for the app. Setters hand this tracker and the new value to
 * TrackerManagerInternal. The @NativeField methods pass state changes, tracking start and stop,
 * tracked targets and initialization poses on to the InstantTrackerListener. Both the manager and
 * the listener are fixed at construction.
 */
package com.evvivo.tracker.internal;

import android.support.annotation.NonNull;

import com.evvivo.common.annotations.internal.NativeField;
import com.evvivo.common.util.Vector2;
import com.evvivo.common.util.Vector3;
import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.InstantTrackerListener;
import com.evvivo.tracker.InstantTrackerScenePickingCallback;
import com.evvivo.tracker.InstantTrackingState;

/**
 * internal implementation of {@link InstantTracker}.
 */

class InstantTrackerInternal implements InstantTracker {

	private final @NonNull TrackerManagerInternal trackerManager;
	private final @NonNull InstantTrackerListener listener;

	InstantTrackerInternal(@NonNull TrackerManagerInternal trackerManager, @NonNull InstantTrackerListener listener ) {
		this.trackerManager = trackerManager;
		this.listener = listener;
	}

	@NativeField
	protected void changedState(int interopState) {
	    // The native int is used as an index into the enum's declaration order, e.g. 0 yields the
	    // first constant; a value outside that range throws ArrayIndexOutOfBoundsException.
	    listener.onStateChanged(this, InstantTrackingState.values()[interopState]);
	}

	@Override
	public void convertScreenCoordinateToPointCloudCoordinate(final Vector2<Float> screenCoordinates, final InstantTrackerScenePickingCallback callback) {
	    // the native conversion runs on a separate thread and reports through the callback
		new Thread(){
			@Override
			public void run() {
				// This runs on a new thread for each call, so the callback fires on that thread
				// and not on the caller's.
				Vector3 result = (Vector3) trackerManager.convertScreenCoordinateToPointCloudCoordinate(screenCoordinates.x, screenCoordinates.y);
				// Success requires all three components to be present. A result with any null
				// component is still handed to the callback, with success false.
				boolean success = result.x != null && result.y != null && result.z != null;
				callback.onCompletion(success, result);
			}
		}.start();
	}

	@Override
	public void setDeviceHeightAboveGround( float deviceHeightAboveGround ) {
	    trackerManager.setDeviceHeightAboveGround( this, deviceHeightAboveGround );
	}

	@Override
	public void setState( InstantTrackingState instantTrackingState ) {
	    trackerManager.setState( this, instantTrackingState );
	}

	@Override
	public void setTrackingPlaneOrientation( float planeOrientationDegree ) {
	    trackerManager.setTrackingPlaneOrientation( this, planeOrientationDegree );
	}

    @NativeField
	protected void startedTracking() {
        listener.onTrackingStarted(this);
    }

    @NativeField
	protected void stoppedTracking() {
        listener.onTrackingStopped(this);
    }

    @NativeField
	protected void tracked(InstantTargetInternal instantTargetInternal) {
        listener.onTracked(this, instantTargetInternal);
    }

    @NativeField
	protected void updateInitialization(InitializePoseInternal initializePoseInternal) {
        listener.onInitializationPoseChanged( this, initializePoseInternal );
    }
}
