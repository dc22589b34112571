package com.evvivo.common.plugins;

import com.evvivo.common.annotations.internal.Keep;

/**
 * Gives access to the plugins of the native SDK.
 */
@Keep
public interface PluginManager {
}
