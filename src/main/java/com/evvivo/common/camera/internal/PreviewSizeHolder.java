package com.evvivo.common.camera.internal;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.evvivo.common.camera.CameraSize;

import java.io.IOException;

/**
 * Legacy camera preview: applies the resolved preview size, starts the preview and hands every
 * NV21 frame to the native camera interface.
 */
@Deprecated
class PreviewSizeHolder implements Camera.PreviewCallback {

    private static final String TAG = "PreviewSizeHolder";

    /**
     * Number of frame buffers handed to the camera, so one frame can be processed while the next
     * is filled.
     */
    private static final int BUFFER_COUNT = 2;

    private CameraSize previewSize;
    private AndroidCameraInterface cameraInterface;
    /**
     * The legacy camera only delivers frames while its preview has a target, so an offscreen
     * texture is used.
     */
    private SurfaceTexture previewTexture;

    void setPreviewSize(CameraSize previewSize) {
        this.previewSize = previewSize;
    }

    CameraSize getPreviewSize() {
        return previewSize;
    }

    void setCameraInterface(AndroidCameraInterface cameraInterface) {
        this.cameraInterface = cameraInterface;
    }

    /**
     * Applies the size, adds the buffers and the callback, then sets the texture; startPreview
     * comes last, after all of these.
     */
    void attachCamera(Camera camera) {
        final Camera.Parameters params = camera.getParameters();
        if (previewSize != null) {
            params.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
            camera.setParameters(params);
        }

        // The camera may pick another size than asked, so the size it uses is read back.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        if (size != null) {
            previewSize = new CameraSize(size.width, size.height);
            if (cameraInterface != null) {
                cameraInterface.updatePreviewSize(size.width, size.height);
            }
            // NV21 uses 12 bits per pixel, so 640x480 needs 640 * 480 * 12 / 8 = 460800 bytes per
            // buffer.
            final int bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            for (int i = 0; i < BUFFER_COUNT; i++) {
                camera.addCallbackBuffer(new byte[bufferSize]);
            }
        }
        // With callback buffers, a frame arrives only while a buffer is free; each one is returned
        // in onPreviewFrame.
        camera.setPreviewCallbackWithBuffer(this);

        try {
            // Frames are read from the callback buffers, not from this texture.
            previewTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(previewTexture);
        } catch (IOException e) {
            Log.e(TAG, "attachCamera: could not set the preview texture", e);
        }
        camera.startPreview();
    }

    void detachCamera(Camera camera) {
        // The callback is removed before stopping, so no more frames reach the native interface.
        camera.setPreviewCallbackWithBuffer(null);
        camera.stopPreview();
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A null frame hands no buffer back.
        if (data == null) {
            return;
        }
        if (cameraInterface != null) {
            cameraInterface.update(data, data.length);
        }
        // The buffer is handed back for the next frame.
        camera.addCallbackBuffer(data);
    }
}
