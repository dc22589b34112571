package com.evvivo;

import android.support.annotation.NonNull;

import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.rendering.RenderSettings;
import com.evvivo.common.startup.StartupConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Startup settings for the native API, adding rendering APIs and a camera texture id.
 */
public class NativeStartupConfiguration extends StartupConfiguration {
    /**
     * Specifies that the data origin is the native API, this will also be the default origin.
     */
    @Keep
    public static final String ORIGIN_DEFAULT = "NATIVE_API";

    /**
     * Specifies that the data origin is Unity.
     */
    @Keep
    public static final String ORIGIN_UNITY = "UNITY";

    /**
     * Zero until setTextureId is called.
     */
    private int mTextureId = 0;
    /**
     * Empty until setRenderingAPI is called; the getter returns this list itself, not a copy.
     */
    @NonNull
    private List<RenderSettings.RenderingAPI> mRenderingAPIs = new ArrayList<>();

    @Override
    public String getDefaultOrigin() {
        return ORIGIN_DEFAULT;
    }

    @Keep
    @NonNull
    public List<RenderSettings.RenderingAPI> getRenderingAPI() {
        return mRenderingAPIs;
    }

    @Keep
    public int getTextureId() {
        return mTextureId;
    }

    @Override
    public boolean isValidOrigin() {
        // Only these two origins pass; a null origin is always invalid.
        List<String> oldValidOrigins = new ArrayList<>();
        oldValidOrigins.add(ORIGIN_UNITY);
        oldValidOrigins.add(ORIGIN_DEFAULT);

        return (mOrigin != null && oldValidOrigins.contains(mOrigin));
    }

    /**
     * Set the rendering API to be used.
     *
     * @param renderingAPI set of supported rendering API, at least one is mandatory
     */
    @Keep
    public void setRenderingAPI(RenderSettings.RenderingAPI ... renderingAPI) {
        // A varargs call with no arguments passes an empty array, not null, so an empty list is
        // accepted here despite the documentation.
        if (renderingAPI == null) {
            throw new IllegalArgumentException("RenderingAPI can not be null");
        }
        // Arrays.asList wraps the caller's array with a fixed size, so later changes to that array
        // show in the list and add or remove throw.
        this.mRenderingAPIs = Arrays.asList(renderingAPI);
    }

    /**
     * Set the texture id to use.
     *
     * @param textureId the textureId applied into the renderer
     */
    @Keep
    public void setTextureId(int textureId) {
        this.mTextureId = textureId;
    }
}
