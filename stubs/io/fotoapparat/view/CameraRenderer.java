// Small replacement written for SmartGuide, not the real Fotoapparat library: a camera on the
// platform android.hardware.Camera API with only the members SelfieFragment calls.
package io.fotoapparat.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import io.fotoapparat.parameter.ScaleType;

import java.io.IOException;

/**
 * The view showing the camera preview (usable in layouts as io.fotoapparat.view.CameraRenderer).
 * The preview starts once both a camera is attached and the view's surface exists.
 */
@SuppressWarnings("deprecation")
public class CameraRenderer extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "CameraRenderer";

    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    private ScaleType scaleType;

    public CameraRenderer(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public CameraRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public CameraRenderer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    /** Shows the preview of an opened camera; the size is the preview size as displayed (already turned). */
    public void attach(Camera camera, int previewWidth, int previewHeight, ScaleType scaleType) {
        this.camera = camera;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.scaleType = scaleType;
        if (isAvailable()) {
            startPreview(getSurfaceTexture());
        }
    }

    public void detach() {
        camera = null;
    }

    private void startPreview(SurfaceTexture surfaceTexture) {
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Cannot show the camera preview", e);
        }
        updateTransform();
    }

    /** The texture is stretched to the view; CENTER_CROP scales it back to the preview's proportions, filling the view. */
    private void updateTransform() {
        int width = getWidth();
        int height = getHeight();
        // Other scale types leave the texture stretched to the view; Fotoapparat also fits the
        // preview inside the view.
        if (width == 0 || height == 0 || previewWidth == 0 || previewHeight == 0 || scaleType != ScaleType.CENTER_CROP) {
            return;
        }
        float scale = Math.max((float) width / previewWidth, (float) height / previewHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(previewWidth * scale / width, previewHeight * scale / height, width / 2f, height / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (camera != null) {
            startPreview(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
