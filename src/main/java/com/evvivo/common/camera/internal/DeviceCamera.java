/*
 * Drives a device camera through the legacy android.hardware.Camera API and feeds it to native
 * code through AndroidCameraInterface. createNativeCamera must run before startCamera, because
 * setup pushes rendering, landscape, mirroring, sensor positioning and field of view to that
 * interface. startCamera opens the camera on the UI thread and blocks its caller until that work
 * reports success or failure; closeCamera and onError release it. The camera and activeCamera
 * fields are shared by these paths, zoom, focus and torch calls hand the current camera to
 * LegacyCameraControl, and PreviewSizeHolder keeps the resolved preview size and is attached to
 * each opened camera.
 */
package com.evvivo.common.camera.internal;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSettings.CameraFocusMode;
import com.evvivo.common.camera.CameraSettings.CameraPosition;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.orientation.internal.OrientationListener2;
import com.evvivo.common.startup.StartupConfiguration;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
class DeviceCamera implements Camera.ErrorCallback, CameraController, CameraDevice2, OrientationListener2 {

    // This tag is used for log messages and error descriptions
    private static String TAG = "DeviceCamera";

    private Context context;
    private CameraEventListener listener;
    private final int textureId;


    @Override
    public void onError(int error, final Camera camera) {
        // After an error the camera is released and no longer reused, but started stays unchanged.
        // Callers see the closed state only through camera being null.
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }
        // Clearing activeCamera makes the next getOrOpenCamera call open a new camera rather than
        // return the released one.
        this.activeCamera = null;
    }

    // "private" objects
    private AndroidCameraInterface cameraInterface;

    /**
     * Holds the current and pending camera position and applies zoom, focus mode and torch to
     * whichever Camera is passed in.
     */
    private LegacyCameraControl cameraControl;
    /**
     * Keeps the resolved preview size that updateFieldOfView reads; startCamera attaches each
     * opened camera to it and closeCamera detaches it.
     */
    private PreviewSizeHolder sizeHolder;
    // camera is locked to what was selected at start
    private Camera camera = null;
    /**
     * Set only after a camera was opened and given its error callback; getOrOpenCamera reuses it
     * instead of opening again.
     */
    private Camera activeCamera = null;
    /**
     * Set at the start of startCamera and cleared by closeCamera; setCameraPosition restarts the
     * camera and destroy closes it only while this is true.
     */
    private boolean started = false;
    /**
     * -1 means no orientation has been seen yet, so the first onOrientationChanged call always
     * recomputes the field of view.
     */
    private int lastOrientation = -1;

    private final StartupConfiguration configuration;


    /**
     * constructs a new device camera controller with the given startup configuration
     *
     * @param context        used for retrieving system_service
     * @param listener       event listener for camera
     * @param textureId      the camera texture ID
     * @param configuration  the startup configuration
     */
    DeviceCamera(final Context context, final StartupConfiguration configuration, final CameraEventListener listener, final int textureId) {

        cameraControl = new LegacyCameraControl(configuration.getCameraPosition());
        // The preview size is resolved once through the legacy path (camera2Enabled false);
        // startCamera resolves it again for the position in effect when the camera opens.
        sizeHolder = new PreviewSizeHolder();
        sizeHolder.setPreviewSize(CameraUtils.resolveCameraSize(this.context, configuration.getCameraResolution(), configuration.getCameraPosition(), false));
        this.context = context;
        this.listener = listener;
        this.textureId = textureId;
        this.configuration = configuration;
    }


    /**
     * returns the already opened camera or opens a new one for the current camera position
     *
     * @return {@link Camera} for camera position
     */
    private Camera getOrOpenCamera() {

        // A non-null activeCamera is returned as is; otherwise a camera is opened for the position
        // held in cameraControl.
        if (activeCamera != null) {
            return activeCamera;
        } else {
            return openCameraForPosition();
        }
    }

    private Camera openCameraForPosition() {
        // Search for the cameraID of the selected camera position
        int cameraId = 0;
        final CameraPosition cameraPosition = cameraControl.getCameraPosition();
        final int numberOfCameras = android.hardware.Camera.getNumberOfCameras();

        // Camera id 0 is used for DEFAULT, for a device with one camera, and when no camera faces
        // the requested way; otherwise the first matching id wins.
        if (cameraPosition != CameraSettings.CameraPosition.DEFAULT && numberOfCameras > 1) {
            final int position;
            if (cameraPosition == CameraSettings.CameraPosition.BACK) {
                position = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
            } else {
                position = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
            final android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                android.hardware.Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == position) {
                    cameraId = i;
                    break;
                }
            }
        }

        // Update the current state of the device camera state
        final android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
        // The facing of the chosen id is written back as both current and pending position, so
        // DEFAULT or an unmatched request resolves to FRONT or BACK, which setCameraPosition later
        // compares against.
        android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
        if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraControl.setPendingCameraPosition(CameraPosition.FRONT);
            cameraControl.setCameraPosition(CameraPosition.FRONT);
        } else {
            cameraControl.setPendingCameraPosition(CameraPosition.BACK);
            cameraControl.setCameraPosition(CameraPosition.BACK);
        }

        // open selected camera
        return android.hardware.Camera.open(cameraId);
    }

    /**
     * Tells native code whether any back camera has sensor orientation 270 and whether any front
     * camera has 90; a device whose back sensor reports 90 and front sensor 270 sends false,
     * false.
     */
    private void updateSensorPositioning() {
        final int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
        boolean back = false;
        boolean front = false;
        final android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            android.hardware.Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK && cameraInfo.orientation == 270) {
                back = true;
            }
            if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT && cameraInfo.orientation == 90) {
                front = true;
            }
        }
        cameraInterface.setSensorPositioning(back, front);

    }

    private void updateFieldOfView() {
        // if camera interface or camera has not been opened/created
        // no update of camera fov can be performed
        if (cameraInterface == null || camera == null) {
            return;
        }

        // The first supported picture size supplies the picture aspect ratio that
        // computeFieldOfViews crops the preview against.
        final List<Camera.Size> pictureSizes = camera.getParameters().getSupportedPictureSizes();
        final Camera.Size active = pictureSizes.get(0);
        // Zoom is scaled by 100 into the exponential degree: zoom 1 gives 100 and keeps the
        // reported angles, zoom 2 gives 200 and halves the tangent of each half angle, and zoom 0
        // skips the zoom step.
        final float[] actualFOVs = CameraUtils.computeFieldOfViews(
                camera.getParameters().getHorizontalViewAngle(),
                camera.getParameters().getVerticalViewAngle(),
                getZoom() * 100f,
                sizeHolder.getPreviewSize(),
                new CameraSize(active.width, active.height));

        // Only the horizontal angle is sent to native code.
        cameraInterface.updateCameraFieldOfView(actualFOVs[0]);
    }

    @Override
    public long createNativeCamera(final long cameraServicePointer) {
        // The native interface is created here, before startCamera pushes rendering and
        // orientation settings to it; the returned pointer is handed back to the caller of init.
        cameraInterface = new AndroidCameraInterface(cameraServicePointer);
        cameraInterface.setTargetTextureId(textureId);
        // register preview holder listener
        sizeHolder.setCameraInterface(cameraInterface);
        return cameraInterface.getNativePtr();
    }

    @Override
    public void setZoom(final float zoom) {
        // The field of view depends on zoom, so it is recomputed after every change; that step
        // returns early until a camera is open.
        cameraControl.setZoom(camera, zoom);
        updateFieldOfView();
    }

    @Override
    public void onOrientationChanged(final int deviceOrientation) {
        // update the field of view only when the orientation parity changes
        if (lastOrientation == -1 || (deviceOrientation - lastOrientation) % 2 != 0) {
            lastOrientation = deviceOrientation;
            updateFieldOfView();
        }
    }


    @Override
    public void setFocusMode(final CameraFocusMode focusMode) {
        cameraControl.setFocusMode(camera, focusMode);
    }

    @Override
    public void setCameraPosition(final CameraPosition position) {
        // Switches when the new position differs and is not DEFAULT, or when current and pending
        // positions disagree; a DEFAULT request with matching positions is ignored.
        if ((cameraControl.getCameraPosition() != position && position != CameraPosition.DEFAULT) || cameraControl.getCameraPosition() != cameraControl.getPendingCameraPosition()) {
            cameraControl.setCameraPosition(position);
            // restart only if it has been started already
            if (started) {
                // closeCamera clears started, and startCamera sets it again and reopens the camera
                // at the new position.
                closeCamera();
                startCamera();
            }
        }
    }

    /**
     * Opens the camera for the current camera position on the UI thread
     * and waits for the result.
     *
     * @return true if the camera was successfully opened
     */
    @Override
    public boolean startCamera() {
        // A camera that is already open makes this return false without reporting an error to the
        // listener.
        if (camera != null) {
            return false;
        }

        // The setup below needs runOnUiThread, so only an Activity context can start the camera.
        if (!(context instanceof Activity)) {
            Log.e(TAG, "startCamera: mActivityContext is not an activity context.");
            return false;
        }

        started = true;

        // this has to be run synchronous
        final Activity activity = (Activity) context;
        // wake tells the waiting thread that the UI work finished, even if it finished before wait
        // was entered; result carries the outcome back.
        final AtomicBoolean wake = new AtomicBoolean(false);
        final AtomicBoolean result = new AtomicBoolean(false);
        final Runnable callable = new Runnable() {
            @Override
            public void run() {
                // Inside the anonymous Runnable this is the callable object itself, so this lock
                // and its notifyAll pair with the synchronized(callable) wait below.
                synchronized (this) {
                    try {

                        // resolve the preview size again for the current camera position
                        final CameraSize resolvedCameraSize = CameraUtils.resolveCameraSize(context, configuration.getCameraResolution(), cameraControl.getCameraPosition(), false);
                        sizeHolder.setPreviewSize(resolvedCameraSize);

                        camera = getOrOpenCamera();
                        // activeCamera stays null until the error callback and size holder steps
                        // succeed, so a camera that failed there is not handed out again by
                        // getOrOpenCamera.
                        activeCamera = null;
                        if (camera != null) {

                            camera.setErrorCallback(DeviceCamera.this);
                            sizeHolder.attachCamera(camera);
                            activeCamera = camera;

                            List<String> supportedAntibanding = camera.getParameters().getSupportedAntibanding();
                            if(supportedAntibanding != null &&
                                    supportedAntibanding.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
                                // getParameters returns a copy, so it is set back on the camera.
                                final Camera.Parameters parameters = camera.getParameters();
                                parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
                                camera.setParameters(parameters);
                            }

                            // This runs after camera is assigned, because updateFieldOfView
                            // returns early while camera is null.
                            updateFieldOfView();

                            cameraInterface.setCoreRendering(true);

                            cameraInterface.setCameraLandscape(CameraUtils.isDisplayLandscape(context));
                            cameraInterface.setCameraMirrored(cameraControl.getCameraPosition() == CameraSettings.CameraPosition.FRONT);

                            updateSensorPositioning();

                            // The configured focus mode is applied to the new camera; the manual
                            // distance call only logs on this path.
                            setFocusMode(configuration.getCameraFocusMode());
                            setManualFocusDistance(configuration.getCameraManualFocusDistance());

                            // The listener hears that the camera opened before the waiting caller
                            // is released.
                            listener.onCameraOpen();

                            // report success
                            result.set(true);
                            // wake up the waiting thread
                            wake.set(true);
                            this.notifyAll();
                        } else {
                            Log.e(TAG, "startCamera: opened camera is null.");
                            result.set(false);
                            wake.set(true);
                            this.notifyAll();
                        }
                    } catch (final Exception e) {

                        // Any failure during setup releases a camera that was already opened and
                        // clears both references, so the next start opens a new one.
                        if (camera != null) {
                            camera.release();
                        }
                        camera = null;
                        activeCamera = null;
                        Log.e(TAG, "startCamera: Exception while up Camera: " + e.getMessage() + ".");
                        result.set(false);
                        wake.set(true);
                        this.notifyAll();
                    }
                }
            }
        };
        // When this is called on the UI thread itself, runOnUiThread runs the work at once, so
        // wake is already set and the loop below does not wait.
        activity.runOnUiThread(callable);
        synchronized (callable) {
            // Looping on wake guards against spurious wakeups; an interrupt sets result to false,
            // but waiting continues until the UI work writes its own outcome and sets wake.
            while (!wake.get()) {
                try {
                    callable.wait();
                } catch (InterruptedException e) {
                    result.set(false);
                }
            }
        }
        // Any failure, including an opened camera that came back null, is reported to
        // onCameraError once the wait is over.
        if (result.get() == false) {
            listener.onCameraError();
        }
        return result.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void closeCamera() {
        // Does nothing when no camera is open; otherwise the size holder is detached before
        // release, and then the listener and the native side are told that the camera stopped.
        if (camera != null) {
            sizeHolder.detachCamera(camera);
            camera.release();
            activeCamera = null;
            camera = null;
            started = false;
            listener.onCameraClose();



            cameraInterface.stopCamera();

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        // cameraInterface is used without a null check, so createNativeCamera must have run before
        // destroy.
        if (started) {
            closeCamera();
        }
        cameraInterface.destroyNative();
    }

    @Override
    public void setManualFocusDistance(final float focusDistance) {
        // On this legacy path a manual focus distance is only logged, and getManualFocusDistance
        // always returns 0.
        Log.i(TAG, "Only Camera2 supports setting the camera focus distance manually.");
        // do nothing, we don't support it
    }

    @Override
    public void setTorch(final boolean enabled) {
        cameraControl.setTorch(camera, enabled);
    }

    @Override
    public boolean isTorchOn() {
        return cameraControl.isTorchOn(camera);
    }

    @Override
    public float getZoom() {
        return cameraControl.getZoom(camera);
    }

    @Override
    public float getMaxZoom() {
        return cameraControl.getMaxZoom(camera);
    }

    @Override
    public String[] getSupportedCameraPositions() {
        return cameraControl.getSupportedCameraPositions();
    }

    @Override
    public CameraPosition getCameraPosition() {
        return cameraControl.getCameraPosition();
    }

    @Override
    public boolean isManualFocusAvailable() {
        // Always false here, in line with the manual focus methods that only log.
        return false;
    }

    @Override
    public void setTargetTextureId(final int textureId) {
        // Before createNativeCamera there is no interface and the id is dropped; the constructor's
        // textureId is applied when the interface is created.
        if (cameraInterface != null) {
            cameraInterface.setTargetTextureId(textureId);
        }
    }

    @Override
    public float getManualFocusDistance() {
        Log.i(TAG, "Only Camera2 supports setting the camera focus distance manually.");
        return 0;
    }

    @Override
    public CameraFocusMode getFocusMode() {
        return cameraControl.getFocusMode(camera);
    }

    @Override
    public String[] getSupportedFocusModes() {
        return cameraControl.getSupportedFocusModes(camera);
    }


}
