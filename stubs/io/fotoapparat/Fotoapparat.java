// Small replacement written for SmartGuide, not the real Fotoapparat library: a camera on the
// platform android.hardware.Camera API with only the members SelfieFragment calls.
package io.fotoapparat;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.selector.SelectorFunction;
import io.fotoapparat.parameter.update.UpdateRequest;
import io.fotoapparat.result.PendingResult;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.view.CameraRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One camera lens with its settings: opened and previewed into the renderer on start, released on
 * stop.
 */
@SuppressWarnings("deprecation")
public class Fotoapparat {
    private static final String TAG = "Fotoapparat";

    private final Context context;
    private final CameraRenderer renderer;
    private final ScaleType scaleType;
    private final SelectorFunction<Camera.Size> photoSize;
    private final SelectorFunction<LensPosition> lensPosition;
    private final SelectorFunction<String> focusMode;
    private SelectorFunction<String> flash;

    private Camera camera;
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

    Fotoapparat(FotoapparatBuilder builder) {
        context = builder.context;
        renderer = builder.renderer;
        scaleType = builder.scaleType;
        photoSize = builder.photoSize;
        lensPosition = builder.lensPosition;
        focusMode = builder.focusMode;
        flash = builder.flash;
    }

    public static FotoapparatBuilder with(Context context) {
        return new FotoapparatBuilder(context);
    }

    /**
     * The camera is opened and set up at once on the calling thread, whereas the library does its
     * camera work on a background thread of its own.
     */
    void start() {
        List<LensPosition> positions = new ArrayList<>();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, cameraInfo);
            positions.add(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? LensPosition.FRONT : LensPosition.BACK);
        }
        LensPosition position = lensPosition.select(positions);
        if (position == null) {
            Log.e(TAG, "No camera with the wanted lens among " + positions);
            return;
        }
        int cameraId = positions.indexOf(position);
        Camera.getCameraInfo(cameraId, cameraInfo);
        camera = Camera.open(cameraId);

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size pictureSize = photoSize.select(parameters.getSupportedPictureSizes());
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
        String focus = focusMode.select(parameters.getSupportedFocusModes());
        if (focus != null) {
            parameters.setFocusMode(focus);
        }
        applyFlash(parameters);
        Camera.Size previewSize = previewSize(parameters.getSupportedPreviewSizes(), parameters.getPictureSize());
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(parameters);

        int displayOrientation = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (cameraInfo.orientation + displayRotation()) % 360) % 360
                : (cameraInfo.orientation - displayRotation() + 360) % 360;
        camera.setDisplayOrientation(displayOrientation);
        boolean turned = displayOrientation % 180 != 0;
        renderer.attach(camera, turned ? previewSize.height : previewSize.width,
                turned ? previewSize.width : previewSize.height, scaleType);
    }

    void stop() {
        if (camera == null) {
            return;
        }
        renderer.detach();
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /** The biggest preview size with the photo's proportions, or the biggest one when none has them. */
    private static Camera.Size previewSize(List<Camera.Size> sizes, Camera.Size pictureSize) {
        Camera.Size best = null;
        boolean bestMatches = false;
        for (Camera.Size size : sizes) {
            boolean matches = size.width * pictureSize.height == size.height * pictureSize.width;
            if (best == null || (matches && !bestMatches)
                    || (matches == bestMatches && size.width * size.height > best.width * best.height)) {
                best = size;
                bestMatches = matches;
            }
        }
        return best;
    }

    private void applyFlash(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = flash.select(modes == null ? Collections.<String>emptyList() : modes);
        if (mode != null) {
            parameters.setFlashMode(mode);
        }
    }

    private int displayRotation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Takes a photo with the started camera. Its rotation is how far its content is turned
     * clockwise from upright: the inverse of the turn the JPEG needs for the current display.
     */
    public PhotoResult takePicture() {
        final PendingResult<byte[]> jpeg = new PendingResult<>();
        int upright = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (cameraInfo.orientation + displayRotation()) % 360
                : (cameraInfo.orientation - displayRotation() + 360) % 360;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                // Taking a picture stops the preview.
                taken.startPreview();
                jpeg.setResult(data);
            }
        });
        return new PhotoResult(jpeg, (360 - upright) % 360);
    }

    /** Applies the request to the started camera, and keeps it for the next start. */
    public void updateParameters(UpdateRequest request) {
        // Only the flash is handled here, whereas the library's update request can also change the
        // focus mode of a running camera.
        if (request.getFlash() != null) {
            flash = request.getFlash();
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                applyFlash(parameters);
                camera.setParameters(parameters);
            }
        }
    }
}
