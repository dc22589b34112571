package fr.solrivo.lib.webview;

/**
 * Events of SMAWebView.
 */
public interface SMAWebViewListener {

    /** Page load progress: percent loaded out of totalPercent (100). */
    void onUrlLoadProgress(int percent, int totalPercent);

    /** A link of the page was followed; the web view does not load it itself. */
    void onUrlCall(String url);
}
