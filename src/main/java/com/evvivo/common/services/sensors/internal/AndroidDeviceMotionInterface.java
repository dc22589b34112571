/*
 * A DeviceMotionListener backed by native code: its constructor creates the native object,
 * orientation and rotation matrices go to native methods, and mode, accuracy and status events are
 * dropped.
 */
package com.evvivo.common.services.sensors.internal;

import com.evvivo.common.jni.internal.NativeBinding;

class AndroidDeviceMotionInterface implements NativeBinding, DeviceMotionListener {

	/**
	 * Set only from native code; DeviceMotionService.init returns it as the service pointer.
	 */
	private long nativePtr;

	AndroidDeviceMotionInterface() {
		createNative();
	}

	@Override
	public long getNativePtr() {
		return nativePtr;
	}

	@Override
	public native void onDeviceOrientationChanged(float[] vector);

	@Override
	public native void onDeviceRotationChanged(float[] vector);
	
	@Override
	public native void createNative();

	@Override
	public native void destroyNative();

	@Override
	public void onModeChanged(int mode) {
		//nothing to do
	}

	@Override
	public void onAccuracyChanged(int accuracy) {
		//nothing to do
	}

	@Override
	public void onStatusChanged(int status) {
		//nothing to do
	}
}
