/*
 * Reports SDK version and build details, all read through native methods bound to a native object
 * that the constructor creates; getNativePtr exposes that object's handle.
 */
package com.evvivo.util.internal;

import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.common.util.SDKBuildInformation;

public class NativeSDKBuildInformationInternal implements NativeBinding, SDKBuildInformation {

	/**
	 * Handle to the native object; it stays 0 until native code writes it, since no Java code here
	 * assigns it.
	 */
	private long nativePtr;

	public NativeSDKBuildInformationInternal() {
		createNative();
	}

	public native String getSDKVersion();

	@Override
	public native String getBuildNumber();

	@Override
	public native String getBuildDate();

	@Override
	public native String getBuildConfiguration();

	@Override
	public native String toJSONString();

	@Override
	public native void createNative();

	@Override
	public native void destroyNative();

	@Override
	public long getNativePtr() {
		return nativePtr;
	}
}
