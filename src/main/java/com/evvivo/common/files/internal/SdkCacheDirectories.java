/*
 * Resolves cache directories under the app's cache directory: a temporary one, a core one, and a
 * per-instance session directory inside the temporary one. Each lookup creates the directory on
 * demand and falls back to the app cache directory itself if that fails. The session directory is
 * named by the construction time in milliseconds, so instances created in the same millisecond
 * share one.
 */
package com.evvivo.common.files.internal;

import android.content.Context;

import java.io.File;

public class SdkCacheDirectories {

    private static final String tmpCacheDirName = "sdk-tmp-cache";
    private static final String coreCacheDirName = "sdk-core-cache";

    private final Context context;
    private final String sessionId;

    public SdkCacheDirectories(Context context) {
        this.context = context;
        this.sessionId = String.valueOf(System.currentTimeMillis());
    }

    public static File getTmpCacheDir(Context context) {
        return getOrCreateDir(context, context.getCacheDir(), tmpCacheDirName);
    }

    /**
     * Returns parent/dir, creating missing parents too; if creation fails or anything throws, the
     * app cache directory is returned instead.
     */
    private static File getOrCreateDir(Context context, File parent, String dir) {
        try {
            File cacheDir = new File(parent, dir);
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                throw new Exception("Cache directory could not be created.");
            }
            return cacheDir;
        } catch (Exception e) {
            return context.getCacheDir();
        }
    }

    /**
     * Depth-first: children go before their parent because File.delete only removes empty
     * directories; the results of delete are ignored.
     */
    private static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }

        fileOrDirectory.delete();
    }

    public static File getCoreCacheDir(Context context) {
        return getOrCreateDir(context, context.getCacheDir(), coreCacheDirName);
    }

    public static void clearTmpCache(Context context) {
        deleteRecursively(getTmpCacheDir(context));
    }

    /**
     * Re-resolved on every call, so the directory exists again right after clearSessionCache.
     */
    public File getSessionCacheDir() {
        File tmpCacheDir = getTmpCacheDir(context);
        return getOrCreateDir(context, tmpCacheDir, this.sessionId);
    }

    /**
     * Removes only this session's directory; the temporary directory and other sessions stay.
     */
    public void clearSessionCache() {
        deleteRecursively(getSessionCacheDir());
    }

}
