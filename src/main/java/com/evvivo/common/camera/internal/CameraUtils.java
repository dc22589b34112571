package com.evvivo.common.camera.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSettings.CameraPosition;
import com.evvivo.common.camera.CameraSettings.CameraResolution;
import com.evvivo.common.camera.CameraSize;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CameraUtils {

    /* normal (aka back) camera from Android API */
    static final int FACING_BACK = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
    /* selfie (aka front) camera from Android API */
    static final int FACING_FRONT = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;

    /* The default horizontal field of view, used when the camera does not report a valid one */
    private static final float DEFAULT_FOV = 54f;
    private static final float MIN_FOV = 1f;
    private static final float MAX_FOV = 179f;
    /* The fallback vertical field of view */
    private static final float FALLBACK_VERTICAL_FOV = 42f;
    private static final float MIN_VERTICAL_FOV = 1f;
    private static final float MAX_VERTICAL_FOV = 179f;

    private static Map<CameraPosition, CameraSize> cameraSizes = new HashMap<CameraPosition, CameraSize>();
    private static CameraResolution cachedResolution = null;


    /**
     * Pinhole model: fov = 2 * atan(size / 2 / focal), in degrees. For a 4.8 mm wide sensor and a
     * 4 mm focal length this gives 2 * atan(0.6), about 61.9 degrees.
     */
    static float computeFieldOfView(float sensorDimension, float pixelFocal) {
        return (float) Math.toDegrees(2 * Math.atan(sensorDimension * 0.5 / pixelFocal));
    }

    /**
     * Returns the horizontal field of view of the back camera in degrees. It returns 0 below API
     * level 21 or when any lookup fails, because all exceptions are swallowed.
     */
    public static float getCameraFieldOfView(@NonNull Context context, @NonNull CameraSettings.CameraResolution resolution) {
        float mCameraFieldOfView = 0f;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // get active preview size
                CameraSize activeSize = resolveCameraSize(context, resolution, CameraPosition.BACK, true);

                final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                // get characteristics of the back camera
                final CameraCharacteristics backCameraCharacteristics = cameraManager.getCameraCharacteristics(getCameraIdForPosition(cameraManager, CameraPosition.BACK));
                // get physical sensor size of back camera
                final SizeF backCameraPhysicalSize = backCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                // get focal lengths
                final float[] backCameraFocalLengths = backCameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                // calculate horizontal and vertical FOV using the first available focal length
                final float[] nativeBackCameraFOVs = new float[]{
                        computeFieldOfView(backCameraPhysicalSize.getWidth(), backCameraFocalLengths[0]),
                        computeFieldOfView(backCameraPhysicalSize.getHeight(), backCameraFocalLengths[0])
                };
                // get stream configurations (supported image sizes)
                final StreamConfigurationMap backCameraStreamConfigurationMap = backCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // get supported preview sizes
                final Size[] backCameraPreviewSizes = backCameraStreamConfigurationMap.getOutputSizes(android.graphics.ImageFormat.YUV_420_888);
                // first available size
                CameraSize backCameraPreviewSize = new CameraSize(backCameraPreviewSizes[0].getWidth(), backCameraPreviewSizes[0].getHeight());

                // calculate actual FOV
                final float[] actualBackCameraFOVs = CameraUtils.computeFieldOfViews(
                        nativeBackCameraFOVs[0],
                        nativeBackCameraFOVs[1],
                        0f,
                        activeSize,
                        backCameraPreviewSize
                );
                // Zoom is passed as 0, so the result is the unzoomed FOV, corrected only for the
                // preview's aspect ratio.
                mCameraFieldOfView = actualBackCameraFOVs[0];
            } catch (Exception e) {
            }

        }

        return mCameraFieldOfView;
    }

    /**
     * Returns 0 for DEFAULT, when there is at most one camera, or when no camera faces the
     * requested way.
     */
    private static int getCameraId(final CameraPosition cameraPosition) {
        // Search for the camera facing the given position
        int cameraId = 0;
        final int numberOfCameras = Camera.getNumberOfCameras();

        if (cameraPosition == CameraPosition.DEFAULT || numberOfCameras <= 1) {
            return cameraId;
        }

        final int facing;
        if (cameraPosition == CameraPosition.BACK) {
            facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    @SuppressLint("NewApi")
    public static CameraSize resolveCameraSize(@NonNull final Context context, @NonNull final CameraResolution cameraResolution, @NonNull final CameraPosition cameraPosition, final boolean camera2Enabled) {
        CameraSize outCameraSize = null;
        // SUPPORTED_ABIS exists only from API level 21, so older devices fall back to CPU_ABI.
        final String selectedCameraAbi = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? android.os.Build.CPU_ABI : android.os.Build.SUPPORTED_ABIS[0];
        CameraResolution cameraResolutionCheck = CameraResolution.SD_640x480;

        // The requested resolution is honoured only on arm64-v8a; every other ABI is limited to
        // 640x480.
        if (!selectedCameraAbi.equals("arm64-v8a")) {
            cameraResolutionCheck = CameraResolution.SD_640x480;
        } else {
            cameraResolutionCheck = cameraResolution;
        }

        switch (cameraResolutionCheck) {
            case SD_640x480:
                outCameraSize = new CameraSize(640, 480);
                break;
            case HD_1280x720:
                outCameraSize = new CameraSize(1280, 720);
                break;
            case FULL_HD_1920x1080:
                outCameraSize = new CameraSize(1920, 1080);
                break;
            // AUTO asks for 1920x1080, the same as full HD.
            case AUTO:
                outCameraSize = new CameraSize(1920, 1080);
                break;
            default:
                outCameraSize = new CameraSize(640, 480);
        }

        CameraSize selectedSize = null;


        // api level 22 and selected camera2 enabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && camera2Enabled) {

            // check if such size exists for camera2
            final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                final CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(getCameraIdForPosition(cameraManager, cameraPosition));

                final StreamConfigurationMap characteristics =
                        cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (characteristics == null) {
                    throw new NullPointerException("StreamConfigurationMap is not available.");
                }

                for (final Size previewSize : characteristics.getOutputSizes(android.graphics.ImageFormat.YUV_420_888)) {
                    // found preview size
                    if (previewSize.getWidth() == outCameraSize.getWidth() && previewSize.getHeight() == outCameraSize.getHeight()) {
                        selectedSize = outCameraSize;
                        break;
                    }

                    if (selectedSize == null) {
                        selectedSize = new CameraSize(previewSize.getWidth(), previewSize.getHeight());
                    } else {
                        selectedSize = pickClosestSize(selectedSize, outCameraSize, new CameraSize(previewSize.getWidth(), previewSize.getHeight()));
                    }

                }
            } catch (CameraAccessException | NullPointerException | IllegalArgumentException e) {
                Log.e("CameraUtils", "resolveCameraResolution: ", e);
            }

        } else {

            // The cache is used only when it has an entry for this position and was filled for the
            // same requested resolution.
            if (!cameraSizes.isEmpty() && cameraSizes.get(cameraPosition) != null && cachedResolution == cameraResolution) {
                return cameraSizes.get(cameraPosition);
            } else {

                try {

                    // Refill step: every position in CameraPosition is opened in turn. This fails
                    // with a RuntimeException if a camera is already open elsewhere.
                    cameraSizes.clear();

                    for (final CameraPosition cameraPosition1 : CameraPosition.values()) {
                        final Camera camera = Camera.open(getCameraId(cameraPosition1));
                        final List<Camera.Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();
                        if (previewSizes != null) {
                            for (final Camera.Size previewSize : previewSizes) {
                                if (previewSize.width == outCameraSize.getWidth() && previewSize.height == outCameraSize.getHeight()) {
                                    // found preview size
                                    camera.release();
                                    // The break skips the remaining sizes; release is then called
                                    // again below for the same camera.
                                    selectedSize = outCameraSize;
                                    break;
                                } else {
                                    if (selectedSize == null) {
                                        selectedSize = new CameraSize(previewSize.width, previewSize.height);
                                    } else {
                                        selectedSize = pickClosestSize(selectedSize, outCameraSize, new CameraSize(previewSize.width, previewSize.height));
                                    }
                                }
                            }
                        }

                        cameraSizes.put(cameraPosition1, selectedSize);
                        // Reset so that each position starts its closest-size search from scratch.
                        selectedSize = null;
                        camera.release();
                    }

                    cachedResolution = cameraResolution;
                    // May be null if the device reported no preview sizes for this position.
                    return cameraSizes.get(cameraPosition);
                } catch (RuntimeException e) {
                    Log.e("CameraUtil", "resolveCameraResolution: This method may not be called when the camera is already running.", e);
                }
            }
        }

        // Null is returned if the lookup failed, the output size list was empty, or the legacy
        // path threw.
        return selectedSize;
    }

    /**
     * picks the size closer to {@code target}
     * (Manhattan distance of width and height to {@code target})
     *
     * @param cameraSize first camera size to be compared
     * @param target     source camera size to be compared to
     * @param candidate  candidate is picked if it is strictly closer to {@code target} than {@code cameraSize}
     * @return a copy of {@code candidate} if it is strictly closer to {@code target}, {@code cameraSize} otherwise
     */
    private static CameraSize pickClosestSize(final CameraSize cameraSize, final CameraSize target, final CameraSize candidate) {
        // Example: for a 1280x720 target, 1280x960 is at distance 240 and 1024x768 at distance
        // 304, so 1280x960 is kept.
        if ((Math.abs(candidate.getWidth() - target.getWidth()) + Math.abs(candidate.getHeight() - target.getHeight()))
                < (Math.abs(cameraSize.getWidth() - target.getWidth()) + Math.abs(cameraSize.getHeight() - target.getHeight()))) {
            return new CameraSize(candidate.getWidth(), candidate.getHeight());
        }
        return cameraSize;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    static String getCameraIdForPosition(final CameraManager cameraManager, final CameraPosition cameraPosition) throws CameraAccessException {
        final String[] cameraIdList = cameraManager.getCameraIdList();

        for (final String cameraId : cameraIdList) {
            final CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);

            final int lensFacing;
            if (cameraPosition == CameraPosition.BACK) {
                lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    return cameraId;
                }
            } else if (cameraPosition == CameraPosition.FRONT) {
                lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return cameraId;
                }
            } else if (cameraPosition == CameraPosition.DEFAULT) {
                // return first available
                return cameraId;
            }
        }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static boolean isHardwareLevelSupported(final int requiredSupportedHardwareLevel, @NonNull final CameraCharacteristics cameraCharacteristics) {
        // Unboxing throws a NullPointerException if the characteristic is absent.
        final int deviceHardwareLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // Hardware level legacy is special and has the numerical value of 2. Hence, minimum numerical level must not be checked.
        if (deviceHardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
            // A LEGACY device supports only the LEGACY level. Every other device supports any
            // level numerically at or below its own.
            return requiredSupportedHardwareLevel == deviceHardwareLevel;
        } else {
            return requiredSupportedHardwareLevel <= deviceHardwareLevel;
        }
    }

    public static boolean isDisplayLandscape(final Context context) {
        boolean isDisplayLandscape = false;
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        final DisplayMetrics displayMetrics = new DisplayMetrics();

        final int displayRotation = display.getRotation();

        display.getMetrics(displayMetrics);
        // Detects a natural-landscape device. At 90 or 270 degrees of rotation a portrait-shaped
        // screen means landscape is the natural orientation; at 0 or 180 degrees a wider-than-tall
        // screen means the same.
        if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) {
            isDisplayLandscape = displayMetrics.widthPixels <= displayMetrics.heightPixels;
        } else {
            isDisplayLandscape = displayMetrics.widthPixels > displayMetrics.heightPixels;
        }
        return isDisplayLandscape;
    }

    @SuppressLint("NewApi")
    public static boolean isManualFocusAvailable(@NonNull final Context context, @NonNull final CameraPosition cameraPosition, final boolean camera2Enabled) {
        // only available with camera2 from api level 22 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && camera2Enabled) {

            final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                final CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(getCameraIdForPosition(cameraManager, cameraPosition));

                // Manual focus is reported only when the device reaches the FULL hardware level.
                return isHardwareLevelSupported(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, cameraCharacteristics);
            } catch (CameraAccessException | NullPointerException | IllegalArgumentException e) {
                Log.e("CameraUtils", "isCameraManualFocusAvailable: ", e);
            }
        }
        return false;
    }

    /**
     * computes the cameras field of view paired in horizontal and vertical dimensions
     * A default horizontal camera FOV of 54 degrees is chosen if the passed dimensions are NOT within
     * the boundary
     *
     * @param horizontalFOV     the horizontal field of view of the passed camera sensor
     * @param verticalFOV       the vertical field of view of the passed camera sensor
     * @param exponentialDegree the current zoom level of the camera (0 for no zoom)
     * @param activeSize        the active camera preview size
     * @param pictureSize       the camera picture size
     * @return the actual camera FOV after scaling and zooming. returns the default FOV if the values are invalid
     */
    @NonNull
    static float[] computeFieldOfViews(
            final float horizontalFOV,
            final float verticalFOV,
            final float exponentialDegree,
            final CameraSize activeSize,
            final CameraSize pictureSize) {

        // horizontal and vertical field of view after scaling default focal length 100
        float actualWidthFov = -1f;
        float actualHeightFov = -1f;

        // calculate the newly scaled and cropped fov
        if (exponentialDegree > 0) {
            // The zoom value is expected in hundredths, as zoom * 100, so 100 means 1x. Example: a
            // 60 degree FOV at 200 gives 2 * atan(tan 30 / 2), about 32.2 degrees.
            final double zoomRatio = 100d;
            try {
                actualWidthFov = (float) Math.toDegrees(2 * Math.atan(zoomRatio * Math.tan(Math.toRadians(horizontalFOV) / 2) / exponentialDegree));
                actualHeightFov = (float) Math.toDegrees(2 * Math.atan(zoomRatio * Math.tan(Math.toRadians(verticalFOV) / 2) / exponentialDegree));
            } catch (final Exception e) {
                // nothing to do here. fallback FOV used
            }
        } else {
            actualWidthFov = horizontalFOV;
            actualHeightFov = verticalFOV;
        }

        // if the FOV values are out of range, fallback to default value
        if (horizontalFOV < MIN_FOV || horizontalFOV > MAX_FOV || verticalFOV < MIN_VERTICAL_FOV || verticalFOV > MAX_VERTICAL_FOV || actualWidthFov == -1f || actualHeightFov == -1f) {
            actualHeightFov = DEFAULT_FOV * (float) activeSize.getHeight() / activeSize.getWidth();
            actualWidthFov = DEFAULT_FOV;
        }

        // The picture and the preview can have different aspect ratios; in that case the
        // computed FOV is reduced to the preview's aspect ratio.
        final float aspectRatioPicture = (float) pictureSize.getWidth() / pictureSize.getHeight();
        final float aspectRatioPreview = (float) activeSize.getWidth() / activeSize.getHeight();

        boolean isLetterboxed = false;

        // Letterboxing is corrected unless the sdk properties name "epson" or "odg" hardware.
        try (InputStream stream = CameraUtils.class.getClassLoader().getResourceAsStream("assets/sdk.properties")) {
            final Properties prop = new Properties();
            // A missing resource or a missing build.hardware key throws here and lands in the
            // catch, which turns the correction on.
            prop.load(stream);

            final String buildHardware = prop.getProperty("build.hardware");
            if (buildHardware.equals("epson") ||
                    buildHardware.equals("odg")
                    ) {
                isLetterboxed = false;
            } else {
                isLetterboxed = true;
            }
        } catch (Exception e) {
            // letterboxing corrected as default behaviour
            isLetterboxed = true;
        }


        // Used only when the preview is narrower than the picture, for example 4:3 preview against
        // 16:9 picture: the preview keeps that share of the picture's width, so the tangent of the
        // half angle shrinks by the same ratio.
        if (aspectRatioPreview < aspectRatioPicture && isLetterboxed) {
            actualWidthFov = (float) (2 * Math.atan(
                    aspectRatioPreview *
                            Math.tan((actualWidthFov / 2f) * Math.PI / 180d) / aspectRatioPicture) * 180d / Math.PI);
        }

        return new float[]{actualWidthFov, actualHeightFov};
    }

}
