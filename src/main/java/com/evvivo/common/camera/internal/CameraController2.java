/*
 * Selects and wraps the camera implementation: on API 22 or later with camera2 enabled in the
 * startup configuration it builds Camera2Device, otherwise DeviceCamera, passing itself to either
 * as event listener. Service calls are forwarded to that implementation, with init creating the
 * native camera, start opening, stop closing and teardown destroying it. Camera open, close and
 * error events come back through this object and are relayed to the listener given at construction
 * whenever it is non-null. The state field records only the last start, stop or teardown call.
 */
package com.evvivo.common.camera.internal;

import android.content.Context;
import android.os.Build;

import com.evvivo.common.Service;
import com.evvivo.common.orientation.internal.OrientationListener2;
import com.evvivo.common.startup.StartupConfiguration;

public class CameraController2 implements Service, CameraEventListener, OrientationListener2 {

    public static final String NAME = "camera";

    private CameraEventListener listener;
    private Service.CameraState state = Service.CameraState.STOPPED;

    private CameraController cameraImpl;


    public CameraController2(final Context context, CameraEventListener listener, final StartupConfiguration configuration, final int textureId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && configuration.isCamera2Enabled()) {
            cameraImpl = new Camera2Device(context, configuration, this, textureId);
        } else {
            cameraImpl = new DeviceCamera(context, configuration, this, textureId);
        }
        this.listener = listener;
    }


    @Override
    public long init(final long cameraServicePointer) {
        return cameraImpl.createNativeCamera(cameraServicePointer);
    }


    /**
     * The implementation is cast here, so it must implement OrientationListener2 as DeviceCamera
     * does.
     */
    @Override
    public void onOrientationChanged(final int orientation) {
        ((OrientationListener2) cameraImpl).onOrientationChanged(orientation);
    }


    public final CameraDevice2 getCamera() {
        return (CameraDevice2) cameraImpl;
    }

    @Override
    public boolean start() {
        // STARTED is recorded before startCamera runs and stays set even if that call returns
        // false.
        state = Service.CameraState.STARTED;
        return cameraImpl.startCamera();
    }

    @Override
    public void onCameraOpen() {
        if (listener != null) {
            listener.onCameraOpen();
        }
    }

    @Override
    public boolean isStarted() {
        return state == Service.CameraState.STARTED;
    }

    @Override
    public void onCameraClose() {
        if (listener != null) {
            listener.onCameraClose();
        }
    }

    @Override
    public void stop() {
        state = Service.CameraState.STOPPED;
        cameraImpl.closeCamera();
    }

    @Override
    public void onCameraError() {
        if (listener != null) {
            listener.onCameraError();
        }
    }

    @Override
    public void teardown() {
        state = Service.CameraState.STOPPED;
        cameraImpl.destroy();
    }

}
