/*
 * Callers set the preview size, native interface and characteristics before startSession.
 * startSession sizes an image reader from the preview size, tells the native interface that size,
 * builds a preview request aimed at the reader and asks the camera for a session on the background
 * handler. Once the session is configured, it is stored, the request is made repeating and the
 * listener gets onCameraOpen. Other code reaches the request through the submitter methods to
 * change it and submit it again. stop closes everything while holding the caller's camera lock.
 */
package com.evvivo.common.camera.internal;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evvivo.common.camera.CameraSize;

import java.util.Collections;
import java.util.concurrent.Semaphore;

/**
 * Camera2 capture session: a repeating preview request into a YUV image reader whose frames go to
 * the native camera interface. The session reports to its listener once it is configured, or on
 * failure.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
class Camera2CaptureSession implements CaptureRequestSubmitter {

    private static final String LOG_TAG = "Camera2CaptureSession";

    /**
     * Images the reader can hold at once.
     */
    private static final int MAX_IMAGES = 2;

    private final CameraEventListener listener;

    /**
     * Must be set before startSession, which reads its width and height to size the reader.
     */
    private CameraSize previewSize;
    /**
     * May stay null; the frames and the preview size are then not passed on.
     */
    @Nullable
    private AndroidCameraInterface cameraInterface;
    @Nullable
    private CameraCharacteristics cameraCharacteristics;

    @Nullable
    private CameraDevice cameraDevice;
    @Nullable
    private CameraCaptureSession session;
    @Nullable
    private CaptureRequest.Builder requestBuilder;
    @Nullable
    private ImageReader imageReader;
    @Nullable
    private Handler handler;

    Camera2CaptureSession(CameraEventListener listener) {
        this.listener = listener;
    }

    void setPreviewSize(CameraSize previewSize) {
        this.previewSize = previewSize;
    }

    CameraSize getPreviewSize() {
        return previewSize;
    }

    void setCameraInterface(AndroidCameraInterface cameraInterface) {
        this.cameraInterface = cameraInterface;
    }

    void setCameraCharacteristics(@Nullable CameraCharacteristics cameraCharacteristics) {
        this.cameraCharacteristics = cameraCharacteristics;
    }

    /**
     * The request builder is made before the session is requested, so onConfigured has it ready to
     * build the first repeating request.
     */
    void startSession(@NonNull CameraDevice camera, Handler backgroundHandler) throws CameraAccessException {
        this.cameraDevice = camera;
        this.handler = backgroundHandler;

        imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, MAX_IMAGES);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // Returns null when no new image is ready, and discards older queued images so
                // only the newest frame is sent.
                final Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                final Image.Plane[] planes = image.getPlanes();
                if (cameraInterface != null) {
                    // YUV_420_888 gives three planes, Y then U then V; only the row stride of the
                    // Y plane is passed on.
                    cameraInterface.updateYUV(planes[0].getBuffer(), planes[1].getBuffer(), planes[2].getBuffer(),
                        image.getWidth(), image.getHeight(), planes[0].getRowStride());
                }
                // Closing frees the reader's slot; while MAX_IMAGES images stay unclosed, the
                // reader cannot hand out more.
                image.close();
            }
        }, backgroundHandler);

        if (cameraInterface != null) {
            cameraInterface.updatePreviewSize(previewSize.getWidth(), previewSize.getHeight());
        }

        requestBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        requestBuilder.addTarget(imageReader.getSurface());

        camera.createCaptureSession(Collections.singletonList(imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(@NonNull CameraCaptureSession configuredSession) {
                // Stored first because updateCaptureRequest does nothing while session is null.
                session = configuredSession;
                // The builder is null if stop ran before configuration finished.
                if (requestBuilder != null) {
                    updateCaptureRequest(requestBuilder.build());
                }
                listener.onCameraOpen();
            }

            @Override
            public void onConfigureFailed(@NonNull CameraCaptureSession failedSession) {
                Log.e(LOG_TAG, "onConfigureFailed: the capture session could not be configured.");
                listener.onCameraError();
            }
        }, backgroundHandler);
    }

    /**
     * Closes the session, the camera and the reader. The camera lock is held meanwhile, so no
     * opening of the camera runs at the same time.
     */
    void stop(Semaphore cameraLock) {
        try {
            // If the wait is interrupted, nothing is closed and the fields keep their values.
            cameraLock.acquire();
            try {
                // The session is closed before its camera, and the reader last; each field is set
                // to null, so a second stop does nothing.
                if (session != null) {
                    session.close();
                    session = null;
                }
                if (cameraDevice != null) {
                    cameraDevice.close();
                    cameraDevice = null;
                }
                if (imageReader != null) {
                    imageReader.close();
                    imageReader = null;
                }
                requestBuilder = null;
                cameraCharacteristics = null;
            } finally {
                cameraLock.release();
            }
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "stop: interrupted while waiting for the camera lock.", e);
        }
    }

    @Nullable
    @Override
    public CaptureRequest.Builder getCaptureRequestBuilder() {
        return requestBuilder;
    }

    @Override
    public void updateCaptureRequest(CaptureRequest captureRequest) {
        // Before onConfigured and after stop there is no session, so the request is dropped;
        // failures are logged, not thrown.
        if (session != null) {
            try {
                session.setRepeatingRequest(captureRequest, null, handler);
            } catch (CameraAccessException | IllegalStateException e) {
                Log.e(LOG_TAG, "updateCaptureRequest: ", e);
            }
        }
    }
}
