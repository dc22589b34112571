package com.evvivo.common.services.sensors.internal;

/**
 * Life cycle of a sensor component.
 */
interface SensorComponent {

    /**
     * Calls come in pairs: create/destroy, start/stop, resume/pause.
     */
    void create();

    void start();

    void resume();

    void pause();

    void stop();

    void destroy();
}
