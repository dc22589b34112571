/*
 * Callbacks for motion data; SensorDispatcher passes 16-float 4x4 matrices and reports accuracy
 * changes.
 */
package com.evvivo.common.services.sensors.internal;

public interface DeviceMotionListener {

    void onDeviceOrientationChanged(float[] vector);

    void onDeviceRotationChanged(float[] vector);

    void onModeChanged(int mode);

    void onAccuracyChanged(int accuracy);

    void onStatusChanged(int status);

}
