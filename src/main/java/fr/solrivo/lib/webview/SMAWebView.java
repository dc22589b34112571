package fr.solrivo.lib.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.solrivo.lib.SMAAssetManager;

/**
 * WebView showing pages and HTML templates of the asset manager's storage. Links followed in
 * the page go to the listener's onUrlCall instead of being loaded, load progress to
 * onUrlLoadProgress.
 */
public class SMAWebView extends WebView {

    private static final String TAG = "SMAWebView";
    /**
     * The progress reported by WebChromeClient runs from 0 to 100.
     */
    private static final int TOTAL_PERCENT = 100;

    public SMAWebView(Context context) {
        super(context);
        initSettings();
    }

    public SMAWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public SMAWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    // Guide pages and games run scripts and load their files from the storage folders.
    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // This lets the view read local files when the page or the base URL is a file URL.
        settings.setAllowFileAccess(true);
    }

    /** Loads the page at the asset manager's absolute URL of the path. */
    public void loadPath(String path, SMAAssetManager assetManager, SMAWebViewListener listener) {
        setListener(listener);
        loadUrl(assetManager.getAbsoluteUrl(path));
    }

    /** Shows the HTML with the storage root of the asset manager as base URL. */
    public void loadTemplate(String html, SMAAssetManager assetManager, SMAWebViewListener listener) {
        // An empty path gives the storage root, and relative links in the HTML resolve from there.
        loadTemplate("", html, assetManager, listener);
    }

    /** Shows the HTML with the asset manager's absolute URL of the path as base URL. */
    public void loadTemplate(String path, String html, SMAAssetManager assetManager, SMAWebViewListener listener) {
        setListener(listener);
        // Relative src and href in the HTML resolve against the base URL. The history URL is left
        // null.
        loadDataWithBaseURL(assetManager.getAbsoluteUrl(path), html, "text/html", "UTF-8", null);
    }

    private void setListener(final SMAWebViewListener listener) {
        // Each load replaces both clients, so only the latest listener gets events.
        setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                listener.onUrlCall(url);
                // Returning true stops the navigation, so the page stays and the listener decides
                // what to do. URLs loaded by the app itself do not come here.
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onUrlLoadProgress(newProgress, TOTAL_PERCENT);
            }
        });
    }
}
