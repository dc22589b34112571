package fr.solrivo.lib_sma_packagemanager.package_manager;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Installed content packages: one folder per package in the "packages" folder of the external
 * files dir (read by SMAAssetManager with storage type 3 and extension directory
 * "packages/<package>/"), and the HTTP requests of the package screens.
 */
public class SMAPackageManager {

    private static final String TAG = "SMAPackageManager";
    private static final String PACKAGE_FOLDER_NAME = "packages";

    private static SMAPackageManager instance;

    private final Context context;
    /**
     * A single client is shared by all requests, so they share its connections and threads.
     */
    private final OkHttpClient client = new OkHttpClient();

    private SMAPackageManager(Context context) {
        this.context = context;
    }

    /** One manager per application. */
    public static synchronized SMAPackageManager getInstance(Context context) {
        // The application context is kept, so the singleton never holds an activity.
        Context appContext = context.getApplicationContext();
        // A new manager is made only when the application context differs from the stored one.
        if (instance == null || instance.context != appContext) {
            instance = new SMAPackageManager(appContext);
        }
        return instance;
    }

    /** The folder holding the package folders, created when missing. */
    public File getPackageFolder() {
        File folder = new File(context.getExternalFilesDir(null), PACKAGE_FOLDER_NAME);
        // A failed mkdirs is only logged. The folder is returned anyway, and its listFiles then
        // gives null.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "Cannot create " + folder.getAbsolutePath());
        }
        return folder;
    }

    /** Names of the installed package folders, in alphabetical order. */
    public List<String> packageList() {
        List<String> packages = new ArrayList<>();
        File[] files = getPackageFolder().listFiles();
        // listFiles gives null when the folder is missing or unreadable; that is treated as no
        // packages.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    packages.add(file.getName());
                }
            }
        }
        Collections.sort(packages);
        return packages;
    }

    public void deleteAllPackages() {
        // A null keepName equals no file name, so everything is deleted.
        deleteAllPackages(null);
    }

    /** Deletes every installed package except the one named keepName. */
    public void deleteAllPackages(String keepName) {
        File[] files = getPackageFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                // Plain files at the top level are deleted too, not only package folders.
                if (!file.getName().equals(keepName)) {
                    delete(file);
                }
            }
        }
    }

    /** Sends a GET request; the callback gets the response on OkHttp's thread. */
    public void startGETRequest(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        // The callback runs off the main thread and must post to it before touching views.
        client.newCall(request).enqueue(callback);
    }

    private void delete(File file) {
        // Children go first because a directory must be empty to delete. A plain file lists null,
        // which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // On failure the walk goes on, so part of a package can remain.
        if (!file.delete()) {
            Log.e(TAG, "Cannot delete " + file.getAbsolutePath());
        }
    }
}
