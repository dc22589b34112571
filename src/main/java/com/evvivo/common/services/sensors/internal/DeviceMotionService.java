/*
 * Service named "device_motion" that feeds a SensorDispatcher's matrices to the native motion
 * interface and to any added listeners. It can also start and stop a SensorController alongside
 * the sensors. init must run before addListener or removeListener, and before start does any
 * sensor work, because init builds the dispatcher, the interface and the listener set.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.hardware.SensorManager;

import com.evvivo.common.Service;

import java.util.HashSet;

public class DeviceMotionService implements Service {

	private final Context context;
	private final SensorController controller;
	public static final String SERVICE_NAME = "device_motion";

	private SensorDispatcher sensorDispatcher;
	private CameraState state = CameraState.STOPPED;

	private AndroidDeviceMotionInterface motionInterface;

	/**
	 * Kept across stop so that start can re-add every listener to the dispatcher, whose own list
	 * stop empties.
	 */
	private HashSet<DeviceMotionListener> listeners;

	public DeviceMotionService(final Context context, final SensorController controller) {
		this.controller = controller;
		this.context = context;
	}

	@Override
	public long init(long servicePointer) {
		sensorDispatcher = new SensorDispatcher(context, SensorManager.SENSOR_DELAY_GAME);
		motionInterface = new AndroidDeviceMotionInterface();
		listeners = new HashSet<DeviceMotionListener>();
		listeners.add(motionInterface);
		return motionInterface.getNativePtr();
	}

	public void addListener(DeviceMotionListener listener) {
		listeners.add(listener);
		sensorDispatcher.addListener(listener);
	}

	public void removeListener(DeviceMotionListener listener) {
		listeners.remove(listener);
		sensorDispatcher.removeListener(listener);
	}

	@Override
	public boolean start() {
		if (sensorDispatcher != null) {
			state = CameraState.STARTED;
			sensorDispatcher.resume();
			for (DeviceMotionListener listener : listeners) {
				sensorDispatcher.addListener(listener);
			}
		}
		if (controller != null) {
			controller.start();
		}
		return true;
	}

	@Override
	public boolean isStarted() {
		return state.equals(CameraState.STARTED);	
	}

	@Override
	public void stop() {
		if (sensorDispatcher != null) {
			state = CameraState.STOPPED;
			sensorDispatcher.pause();

			for (DeviceMotionListener listener : listeners) {
				sensorDispatcher.removeListener(listener);
			}
		}
		if (controller != null) {
			controller.stop();
		}
	}
	
	@Override
	public void teardown() {
		// The listener set is left as it is; only the dispatcher and the native interface are
		// released.
		if (sensorDispatcher != null) {
			sensorDispatcher.destroy();
			motionInterface.destroyNative();
		}
	}

}
