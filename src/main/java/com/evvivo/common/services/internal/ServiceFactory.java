package com.evvivo.common.services.internal;

import com.evvivo.common.Service;

/**
 * Factory for services.
 */
public interface ServiceFactory {

    /**
     * Creates instance of requested service.
     *
     * @param serviceName String name of the service.
     */
    Service createService(String serviceName);
}
