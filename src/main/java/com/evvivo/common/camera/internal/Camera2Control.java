/*
 * Translates zoom, focus, torch and manual focus-distance requests into Camera2 capture-request
 * keys. Every setter fetches the builder from the request submitter, sets one or more keys and
 * submits builder.build(); a null builder makes the call a no-op. The getters for torch, focus
 * mode and focus distance read those keys back from the builder, so they report what was last
 * requested, not what the camera confirmed. Zoom, manual focus and the supported-mode list depend
 * on characteristics from setCameraCharacteristics; until then zoom and focus-distance requests
 * are ignored and getMaxZoom returns 1.0.
 */
package com.evvivo.common.camera.internal;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evvivo.common.camera.CameraSettings;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
class Camera2Control {
    private static final String LOG_TAG = "DeviceCameraControl2";

	/**
	 * Source of the capture-request builder and target of every built request; setters and getters
	 * alike go through it.
	 */
	private final CaptureRequestSubmitter requestSubmitter;
	/**
	 * Only stored and returned here; no capture request built by this class depends on it.
	 */
	private CameraSettings.CameraPosition cameraPosition;
	/**
	 * Last zoom actually applied as a crop region, starting at 1.0 (no zoom); setZoom leaves it
	 * unchanged whenever it bails out early.
	 */
	private float zoom = 1.0f;

	/**
	 * Null until the camera is opened; gates setZoom, both manual focus calls and
	 * getSupportedFocusModes.
	 */
	private @Nullable CameraCharacteristics characteristics;

	Camera2Control(CaptureRequestSubmitter requestSubmitter, CameraSettings.CameraPosition cameraPosition) {
		this.requestSubmitter = requestSubmitter;
		this.cameraPosition = cameraPosition;
	}

	void setZoom(float value) {
		CaptureRequest.Builder builder = requestSubmitter.getCaptureRequestBuilder();
		if(this.characteristics != null && builder != null) {

			// Read after the null check above, so it comes from the same characteristics; with a
			// maximum of 4, a request of 6 becomes 4 and a request of 0.5 becomes 1.
			float maxDigitalZoom = getMaxZoom();

			// limit zoom value to between no zoom (1.0) and the maximal possible zoom of the camera
			value = (value > maxDigitalZoom) ? maxDigitalZoom : (value < 1f) ? 1f : value;

			// The crop is computed in active-array coordinates, the coordinate space
			// SCALER_CROP_REGION uses.
			Rect sensorSize = this.characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
			if(sensorSize != null) {

				// calculate the sensor crop area size at the requested zoom
				int croppedWidth = (int) (sensorSize.width() / value);
				int croppedHeight = (int) (sensorSize.height() / value);

				// Example: a 4000x3000 array at zoom 2 gives a 2000x1500 crop, deltas of 2000 and
				// 1500, and so left 1000 and top 750 before rounding.
				int cropWidthDelta = sensorSize.width() - croppedWidth;
				int cropHeightDelta = sensorSize.height() - croppedHeight;

				// calculate top-left corner of the sensor crop area
				int left = cropWidthDelta / 2;
				int top = cropHeightDelta / 2;

				// round down left and top to the closest multiple of 4
				left = left - (left & 3);
				// In the example top 750 has low bits 2 and becomes 748; rounding toward zero only
				// enlarges the crop slightly, lowering the effective zoom a little.
				top = top - (top & 3);

				// Right and bottom mirror left and top, so the crop stays centred: the example
				// yields Rect(1000, 748, 3000, 2252).
				Rect desiredCropArea = new Rect(left,
					top,
					sensorSize.width() - left,
					sensorSize.height() - top);

				builder.set(CaptureRequest.SCALER_CROP_REGION, desiredCropArea);

				requestSubmitter.updateCaptureRequest(builder.build());

				// Recorded only after the request is submitted, so getZoom, and the field-of-view
				// computation that uses it, see the clamped value.
				zoom = value;
			}
		}
	}

	void setCameraCharacteristics(@Nullable CameraCharacteristics characteristics) {
		this.characteristics = characteristics;
	}

	void setFocusMode(CameraSettings.CameraFocusMode focusMode) {
	    CaptureRequest.Builder builder = requestSubmitter.getCaptureRequestBuilder();

	    if(builder != null) {
            // CONTINUOUS pairs continuous video AF with an idle trigger, ONCE pairs AUTO mode with
            // a START trigger so the lens scans once, and OFF only disables AF. Any other value,
            // including null, sets no key but still resubmits the request.
            if(focusMode == CameraSettings.CameraFocusMode.CONTINUOUS) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);

            } else  if(focusMode == CameraSettings.CameraFocusMode.ONCE) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            } else if(focusMode == CameraSettings.CameraFocusMode.OFF) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            }
            requestSubmitter.updateCaptureRequest(builder.build());
	    }
	}

	void setCameraPosition(final CameraSettings.CameraPosition position) {
		cameraPosition = position;
	}

	void setTorch(boolean isOn) {
	    CaptureRequest.Builder builder = requestSubmitter.getCaptureRequestBuilder();
	    if(builder != null) {
            if (isOn) {
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else {
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
            requestSubmitter.updateCaptureRequest(builder.build());
        }
	}

	boolean isTorchOn() {
		CaptureRequest.Builder builder = requestSubmitter.getCaptureRequestBuilder();
		// Reflects the builder, not the hardware: true once setTorch(true) has been submitted,
		// false when no builder exists.
		return builder != null && builder.get(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_TORCH;
	}

	/**
	 * Each camera id adds one name, so a device with two back lenses yields BACK twice, and lenses
	 * of other facings add nothing. An access error is printed and the names collected so far are
	 * returned; a null manager gives an empty array.
	 */
	String[] getSupportedCameraPositions(@Nullable CameraManager cameraManager) {
		ArrayList<String> list = new ArrayList<>(2);

		try{
			if(cameraManager != null) {
				for (String cameraId : cameraManager.getCameraIdList()) {
					CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);

					if(characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
						list.add(CameraSettings.CameraPosition.BACK.name());
					} else if(characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
						list.add(CameraSettings.CameraPosition.FRONT.name());
					}
				}
			}
		} catch(CameraAccessException e) {
			e.printStackTrace();
		}

		return list.toArray(new String[list.size()]);
	}

	float getZoom() {
		return zoom;
	}

	void setManualFocusDistance(float focusLevel) {

		// restrict incoming values to 0-1 interval
		float level = (focusLevel >= 0 && focusLevel <= 1) ? focusLevel : (focusLevel < 0) ? 0 : 1;

		if (characteristics != null){
			// Manual focus is applied only on FULL hardware-level devices; other levels are logged
			// and left unchanged.
			if (CameraUtils.isHardwareLevelSupported(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, characteristics)){
				CaptureRequest.Builder builder = requestSubmitter.getCaptureRequestBuilder();
				if (builder != null){
					Float minFocusDistance = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
					minFocusDistance = (minFocusDistance != null) ? minFocusDistance : 0f;

					// Level 1 yields distance 0 and level 0 yields the reported minimum focus
					// distance; with a minimum of 10 and level 0.25 the request is 7.5. A missing
					// minimum turns every level into 0.
					Float realFocusDistance = (1f - level) * minFocusDistance;
					builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, realFocusDistance);

					requestSubmitter.updateCaptureRequest(builder.build());
				}
			} else {
				Log.i(LOG_TAG, "setManualFocusDistance: This camera does not support manual focus setting.");
			}
		} else {
			Log.e(LOG_TAG, "setManualFocusDistance: The camera is not initialized yet.");
		}
	}

	float getMaxZoom() {
		if(this.characteristics != null) {
			// Upper bound for the clamp in setZoom; 1.0 is returned before characteristics are
			// set.
			return this.characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
		}
		return 1.0f;
	}

	CameraSettings.CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	@Nullable
	CameraSettings.CameraFocusMode getFocusMode() {
	    CaptureRequest.Builder builder = requestSubmitter.getCaptureRequestBuilder();
	    if(builder != null) {
            // Any AF mode other than the three mapped here, such as a picture-oriented continuous
            // mode, falls through to null.
            int cameraAFMode = builder.get(CaptureRequest.CONTROL_AF_MODE);

            if(cameraAFMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                return CameraSettings.CameraFocusMode.CONTINUOUS;
            } else if(cameraAFMode == CaptureRequest.CONTROL_AF_MODE_AUTO) {
                return CameraSettings.CameraFocusMode.ONCE;
            } else if (cameraAFMode == CaptureRequest.CONTROL_AF_MODE_OFF) {
                return CameraSettings.CameraFocusMode.OFF;
            }
        }
		return null;
	}

	/**
	 * Modes are listed in the order the camera reports them; modes without a CameraFocusMode
	 * counterpart are skipped, and missing characteristics give an empty array.
	 */
	String[] getSupportedFocusModes() {
		ArrayList<String> list = new ArrayList<>(2);

		if(this.characteristics != null) {
			int[] afModes = this.characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
			if (afModes != null) {
				for (int afMode : afModes) {
					if (afMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
						list.add(CameraSettings.CameraFocusMode.CONTINUOUS.name());
					} else if (afMode == CaptureRequest.CONTROL_AF_MODE_AUTO) {
						list.add(CameraSettings.CameraFocusMode.ONCE.name());
					}
					else if(afMode == CaptureRequest.CONTROL_AF_MODE_OFF) {
					        list.add(CameraSettings.CameraFocusMode.OFF.name());
                    }
				}
			}
		}

		return list.toArray(new String[list.size()]);
	}

	/**
	 * Returns the distance last written to the builder, in the units setManualFocusDistance
	 * computes, not the 0-1 level it was given; 0 on every failure path.
	 */
	float getManualFocusDistance() {
		if (characteristics != null){
			if (CameraUtils.isHardwareLevelSupported(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, characteristics)){
				CaptureRequest.Builder builder = requestSubmitter.getCaptureRequestBuilder();
				if (builder != null){
					Float realFocusDistance = builder.get(CaptureRequest.LENS_FOCUS_DISTANCE);
					return (realFocusDistance != null) ? realFocusDistance : 0f;
				}
			} else {
				Log.i(LOG_TAG, "getManualFocusDistance: This camera does not support manual focus setting.");
			}
		} else {
			Log.e(LOG_TAG, "getManualFocusDistance: The camera is not initialized yet.");
		}
		return 0f;
	}

	/**
	 * Uses the same FULL hardware-level test as setManualFocusDistance; a non-FULL device returns
	 * false without logging.
	 */
	boolean isManualFocusAvailable() {
		if (characteristics != null){
			if (CameraUtils.isHardwareLevelSupported(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, characteristics)){
				return true;
			}
		} else {
			Log.e(LOG_TAG, "isManualFocusAvailable: The camera is not initialized yet.");
		}
		return false;
	}
}
