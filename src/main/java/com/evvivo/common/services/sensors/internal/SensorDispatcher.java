/*
 * Turns rotation-vector sensor samples into two 4x4 matrices and hands them to
 * DeviceMotionListeners. The sensor callback stores only the newest sample. A processing thread,
 * paced by FrameRateLimiter, converts that sample each frame and notifies the listeners under the
 * dispatcher's lock, while changed accuracy is forwarded directly from the sensor callback. The
 * sensor stays registered while started is true and at least one listener exists. resume starts
 * the thread and pause or destroy stops it, so samples arriving while it is stopped are dropped.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

import com.evvivo.common.camera.internal.CameraUtils;
import com.evvivo.common.rendering.internal.FrameRateLimiter;

import java.util.ArrayList;
import java.util.List;

//rotation matrix, orientation matrix
class SensorDispatcher implements SensorComponent {


	private final Context context;

	private final List<DeviceMotionListener> listeners;

	private final int sensorDelay;

	private final ProcessingController processor;

	/**
	 * True from construction, so listeners added before the first resume already register the
	 * sensor; pause and destroy clear it.
	 */
	private boolean started;

	private final SensorEventListener sensorListener;

	private class ProcessingController {

		private SensorProcessingThread processingThread;

		/**
		 * Starts at -1 and is not reset by stop, so after a restart an accuracy is reported only
		 * if it differs from the last value seen.
		 */
		private int lastAccuracy = -1;

		private void start() {
			processingThread = new SensorProcessingThread("Sensor events processor", SensorDispatcher.this, context);
			processingThread.start();
		}

		/**
		 * Requires a thread created by start; afterwards the field is null, so later samples and
		 * accuracy reports are ignored.
		 */
		private void stop() {
			// The overridden interrupt also sets stopRequested, so the loop ends even when not
			// sleeping; the frame in progress is let finish before this returns, unless this is
			// that frame's own listener.
			processingThread.interrupt();
			try {
				if (processingThread != Thread.currentThread()) {
					processingThread.join();
				}
			} catch (InterruptedException e) {
				// Restores the caller's interrupt flag, which the thrown exception cleared, so the
				// caller still sees the interrupt.
				Thread.currentThread().interrupt();
			}
			processingThread = null;
		}

		void updateAccuracy(int newAccuracy) {
			if (processingThread != null && newAccuracy != lastAccuracy) {
				lastAccuracy = newAccuracy;
				notifyAccuracyChanged(newAccuracy);
			}
		}

		void submitValues(float[] newValues) {
			if (processingThread != null) {
				processingThread.setLatestValues(newValues);
			}
		}
	}

	private static class SensorProcessingThread extends Thread {

		private final SensorDispatcher dispatcher;

		private final Context context;

		private float[] rotationTransform;
		
		private float[] transformResult;

		private float[] vectorRotation = new float[16];

		/**
		 * Only the newest sensor sample is kept; samples arriving between frames are overwritten.
		 * It is a copy, since the framework reuses the event's array.
		 */
		private float[] latestValues;

		private boolean stopRequested;

		SensorProcessingThread(String name, SensorDispatcher dispatcher, Context context) {
			super(name);
			rotationTransform = new float[16];
			transformResult = new float[16];
			vectorRotation = new float[16];
			stopRequested = false;
			this.dispatcher = dispatcher;
			this.context = context;
		}

		void setLatestValues(float[] latestValues) {
			this.latestValues = latestValues.clone();
		}

		@Override
		public void interrupt() {
			super.interrupt();
			stopRequested = true;
		}

		@Override
		public void run() {
			while (!stopRequested) {
				// Until the first sample arrives, each pass only waits for the next frame.
				if (latestValues != null) {
					SensorManager.getRotationMatrixFromVector(vectorRotation, latestValues);

					// orientation: rotate 90 degrees about x axis
					Matrix.setRotateM(rotationTransform, 0, 90, 1, 0, 0);
					Matrix.multiplyMM(transformResult, 0, vectorRotation, 0, rotationTransform, 0);
					// Listeners receive transformResult itself, which is overwritten with the
					// rotation matrix right after and again on every frame, so they must copy any
					// values they keep.
					dispatcher.notifyDeviceOrientationChanged(transformResult);

					// rotation: rotate 180 degrees about x axis
					Matrix.setRotateM(rotationTransform, 0, 180, 1, 0, 0);
					Matrix.multiplyMM(transformResult, 0, rotationTransform, 0, vectorRotation, 0);

					// In portrait the result becomes Rz(-90) * Rx(180) * R; in landscape it stays
					// Rx(180) * R, while the orientation matrix was R * Rx(90).
					if (!CameraUtils.isDisplayLandscape(context)) {
						// rotation: rotate -90 degrees about z-axis
						Matrix.setRotateM(rotationTransform, 0, -90, 0, 0, 1);
						// The product may not overlap an input, so it goes through vectorRotation,
						// which the next frame recomputes anyway.
						Matrix.multiplyMM(vectorRotation, 0, rotationTransform, 0, transformResult, 0);
						System.arraycopy(vectorRotation, 0, transformResult, 0, 16);
					}

					dispatcher.notifyDeviceRotationChanged(transformResult);

				}
				
				// FrameRateLimiter paces this loop at 30 frames per second. At 1050 ms after the
				// limiter was created, 1050*30/1000 = 31 and 1000*32/30 = 1066 ms, so it sleeps 16
				// ms. An interrupted sleep ends the loop.
				if (!FrameRateLimiter.INSTANCE.waitForNextFrame()) {
					break;
				}
			}
		}
	}


	SensorDispatcher(Context context, int sensorDelay) {
		this.context = context;
		this.listeners = new ArrayList<DeviceMotionListener>();
		if (sensorDelay == SensorManager.SENSOR_DELAY_FASTEST
				|| sensorDelay == SensorManager.SENSOR_DELAY_GAME
				|| sensorDelay == SensorManager.SENSOR_DELAY_NORMAL
				|| sensorDelay == SensorManager.SENSOR_DELAY_UI) {
			this.sensorDelay = sensorDelay;
		} else {
			throw new IllegalArgumentException("Given delay has to be one of the SensorManager.SENSOR_DELAY_ constants.");
		}

		this.processor = new ProcessingController();

		this.sensorListener = new SensorEventListener() {

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				// Accuracy is forwarded on the sensor callback's thread, not on the processing
				// thread.
				processor.updateAccuracy(accuracy);
			}

			@Override
			public void onSensorChanged(SensorEvent event) {
				processor.submitValues(event.values);
			}
		};

		started = true;
	}

	/**
	 * Registers the sensor when the first listener arrives while started; a listener already
	 * present is not added twice.
	 */
	synchronized void addListener(DeviceMotionListener listener) {
		if (started && listeners.isEmpty()) {
			registerSensorListener();
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Unregisters the sensor when the last listener leaves while started; while paused the sensor
	 * is already unregistered.
	 */
	synchronized void removeListener(DeviceMotionListener listener) {
		final boolean removedSuccessfully = listeners.remove(listener);
		if (removedSuccessfully && started && listeners.isEmpty()) {
			final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(sensorListener);
		}
	}

	/**
	 * create, start and stop do nothing here; resume, pause and destroy drive the sensor and the
	 * thread.
	 */
	@Override
	public void create() {
	}

	@Override
	public void start() {
	}

	@Override
	public void resume() {
		started = true;
		if (!listeners.isEmpty()) {
			registerSensorListener();
		}
		processor.start();
	}

	@Override
	public void pause() {
		// While started is false, adding or removing listeners leaves sensor registration alone;
		// resume registers the sensor again if listeners remain.
		started = false;
		final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.unregisterListener(sensorListener);
		processor.stop();
	}

	@Override
	public void stop() {
	}

	@Override
	public void destroy() {
		// Cleared under the lock that the notify methods hold, so later frames are delivered to no
		// one.
		synchronized (this) {
			listeners.clear();
		}
		if (started) {
			started = false;
			final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(sensorListener);
			processor.stop();
		}
	}

	private synchronized void registerSensorListener() {
		final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), sensorDelay);
	}

	/**
	 * The notify methods share the dispatcher's lock with addListener and removeListener, so the
	 * list cannot change during delivery; listener callbacks run while that lock is held.
	 */
	private synchronized void notifyAccuracyChanged(final int newAccuracy) {
		for (DeviceMotionListener listener : listeners) {
			listener.onAccuracyChanged(newAccuracy);
		}
	}

	private synchronized void notifyDeviceOrientationChanged(float[] newValues) {
		for (DeviceMotionListener listener : listeners) {
			listener.onDeviceOrientationChanged(newValues);
		}
	}

	private synchronized void notifyDeviceRotationChanged(float[] newValues) {
		for (DeviceMotionListener listener : listeners) {
			listener.onDeviceRotationChanged(newValues);
		}
	}
}
