/*
 * Glide asks this loader for one fetcher per load of an SMAFile. The fetcher opens the file
 * through the model's asset manager, hands the stream to Glide, closes it in cleanup and names the
 * load with a cache key built from the storage settings. The requested width and height are not
 * used.
 */
package fr.solrivo.lib.glide;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Glide loader opening an SMAFile through its asset manager.
 */
public class SMAFileLoader implements StreamModelLoader<SMAFile> {

    private static final String TAG = "SMAFileLoader";

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final SMAFile model, int width, int height) {
        return new DataFetcher<InputStream>() {

            private InputStream inputStream;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // Kept in the field so that cleanup closes this same stream once Glide has read
                // it.
                inputStream = model.getAssetManager().getInputStream(model.getFilename());
                if (inputStream == null) {
                    // A null stream means the file was not found; throwing makes Glide report a
                    // failed load instead of decoding nothing.
                    throw new FileNotFoundException("No file " + model.getFilename());
                }
                return inputStream;
            }

            @Override
            public void cleanup() {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            // Cache key: the same name differs by storage and package folder.
            @Override
            public String getId() {
                // No separator is added before the file name, so the directory must end in a
                // slash: storage type 3, directory packages/abc/ and img.png give
                // 3:packages/abc/img.png.
                return model.getAssetManager().getDefaultStorageType() + ":" + model.getAssetManager().getExtensionDirectory() + model.getFilename();
            }

            @Override
            public void cancel() {
            }
        };
    }

    public static class Factory implements ModelLoaderFactory<SMAFile, InputStream> {

        @Override
        public ModelLoader<SMAFile, InputStream> build(Context context, GenericLoaderFactory factories) {
            // Each build gives a new loader, which holds no state, so teardown has nothing to
            // release.
            return new SMAFileLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
