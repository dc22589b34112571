/*
 * Runs one Camera2 camera for a native consumer reached through AndroidCameraInterface.
 * createNativeCamera must come first: it builds the interface and obtains the CameraManager.
 * startCamera then, on the UI thread, starts a background HandlerThread, resolves the camera id
 * and preview size, takes cameraLock and opens the camera with this object as state callback.
 * onOpened releases the lock, loads the characteristics into the control and the capture session,
 * pushes field of view, mirroring and sensor orientation to the native side, and starts the
 * session. Settings calls are forwarded to Camera2Control, which submits requests through the same
 * capture session, while closeCamera and onCameraError tear down, with the started and stopping
 * flags keeping late callbacks and repeated teardown from acting.
 */
package com.evvivo.common.camera.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.orientation.internal.OrientationListener2;
import com.evvivo.common.startup.StartupConfiguration;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Camera2 based camera implementation.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
class Camera2Device extends CameraDevice.StateCallback implements CameraController, CameraEventListener, CameraDevice2, OrientationListener2 {

	private static final String LOG_TAG = "DeviceCamera2";

	private final Context context;
	@Nullable
	private CameraManager cameraManager;
	private final CameraEventListener listener;
	@Nullable
	private AndroidCameraInterface cameraInterface;
	/**
	 * Texture handed to the native interface when it is created; setTargetTextureId changes it on
	 * the interface without updating this field.
	 */
	private int textureId;

	/**
	 * True from the moment the open is requested until closeCamera or resetCameraState; onOpened
	 * and onCameraOpen skip their work once it is false.
	 */
	private boolean started;

	private HandlerThread backgroundThread;
	/**
	 * Handler on backgroundThread, passed to openCamera and to startSession, so the state
	 * callbacks and the session run on that thread.
	 */
	private Handler backgroundHandler;

	/**
	 * Guards opening the camera.
	 */
	private Semaphore cameraLock = new Semaphore(1);

	private @Nullable CameraCharacteristics cameraCharacteristics;
	/**
	 * Set by resetCameraState and cleared when the camera is opened again; while it is set,
	 * closeCamera does nothing.
	 */
	private boolean stopping = false;
	/**
	 * -1 means no field of view has been computed for an orientation yet, so the next
	 * onOrientationChanged always recalculates.
	 */
	private int lastOrientation = -1;

	private final StartupConfiguration startupConfiguration;

	private final Camera2Control cameraControl;
	/**
	 * Also serves as the CaptureRequestSubmitter of cameraControl, so control changes reach the
	 * running session.
	 */
	private final Camera2CaptureSession captureSession = new Camera2CaptureSession(this);

	Camera2Device(@NonNull Context context, @NonNull StartupConfiguration startupConfiguration, @NonNull CameraEventListener listener, int textureId) {
		// Field initializers run before this body, so captureSession already exists when it is
		// handed to the control; the preview size set here is resolved again on every startCamera.
		cameraControl = new Camera2Control(captureSession, startupConfiguration.getCameraPosition());
		captureSession.setPreviewSize(CameraUtils.resolveCameraSize(context, startupConfiguration.getCameraResolution(), startupConfiguration.getCameraPosition(), true));
		this.context = context;
		this.listener = listener;
		this.textureId = textureId;
		this.startupConfiguration = startupConfiguration;
	}

	/**
	 * Tears down the session and native camera and lets the background thread end, without waiting
	 * for it or notifying the listener; onCameraError notifies instead.
	 */
	private void resetCameraState() {
		this.stopping = true;
		// backgroundThread is already null if closeCamera ran first, as it does in onDisconnected,
		// hence the check.
		if (backgroundThread != null) {
			backgroundThread.quitSafely();
		}
		if (started) {
			this.started = false;
			this.cameraCharacteristics = null;
			this.captureSession.stop(cameraLock);
			if (cameraInterface != null) {
				cameraInterface.stopCamera();
			}
		}
	}

	@NonNull
	private float[] calculateFieldOfView() throws NullPointerException {
		if (cameraCharacteristics == null) {
			throw new NullPointerException("Could not get CameraCharacteristics.");
		}

		// Physical size of the camera sensor in mm
		SizeF physicalSize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
		// The set of focal lengths provided by the camera device
		float[] focalLengths = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);

		if (physicalSize == null) {
			throw new NullPointerException("Could not get the physical size of the camera sensor.");
		}

		if (focalLengths == null) {
			throw new NullPointerException("Could not get the available focal lengths.");
		}

		// Vertical and horizontal physical focal lengths
		float[] physicalFocalLengths = {CameraUtils.computeFieldOfView(physicalSize.getWidth(), focalLengths[0]),
			CameraUtils.computeFieldOfView(physicalSize.getHeight(), focalLengths[0])};

		StreamConfigurationMap streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		if (streamConfigurationMap == null) {
			throw new NullPointerException("StreamConfigurationMap is not available.");
		}

		// First output size offered for the YUV_420_888 format
		Size sensorSize = streamConfigurationMap.getOutputSizes(ImageFormat.YUV_420_888)[0];

		// Zoom is passed as a percentage, so 1.0 becomes 100 and 2.5 becomes 250; callers use only
		// the first element of the result.
		return CameraUtils.computeFieldOfViews(physicalFocalLengths[0], physicalFocalLengths[1], cameraControl.getZoom() * 100,
			captureSession.getPreviewSize(), new CameraSize(sensorSize.getWidth(), sensorSize.getHeight()));
	}

	/**
	 * Starts the background thread.
	 */
	private void startBackgroundThread() {
		// A fresh thread is created on each start, since stopBackgroundThread and resetCameraState
		// end the previous one.
		backgroundThread = new HandlerThread("CameraBackground");
		backgroundThread.start();
		backgroundHandler = new Handler(backgroundThread.getLooper());
	}

	/**
	 * Stops the background thread.
	 */
	private void stopBackgroundThread() {
		// quitSafely lets queued camera callbacks finish before the looper stops; join then waits
		// for the thread to end, unless this is that thread (a close from a camera callback).
		backgroundThread.quitSafely();

		try {
			if (Thread.currentThread() != backgroundThread) {
				backgroundThread.join();
			}
			// Cleared after a successful join or when called on the thread itself; an interrupt
			// leaves both fields set.
			backgroundThread = null;
			backgroundHandler = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public long createNativeCamera(long nativePointer) {
		// cameraManager is obtained only here, so startCamera needs this to have run first, and
		// getSupportedCameraPositions returns an empty array before it.
		cameraInterface = new AndroidCameraInterface(nativePointer);
		cameraInterface.setTargetTextureId(textureId);
		captureSession.setCameraInterface(cameraInterface);
		cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		return cameraInterface.getNativePtr();
	}

	@Override
	public void setZoom(final float value) {
		cameraControl.setZoom(value);
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// Recalculate the field of view only when the orientation switches between portrait and landscape.
		if ((lastOrientation == -1 || (orientation - lastOrientation) % 2 != 0)) {
			if (this.started && this.cameraInterface != null) {
				// Updated only while started, so before the first open the -1 marker survives and
				// the first change after opening recalculates.
				lastOrientation = orientation;
				try {
					float[] fov = calculateFieldOfView();
					this.cameraInterface.updateCameraFieldOfView(fov[0]);
				} catch (NullPointerException e) {
					Log.w(LOG_TAG, "onOrientationChanged: Field of view could not be recalculated", e);
				}
			}
		}
	}

	@Override
	public void setFocusMode(final CameraSettings.CameraFocusMode focusMode) {
		cameraControl.setFocusMode(focusMode);
	}

	@Override
	public void setCameraPosition(final CameraSettings.CameraPosition position) {

		// Equal positions are ignored. A running camera is restarted: closeCamera tears down
		// synchronously and notifies onCameraClose, then startCamera reopens on the UI thread with
		// the new position.
		if(cameraControl.getCameraPosition() != position) {

			cameraControl.setCameraPosition(position);

			if(started) {
				closeCamera();
				startCamera();
			}
		}
	}

	@Override
	public void setTorch(boolean isOn) {
		cameraControl.setTorch(isOn);
	}

	@Override
	public boolean startCamera() {
		((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Started before any check can fail; the failure paths below call
						// onCameraError, whose resetCameraState quits it again.
						startBackgroundThread();

						String cameraId = CameraUtils.getCameraIdForPosition(cameraManager, cameraControl.getCameraPosition());
						//If we're starting the camera or changing resolution, getting the resolution from
						//the selected preset.
						CameraSize cameraSize = CameraUtils.resolveCameraSize(context, startupConfiguration.getCameraResolution(),
							cameraControl.getCameraPosition(), true);
						// Resolved on each start because the size depends on the position, which
						// setCameraPosition may have changed.
						captureSession.setPreviewSize(cameraSize);

						if (cameraId == null) {
							throw new NullPointerException("No camera available");
						}

						if (cameraManager == null) {
							throw new NullPointerException("CameraManager is not available");
						}

						try {
							// Waits up to 2.5 s for a previous open to resolve. A timeout is routed
							// to onCameraError; an interrupt is thrown as a RuntimeException on the
							// UI thread.
							if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
								Log.e(LOG_TAG, "startCamera: Time out waiting to lock camera opening.");
								onCameraError();
								return;
							}

							// Both flags change only after the lock is held and before openCamera,
							// so onOpened on the background thread sees started true and a later
							// closeCamera is no longer blocked by stopping.
							started = true;
							stopping = false;
							cameraManager.openCamera(cameraId, Camera2Device.this, backgroundHandler);
						} catch (CameraAccessException ex) {
							// A failed open gets no state callback, so the lock is released here.
							cameraLock.release();
							Log.e(LOG_TAG, "startCamera: ", ex);
							onCameraError();
						} catch (InterruptedException e) {
							throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
						}
					} catch (CameraAccessException | NullPointerException ex) {
						Log.e(LOG_TAG, "startCamera: ", ex);
						onCameraError();
					}
				}
			});

		return false;
	}

	@Override
	public void onCameraOpen() {
		// Nothing is forwarded once closeCamera or an error has cleared started, so a late open
		// does not reach the listener.
		if (started) {
			try {
				if (cameraInterface == null) {
					throw new NullPointerException("AndroidCameraInterface is not available.");
				}

				float[] fov = calculateFieldOfView();
				this.cameraInterface.updateCameraFieldOfView(fov[0]);

				// Startup focus mode and manual focus distance are applied before the listener
				// hears the camera is open; both go through the control and so need the session's
				// builder.
				this.setFocusMode(startupConfiguration.getCameraFocusMode());
				this.setManualFocusDistance(startupConfiguration.getCameraManualFocusDistance());

				listener.onCameraOpen();
			} catch (NullPointerException e) {
				Log.e(LOG_TAG, "onCameraOpen: ", e);
				onCameraError();
			}
		}
	}

	@Override
	public void closeCamera() {
		// No-op when not started. started is cleared first so callbacks arriving during teardown
		// see a stopped camera, and the listener is notified last.
		if (started && !stopping) {
			this.started = false;
			cameraCharacteristics = null;
			captureSession.stop(cameraLock);
			if (cameraInterface != null) {
				cameraInterface.stopCamera();
			}
			// Joins the background thread unless called from it, so pending callbacks finish
			// before onCameraClose is reported.
			stopBackgroundThread();
			listener.onCameraClose();
		}
	}

	@Override
	public void setManualFocusDistance(float focusLevel) {
		cameraControl.setManualFocusDistance(focusLevel);
	}

	@Override
	public void setTargetTextureId(int targetTextureId) {
		if(cameraInterface != null) {
			cameraInterface.setTargetTextureId(targetTextureId);
		}
	}

	@Override
	public void onCameraClose() { this.listener.onCameraClose(); }

	@Override
	public void destroy() {
		// Cleared before closing, so getSupportedCameraPositions reports nothing afterwards and a
		// later startCamera cannot reach openCamera.
		cameraManager = null;
		closeCamera();
		if(cameraInterface != null) {
			// The native side is destroyed last, after closeCamera has stopped the session and the
			// camera.
			cameraInterface.destroyNative();
		}
	}

	@Override
	public void onCameraError() {
		// Reset runs before the listener is told, so the listener already sees started false.
		resetCameraState();
		listener.onCameraError();
	}

	@Override
	public boolean isTorchOn() {
		return cameraControl.isTorchOn();
	}

	@Override
	public float getZoom() {
		return cameraControl.getZoom();
	}

	@Override
	public float getMaxZoom() {
		return cameraControl.getMaxZoom();
	}

	@Override
	public String[] getSupportedCameraPositions() {
		return cameraControl.getSupportedCameraPositions(cameraManager);
	}

	@Override
	public CameraSettings.CameraPosition getCameraPosition() {
		return cameraControl.getCameraPosition();
	}

	@Override
	public boolean isManualFocusAvailable() {
		return cameraControl.isManualFocusAvailable();
	}

	@Override
	public float getManualFocusDistance() {
		return cameraControl.getManualFocusDistance();
	}

	@Override
	public CameraSettings.CameraFocusMode getFocusMode() {
		return cameraControl.getFocusMode();
	}

	@Override
	public String[] getSupportedFocusModes() {
		return cameraControl.getSupportedFocusModes();
	}

	// region CameraDevice.StateCallback implementation

	/**
	 * Called when the camera device is no longer available.
	 */
	@Override
	public void onDisconnected(@NonNull CameraDevice camera) {
		// The pending open, if any, has resolved, so a waiting startCamera may go on.
		cameraLock.release();

		Log.e(LOG_TAG,"onDisconnected");
		// closeCamera runs first so the listener gets onCameraClose; since this runs on the
		// background thread, the close skips the join. onCameraError then sets stopping and
		// reports the error.
		this.closeCamera();
		this.onCameraError();
	}

	/**
	 * Called when the camera device has encountered an error.
	 */
	@Override
	public void onError(@NonNull CameraDevice camera, int error) {
		// Releases the lock and closes the device before logging; error codes not listed below are
		// logged with an empty message.
		cameraLock.release();
		camera.close();

		String errorMessage = "";
		if (error == CameraDevice.StateCallback.ERROR_CAMERA_DEVICE) {
			errorMessage = "ERROR_CAMERA_DEVICE received, indicating that the camera device has encountered a fatal error.";
		} else if (error == CameraDevice.StateCallback.ERROR_CAMERA_DISABLED) {
			errorMessage = "ERROR_CAMERA_DISABLED received, indicating that the camera device could not be opened due to a device policy.";
		} else if (error == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE) {
			errorMessage = "ERROR_CAMERA_IN_USE received, indicating that the camera device is in use already.";
		} else if (error == CameraDevice.StateCallback.ERROR_CAMERA_SERVICE) {
			errorMessage = "ERROR_CAMERA_SERVICE received, indicating that the camera service has encountered a fatal error.";
		} else if (error == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE) {
			errorMessage = "ERROR_MAX_CAMERAS_IN_USE received, indicating that the camera device could not be opened because there are too many other open camera devices.";
		}

		Log.e(LOG_TAG,"Callback function onError called." + errorMessage);

		onCameraError();
	}

	/**
	 * Called when the camera device has been opened.
	 */
	@Override
	public void onOpened(@NonNull CameraDevice camera) {
		try {
			// Released first so a startCamera waiting in tryAcquire can go on, whatever happens
			// below.
			cameraLock.release();

			// A close or error before the open completed leaves this false, and then no session is
			// started and the camera is closed again.
			if (started) {
				if (cameraManager == null) {
					throw new NullPointerException("CameraManager is not initialized.");
				}

				if (cameraInterface == null) {
					throw new NullPointerException("AndroidCameraInterface is not initialized.");
				}

				// Stored before calculateFieldOfView, which reads this field, and shared with the
				// control and the session.
				cameraCharacteristics = cameraManager.getCameraCharacteristics(camera.getId());
				cameraControl.setCameraCharacteristics(cameraCharacteristics);
				captureSession.setCameraCharacteristics(cameraCharacteristics);

				float[] fov = calculateFieldOfView();
				this.cameraInterface.updateCameraFieldOfView(fov[0]);

				// Front lenses are mirrored. The two flags mark a back lens at 270 degrees and a
				// front lens at 90: a front lens at 90 gives (false, true), and a back lens at 90
				// gives (false, false).
				boolean mirrored = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
				Integer cameraSensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

				this.cameraInterface.setCameraMirrored(mirrored);
				this.cameraInterface.setCameraLandscape(CameraUtils.isDisplayLandscape(context));
				this.cameraInterface.setSensorPositioning(!mirrored && cameraSensorOrientation == 270, mirrored && cameraSensorOrientation == 90);

				// Start the capture session
				captureSession.startSession(camera, backgroundHandler);
			} else {
				camera.close();
			}
		} catch (CameraAccessException | NullPointerException ex) {
			Log.e(LOG_TAG, "onOpened: Error while starting the capture session.", ex);
			onCameraError();
		}
	}
	// endregion
}
