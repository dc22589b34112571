package fr.solrivo.lib.glide;

import fr.solrivo.lib.SMAAssetManager;

/**
 * Glide model for a file read through an SMAAssetManager
 * (Glide.with(ctx).load(new SMAFile(name, assetManager))). Loaded by SMAFileLoader, registered
 * by SMAGlideModule.
 */
public class SMAFile {

    private static final String TAG = "SMAFile";

    private final String filename;
    private final SMAAssetManager assetManager;

    /**
     * The model carries its asset manager, so the loader reads from that manager's storage and
     * package folder.
     */
    public SMAFile(String filename, SMAAssetManager assetManager) {
        this.filename = filename;
        this.assetManager = assetManager;
    }

    public String getFilename() {
        return filename;
    }

    public SMAAssetManager getAssetManager() {
        return assetManager;
    }
}
