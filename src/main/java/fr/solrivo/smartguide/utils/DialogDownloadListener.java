package fr.solrivo.smartguide.utils;

/**
 * Told when a package archive has been downloaded and unpacked; path is the package's folder.
 */
public interface DialogDownloadListener {
    /**
     * Called on the UI thread after the dialog has closed; never called when the download or unzip
     * fails.
     */
    void onFinishTask(String path);
}
