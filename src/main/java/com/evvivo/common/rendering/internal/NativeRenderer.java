/*
 * Java handle for a native renderer. Construction creates the native object and attaches the given
 * renderer interface pointer, and every render, lifecycle and orientation call is forwarded to
 * native methods.
 */
package com.evvivo.common.rendering.internal;

import com.evvivo.common.annotations.internal.NativeField;
import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.common.orientation.internal.OrientationListener2;

public class NativeRenderer implements NativeBinding, OrientationListener2 {
	

	/**
	 * Nothing in Java assigns this, so its value comes from the native side; getNativePtr exposes
	 * it.
	 */
	@NativeField
	private long nativePtr;
	
	public NativeRenderer(long rendererInterfacePointer) {
		createNative();
		setRendererInterface(rendererInterfacePointer);
	}
	
	private native void setRendererInterface(long rendererInterfacePointer);
	
	@Override
	public native void createNative();
	@Override
	public native void destroyNative();
	
	public native void onDrawFrame();
	public native void onPause();
	public native void onResume();
	public native void onSurfaceChanged(int width, int height, int rotation);
	public native void onSurfaceCreated();
	public native void onUpdate();
	public native void onScreenOrientationUpdate(int orientation);
	public native void setRenderingAPI(int renderingAPI);
	
	public void destroy() {
		destroyNative();
	}
	
	
	@Override
	public long getNativePtr() {
		return nativePtr;
	}

	@Override
	public void onScreenOrientationChanged(int screenOrientation) {
		onScreenOrientationUpdate(screenOrientation);
	}
}
