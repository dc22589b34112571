/*
 * Exposes the SDK's build number, date and configuration as strings, plus a JSON string form.
 */
package com.evvivo.common.util;

import com.evvivo.common.annotations.internal.Keep;

/**
 * Build information of the SDK.
 */
@Keep
public interface SDKBuildInformation {

    @Keep
    String getBuildNumber();

    @Keep
    String getBuildDate();

    @Keep
    String getBuildConfiguration();

    @Keep
    String toJSONString();
}
