/*
 * Holds the address of the native plugin manager given at construction; registering and removing a
 * plugin are both native methods on this object.
 */
package com.evvivo.common.plugins.internal;

import com.evvivo.common.plugins.Plugin;
import com.evvivo.common.plugins.PluginManager;

/**
 * Wraps the native plugin manager of the SDK core.
 */
public class PluginManagerInternal implements PluginManager {

    private final long nativePtr;

    public PluginManagerInternal(long pluginManagerPtr) {
        this.nativePtr = pluginManagerPtr;
    }

    @Override
    public native void registerPlugin(Plugin plugin);

    @Override
    public native void removePlugin(Plugin plugin);
}
