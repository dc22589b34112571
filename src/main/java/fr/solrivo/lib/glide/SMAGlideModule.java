package fr.solrivo.lib.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Registers SMAFileLoader so Glide can load SMAFile models. Declared in AndroidManifest.xml
 * as a meta-data with the value "GlideModule".
 */
public class SMAGlideModule implements GlideModule {

    private static final String TAG = "SMAGlideModule";

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Without this mapping, Glide has no loader from SMAFile to InputStream, and such loads
        // fail.
        glide.register(SMAFile.class, InputStream.class, new SMAFileLoader.Factory());
    }
}
