package com.evvivo.common.services.internal;

import com.evvivo.common.Service;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Utility class to manage internal services. To create and manage an instance of internal service,
 * it is necessary to implement {@link ServiceFactory ServiceFactory}.</p>
 */
public class ServiceManagerInternal {

    /** Key value pairs for services name and instances */
    private Map<String, Service> services = new HashMap<>();

    /** Factory used to create instances of new {@link Service services}*/
    private final ServiceFactory factory;

    /**
     * Creates an object to manage {@link Service}.
     *
     * @param serviceManagerListener Instance of factory used to create internal services.
     */
    public ServiceManagerInternal(ServiceFactory serviceManagerListener) {
        this.factory = serviceManagerListener;
    }

    /**
     * Get public facing service instance.
     *
     * @param serviceName String name of the service.
     * @return Previously created service.
     */
    public Service getService(String serviceName) {
        // Returns null if the name was never initialised or has been torn down.
        return services.get(serviceName);
    }

    /**
     * Initialize service and any of its resources.
     *
     * @param serviceName String name of the service.
     */
    public long initService(String serviceName, long servicePointer) {
        // Any earlier service under the same name is replaced without teardown; a null from the
        // factory is stored too.
        services.put(serviceName, this.factory.createService(serviceName));
        Service service = services.get(serviceName);
        // 0 signals that no service was created.
        return (service != null) ?  service.init(servicePointer) : 0L;
    }

    /**
     * Starts service.
     *
     * @param serviceName String name of the service.
     * @return Boolean value representing the success of service start.
     */
    public boolean startService(String serviceName) {
        Service service = services.get(serviceName);
        // A service that is already started is not started again and yields false.
        return service != null && !service.isStarted() && service.start();
    }

    /**
     * Stops service.
     *
     * @param serviceName String name of the service.
     */
    public void stopService(String serviceName) {
        Service service = services.get(serviceName);
        if (service != null && service.isStarted()) {
            service.stop();
        }
    }

    /**
     * Releases service resources and removes the service.
     *
     * @param serviceName String name of the service.
     */
    public void teardownService(String serviceName) {
        Service service = services.get(serviceName);
        // Stopped services are torn down and removed as well.
        if (service != null) {
            service.teardown();
            services.remove(serviceName);
        }
    }
}
