/*
 * Holds the startup settings, with defaults of the default camera position, 640x480, continuous
 * focus, focus distance 1 and the legacy camera. Callers change them through setters before the
 * SDK reads them, and no setter checks its value. Subclasses supply the origin: the constructor
 * stores getDefaultOrigin in mOrigin, and the rule behind isValidOrigin is up to each subclass.
 */
package com.evvivo.common.startup;

import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.camera.CameraSettings;

/**
 * Settings read when the SDK starts: licence key, camera and data origin. Each concrete
 * configuration names its default origin.
 */
@Keep
public abstract class StartupConfiguration {

    /**
     * Null until setLicenseKey is called.
     */
    private String mLicenseKey;
    private CameraSettings.CameraPosition mCameraPosition = CameraSettings.CameraPosition.DEFAULT;
    private CameraSettings.CameraResolution mCameraResolution = CameraSettings.CameraResolution.SD_640x480;
    private CameraSettings.CameraFocusMode mCameraFocusMode = CameraSettings.CameraFocusMode.CONTINUOUS;
    /**
     * Fraction of the focus range, 1 being infinity; used only where manual focus is available.
     */
    private float mCameraManualFocusDistance = 1.0f;
    /**
     * The legacy camera is used unless Camera2 is enabled.
     */
    private boolean mCamera2Enabled = false;

    /**
     * Protected so subclasses can replace the default origin; getOrigin returns whatever is stored
     * here.
     */
    protected String mOrigin;

    @Keep
    public StartupConfiguration() {
        // Runs before the subclass's field initialisers and constructor body, so getDefaultOrigin
        // must not rely on the subclass's own fields.
        mOrigin = getDefaultOrigin();
    }

    public abstract String getDefaultOrigin();

    public abstract boolean isValidOrigin();

    public String getOrigin() {
        return mOrigin;
    }

    @Keep
    public void setLicenseKey(String licenseKey) {
        this.mLicenseKey = licenseKey;
    }

    @Keep
    public String getLicenseKey() {
        return mLicenseKey;
    }

    @Keep
    public void setCameraPosition(CameraSettings.CameraPosition cameraPosition) {
        // A null position is stored as is and replaces the DEFAULT value.
        this.mCameraPosition = cameraPosition;
    }

    @Keep
    public CameraSettings.CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    @Keep
    public void setCameraResolution(CameraSettings.CameraResolution cameraResolution) {
        this.mCameraResolution = cameraResolution;
    }

    @Keep
    public CameraSettings.CameraResolution getCameraResolution() {
        return mCameraResolution;
    }

    @Keep
    public void setCameraFocusMode(CameraSettings.CameraFocusMode cameraFocusMode) {
        this.mCameraFocusMode = cameraFocusMode;
    }

    @Keep
    public CameraSettings.CameraFocusMode getCameraFocusMode() {
        return mCameraFocusMode;
    }

    @Keep
    public void setCameraManualFocusDistance(float cameraManualFocusDistance) {
        // Stored as given; values outside the zero to one range are not clamped here.
        this.mCameraManualFocusDistance = cameraManualFocusDistance;
    }

    @Keep
    public float getCameraManualFocusDistance() {
        return mCameraManualFocusDistance;
    }

    @Keep
    public void setCamera2Enabled(boolean camera2Enabled) {
        this.mCamera2Enabled = camera2Enabled;
    }

    @Keep
    public boolean isCamera2Enabled() {
        return mCamera2Enabled;
    }
}
