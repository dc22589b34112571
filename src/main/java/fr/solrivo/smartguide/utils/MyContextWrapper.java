package fr.solrivo.smartguide.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * A ContextWrapper whose resources resolve in the app's chosen locale instead of the device one.
 */
public class MyContextWrapper extends ContextWrapper {

    private static final String TAG = "MyContextWrapper";

    public MyContextWrapper(Context base) {
        super(base);
    }

    /**
     * Wraps the context in a configuration context for the given language code, e.g. "fr".
     */
    public static ContextWrapper wrap(Context context, String locale) {
        // Language only, no country, so resources resolve from values-fr or the default ones.
        Locale newLocale = new Locale(locale);
        // A copy, so the configuration of the given context is not changed.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(newLocale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 resources follow the locale list; a single entry keeps other device
            // languages out of the fallback.
            configuration.setLocales(new LocaleList(newLocale));
        }
        // The returned context has the new resources; the given context keeps its own.
        return new MyContextWrapper(context.createConfigurationContext(configuration));
    }
}
