/*
 * Java binding to native camera code. The constructor creates the native peer and hands it the
 * camera service pointer; frames, YUV planes, preview size, orientation, mirroring, field of view
 * and target texture are then pushed through native methods until destroyNative releases the peer.
 */
package com.evvivo.common.camera.internal;

import com.evvivo.common.jni.internal.NativeBinding;

import java.nio.ByteBuffer;

class AndroidCameraInterface implements NativeBinding {

    /**
     * No Java code here writes this field; getNativePtr reports whatever the native side stored in
     * it.
     */
    private long nativePtr;

    AndroidCameraInterface(final long deviceCameraController) {
        createNative();
        setCameraServicePointer(deviceCameraController);
    }

    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    @Override
    public native void createNative();

    public native void update(byte[] frame, int length);

    public native void updateYUV(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height, int rowStride);

    public native void updatePreviewSize(int width, int height);

    private native void setCameraServicePointer(long cameraServicePointer);

    public native void setCameraLandscape(boolean landscape);

    public native void setCameraMirrored(boolean mirrored);

    public native void setSensorPositioning(boolean back, boolean front);

    public native void stopCamera();

    public native void updateCameraFieldOfView(float fov);

    public native void setCoreRendering(boolean coreRendering);

    public native void setTargetTextureId(int targetTextureId);

    @Override
    public native void destroyNative();
}
