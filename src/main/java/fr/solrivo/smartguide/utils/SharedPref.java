package fr.solrivo.smartguide.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import fr.solrivo.smartguide.application.InitConfig;

/**
 * Static access to the app's SharedPreferences file (InitConfig.SHARED_PREFERENCE_BUNDLE).
 * init must be called before any read or write.
 */
public class SharedPref {

    private static final String TAG = "SharedPref";

    /**
     * Null until init; any read or write before it throws NullPointerException.
     */
    private static SharedPreferences sharedPreferences;

    private SharedPref() {
    }

    /**
     * Binds to the preferences of the context's application (the platform caches the instance).
     */
    public static void init(Context context) {
        // The application context is used, so this static field never holds the given activity.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(InitConfig.SHARED_PREFERENCE_BUNDLE, Context.MODE_PRIVATE);
    }

    public static String read(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public static boolean read(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    /**
     * Returns a copy of the stored set, or null when nothing is stored under the key. The copy can
     * be changed and written back: SharedPreferences must not be given back its own instance.
     */
    public static Set<String> read(String key) {
        Set<String> stored = sharedPreferences.getStringSet(key, null);
        return stored == null ? null : new HashSet<>(stored);
    }

    public static void write(String key, String value) {
        // apply writes to disk in the background; reads see the new value at once.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static void write(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static void write(String key, Set<String> value) {
        // A copy is stored, so later changes to the caller's set are not saved. A null value
        // removes the key.
        sharedPreferences.edit().putStringSet(key, value == null ? null : new HashSet<>(value)).apply();
    }
}
