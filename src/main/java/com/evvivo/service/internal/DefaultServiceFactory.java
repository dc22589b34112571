/*
 * Builds services by name for the service manager: a camera controller wired to the given camera
 * event listener and startup configuration, or a device motion service. Any other name returns
 * null, so the caller must handle a missing service.
 */
package com.evvivo.service.internal;

import android.content.Context;

import com.evvivo.NativeStartupConfiguration;
import com.evvivo.common.Service;
import com.evvivo.common.camera.internal.CameraController2;
import com.evvivo.common.camera.internal.CameraEventListener;
import com.evvivo.common.services.sensors.internal.DeviceMotionService;

public class DefaultServiceFactory implements com.evvivo.common.services.internal.ServiceFactory {
    private final Context context;
    private NativeStartupConfiguration startupConfiguration;
    private final CameraEventListener lifecycleListener;

    public DefaultServiceFactory( Context context, NativeStartupConfiguration startupConfiguration, CameraEventListener lifecycleListener ) {
        this.context = context;
        this.startupConfiguration = startupConfiguration;
        this.lifecycleListener = lifecycleListener;
    }

    @Override
    public Service createService( String serviceId ) {
        switch ( serviceId ) {
            case CameraController2.NAME:
                // The texture id is read from the configuration when the service is created, not
                // when the factory is constructed.
                return new CameraController2( context, lifecycleListener, startupConfiguration, startupConfiguration.getTextureId() );

            case DeviceMotionService.SERVICE_NAME:
                return new DeviceMotionService( context, null );

            default:
                return null;

        }
    }
}
