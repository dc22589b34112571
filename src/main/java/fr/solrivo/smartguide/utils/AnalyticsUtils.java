package fr.solrivo.smartguide.utils;

import android.content.Context;
import android.util.Log;

/**
 * Usage events of the app (tab, media and URL openings). The "default" provider writes them to
 * the log; the app bundles no other analytics service, so any other provider is logged the same
 * way, under its name.
 */
public class AnalyticsUtils {

    private static final String TAG = "AnalyticsUtils";

    public static final String PROVIDER_DEFAULT = "default";

    /**
     * Created on first use by get, which is synchronized so only one instance is ever made.
     */
    private static AnalyticsUtils instance;

    /**
     * Until start is called, events are logged under the default provider.
     */
    private String provider = PROVIDER_DEFAULT;
    private String key;

    private AnalyticsUtils() {
    }

    public static synchronized AnalyticsUtils get() {
        if (instance == null) {
            instance = new AnalyticsUtils();
        }
        return instance;
    }

    /**
     * Selects the provider for the following events; called for every new session.
     */
    public void start(Context context, String provider, String key) {
        // A null provider falls back to the default one.
        this.provider = provider != null ? provider : PROVIDER_DEFAULT;
        // Kept for the session but never used, since every event goes to the log.
        this.key = key;
        if (!PROVIDER_DEFAULT.equals(this.provider)) {
            Log.w(TAG, "provider " + this.provider + " is not bundled, events go to the log");
        }
        Log.i(TAG, "start provider=" + this.provider);
    }

    public void sendTabOpen(String action, int position) {
        send("tab_open", "action=" + action + " position=" + position);
    }

    public void sendMediaOpen(String mediaIdx, String type) {
        send("media_open", "media_idx=" + mediaIdx + " type=" + type);
    }

    public void sendUrlOpen(String url) {
        send("url_open", "url=" + url);
    }

    private void send(String event, String params) {
        // Every provider ends here; its name only tags the line, e.g. "[default] tab_open
        // action=home position=2".
        Log.i(TAG, "[" + provider + "] " + event + " " + params);
    }
}
