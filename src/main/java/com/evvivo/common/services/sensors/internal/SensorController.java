/*
 * Start and stop hooks that DeviceMotionService calls alongside its sensor dispatcher.
 */
package com.evvivo.common.services.sensors.internal;

public interface SensorController {

	void start();

	void stop();
}
