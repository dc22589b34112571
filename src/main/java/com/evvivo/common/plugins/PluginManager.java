package com.evvivo.common.plugins;

import com.evvivo.common.annotations.internal.Keep;

/**
 * Gives access to the plugins of the native SDK.
 */
@Keep
public interface PluginManager {

    /**
     * Registers a plugin and initializes it. While enabled, it gets the camera frames and the
     * recognized targets; it is paused, resumed and destroyed with the SDK.
     */
    void registerPlugin(Plugin plugin);

    /**
     * Removes a registered plugin and destroys it.
     */
    void removePlugin(Plugin plugin);
}
