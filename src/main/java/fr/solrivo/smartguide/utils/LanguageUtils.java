package fr.solrivo.smartguide.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Language helpers.
 */
public class LanguageUtils {

    private static final String TAG = "LanguageUtils";

    private LanguageUtils() {
    }

    /**
     * The device language as a two-letter code ("fr", "en", "de"...). It is read from the system
     * configuration, so the locale the app forces on its own contexts (MyContextWrapper) does not
     * change it.
     */
    public static String getAppLanguage(Context context) {
        Configuration configuration = Resources.getSystem().getConfiguration();
        Locale locale;
        // getLocales exists from API 24; older versions have only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        if (locale == null) {
            // Falls back to the JVM default locale when the configuration has none.
            locale = Locale.getDefault();
        }
        // Only the language, never the country: "fr_CA" gives "fr".
        return locale.getLanguage();
    }
}
