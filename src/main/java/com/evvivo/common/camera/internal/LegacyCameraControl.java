/*
 * Maps CameraSettings zoom, focus, torch and position options onto the android.hardware.Camera
 * API. Each camera-taking method reads that camera's Parameters, changes them and writes them back
 * with setParameters, or returns a default when the camera is null; the class keeps no camera
 * itself. Zoom ratios here are integer percentages, so 100 means no zoom. Besides the current
 * position it holds a pending one, which it only stores and returns.
 */
package com.evvivo.common.camera.internal;

import android.hardware.Camera;
import android.util.Log;

import com.evvivo.common.camera.CameraSettings;

import java.util.ArrayList;
import java.util.List;

class LegacyCameraControl {
    private static final String LOG_TAG = "DeviceCameraControl";

	private CameraSettings.CameraPosition cameraPosition;
	/**
	 * Only stored and returned here; nothing in this class moves it into cameraPosition.
	 */
	private CameraSettings.CameraPosition pendingCameraPosition;

	LegacyCameraControl(CameraSettings.CameraPosition cameraPosition) {
		this.cameraPosition = cameraPosition;
	}

	void setZoom(Camera camera, float value) {
		if (null != camera) {
			Camera.Parameters params = camera.getParameters();

			if (params.isZoomSupported()) {

				List<Integer> zoomRatios = params.getZoomRatios();
				// Picks the ratio closest to value by factor: each score is ratio over request or
				// its inverse, whichever is at least 1. Example: value 2 with ratios 100, 150,
				// 200, 250 scores 2, 1.33, 1 and 1.25 and selects index 2. Index 0 is kept
				// whenever no score falls below value, as for any request under 1.
				int foundZoomIndex = 0;
				float minDiff = value;

				for (int i = 0; i < zoomRatios.size(); i++) {
					float zoomRatio = Math.max(zoomRatios.get(i) / value / 100, value * 100 / zoomRatios.get(i));

					if (zoomRatio < minDiff) {
						foundZoomIndex = i;
						minDiff = zoomRatio;
					}
				}

				// setZoom takes an index into the ratio list, not a ratio.
				params.setZoom(foundZoomIndex);
				camera.setParameters(params);
			}
		}
	}

	void setFocusMode(Camera camera, CameraSettings.CameraFocusMode focusMode) {
	    if (null != camera) {
            // AUTO is the fallback for a null mode, which then takes the else branch below,
            // writing the mode and cancelling autofocus.
            String mode = Camera.Parameters.FOCUS_MODE_AUTO;
            Camera.Parameters params = camera.getParameters();

            if (CameraSettings.CameraFocusMode.ONCE == focusMode) {
                mode = Camera.Parameters.FOCUS_MODE_AUTO;
            } else if (CameraSettings.CameraFocusMode.CONTINUOUS == focusMode) {
                mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            } else if (CameraSettings.CameraFocusMode.OFF == focusMode) {
                mode = Camera.Parameters.FOCUS_MODE_FIXED;
            }

            // An unsupported mode changes nothing and only logs a warning.
            if (params.getSupportedFocusModes().contains(mode)) {
                try {
                    params.setFocusMode(mode);
                    if (focusMode==CameraSettings.CameraFocusMode.ONCE) {
                        // Clearing the focus areas lets the single autofocus pass use the camera's
                        // default area; this is done only when the camera supports focus areas.
                        if (params.getMaxNumFocusAreas() > 0) {
                            params.setFocusAreas(null);
                        }
                        camera.setParameters(params);
                        // Starts one autofocus pass; its result is only logged.
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                Log.i(LOG_TAG, "Autofocus Ok");
                            }
                        });
                    } else {
                        camera.setParameters(params);
                        // Stops any autofocus pass that a previous ONCE request started.
                        camera.cancelAutoFocus();
                    }
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Could not set focus mode", e);
                }
            } else {
                Log.w(LOG_TAG, "Could not set focus mode");
            }
        }
	}

	void setTorch(Camera camera, boolean torch) {
		if (null != camera) {
			Camera.Parameters params = camera.getParameters();
			// The torch is set only when the camera reports a flash mode and lists torch as
			// supported; otherwise the call does nothing.
			if (null != params.getFlashMode() && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				String flashMode = torch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
				params.setFlashMode(flashMode);
				camera.setParameters(params);
			}
		}
	}

	void setCameraPosition(CameraSettings.CameraPosition cameraPosition) {
		this.cameraPosition = cameraPosition;
	}

	boolean isTorchOn(Camera camera) {
		if (null != camera) {
			Camera.Parameters params = camera.getParameters();
			String flashMode = params.getFlashMode();
			return flashMode != null && flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH);
		}
		return false;
	}

	String[] getSupportedCameraPositions() {
		ArrayList<String> list = new ArrayList<>(2);

		// Needs no open camera. Each camera adds one name, so two back cameras yield BACK twice,
		// and other facings add nothing.
		int cameraCount = Camera.getNumberOfCameras();

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);

			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				list.add(CameraSettings.CameraPosition.BACK.name());
			}

			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				list.add(CameraSettings.CameraPosition.FRONT.name());
			}
		}

		return list.toArray(new String[list.size()]);
	}

	float getZoom(Camera camera) {
		float value = 1.0f;

		if (null != camera) {
			Camera.Parameters params = camera.getParameters();
			// The current zoom is an index into the ratio list; 250 at that index gives 2.5. A camera
			// without zoom has no ratio list and stays at 1.0.
			if (params.isZoomSupported()) {
				value = (float) (params.getZoomRatios().get(params.getZoom())) / 100;
			}
		}

		return value;
	}

	CameraSettings.CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	void setPendingCameraPosition(CameraSettings.CameraPosition pendingPosition) {
		this.pendingCameraPosition = pendingPosition;
	}

	float getMaxZoom(Camera camera) {
		if (null != camera) {
			float value = 1.0f;
			Camera.Parameters params = camera.getParameters();
			List<Integer> zoomRatios = params.getZoomRatios();
			// A camera without zoom has no ratio list and stays at 1.0.
			if (params.isZoomSupported()) {
				for (Integer zoomRatio : zoomRatios) {
					// Largest ratio over 100, never below 1.0: ratios 100, 150 and 300 give 3.0.
					value = zoomRatio / 100.0f > value ? zoomRatio / 100.0f : value;
				}
			}
			return value;
		}
		return 1.0f;
	}

	CameraSettings.CameraPosition getPendingCameraPosition() {
		return pendingCameraPosition;
	}

	CameraSettings.CameraFocusMode getFocusMode(Camera camera) {
		CameraSettings.CameraFocusMode focusMode;

		if (null != camera) {
			Camera.Parameters params = camera.getParameters();
			// Any mode other than auto or fixed, such as macro or infinity, reads as CONTINUOUS; a
			// null camera reads as ONCE.
			if (Camera.Parameters.FOCUS_MODE_AUTO.equals(params.getFocusMode())) {
				focusMode = CameraSettings.CameraFocusMode.ONCE;
			} else if (Camera.Parameters.FOCUS_MODE_FIXED.equals(params.getFocusMode())) {
				focusMode = CameraSettings.CameraFocusMode.OFF;
			} else {
				focusMode = CameraSettings.CameraFocusMode.CONTINUOUS;
			}
		} else {
			focusMode = CameraSettings.CameraFocusMode.ONCE;
		}

		return focusMode;
	}

	String[] getSupportedFocusModes(Camera camera) {
		ArrayList<String> list = new ArrayList<>(2);

		if (null != camera) {
			Camera.Parameters params = camera.getParameters();
			// Names are listed in the fixed order ONCE, CONTINUOUS, OFF, whatever order the camera
			// reports.
			if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				list.add(CameraSettings.CameraFocusMode.ONCE.name());
			}
			if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				list.add(CameraSettings.CameraFocusMode.CONTINUOUS.name());
			}
			if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
				list.add(CameraSettings.CameraFocusMode.OFF.name());
			}
		}

		return list.toArray(new String[list.size()]);
	}
}
