/*
 * Shows a page or local HTML in an SMAWebView, using the URL and optional template from the
 * ViewControllerDescription in the arguments. initContentViews runs before initDesign because the
 * styling targets the progress view that initContentViews finds. As the webview's listener, the
 * fragment animates a donut progress view during loads and routes each link the page calls. Video
 * files open a video screen, tel and mailto links go to system intents, known video hosts open
 * externally, and anything else opens a new BackNavBarActivity holding a web view controller.
 */
package fr.solrivo.smartguide.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.github.lzyzsd.circleprogress.DonutProgress;

import fr.solrivo.lib.webview.SMAWebView;
import fr.solrivo.lib.webview.SMAWebViewListener;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.AnalyticsUtils;
import fr.solrivo.smartguide.utils.StructureManager;

public class WebViewFragment extends BaseFragment implements SMAWebViewListener {

    private String TAG = "WebViewFragment";

    protected View view;
    protected Bundle bundle;
    protected String url;
    /**
     * When set, the URL is loaded through this template instead of directly.
     */
    protected String templateHTML;

    protected ProgressBar   progressBar;
    protected DonutProgress progressView;
    protected FrameLayout   onlineLayout;
    protected RelativeLayout offlineLayout;

    /**
     * Sets no arguments, so the caller must add the view controller bundle before the fragment is
     * shown.
     */
    public static WebViewFragment newInstance() {
        return new WebViewFragment();
    }

    protected SMAWebView webView;

    protected ClassStyleDescription classStyleDescription;
    protected ViewControllerDescription viewController;
    /**
     * Read from the description when a URL is present; true routes the load through the branch
     * that keeps link clicks inside this webview.
     */
    public boolean shouldLoadInFragment = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_web_view, container, false);
        // Content first: initDesign only styles when progressView has been found, which happens
        // inside initContentViews.
        initContentViews();
        initDesign(getClass().getName());
        return view;
    }

    @Override
    protected void initContentViews() {

        bundle = getArguments();

        if (bundle != null) {
            viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        if (viewController != null) {

            if (viewController.getDescription(RString(R.string.webview_url)) != null) {
                url = (String) viewController.getDescription(RString(R.string.webview_url));
            }

            if (viewController.getDescription(InitConfig.INTENT_EXTRA_TEMPLATE_HTML) != null) {
                templateHTML = (String) viewController.getDescription(InitConfig.INTENT_EXTRA_TEMPLATE_HTML);
            }
        }

        webView = (SMAWebView) view.findViewById(R.id.web_view);
        offlineLayout = (RelativeLayout) view.findViewById(R.id.offline_layout);
        onlineLayout = (FrameLayout) view.findViewById(R.id.online_layout);
        // Without a URL nothing is loaded and progressView stays null, so initDesign then applies
        // no styling at all.
        if (url != null) {
            if (viewController.getDescription(RString(R.string.webiew_load_in_fragment)) != null) {
                shouldLoadInFragment = (boolean) viewController.getDescription(RString(R.string.webiew_load_in_fragment));
            }
            if (url.startsWith("file:///android_asset/")) {
                url = url.replace("file:///android_asset/", "");
            }

            // A template takes precedence over shouldLoadInFragment.
            if (templateHTML != null) {
                webView.loadTemplate(url, templateHTML, assetManager, this);
            } else {
                if (!shouldLoadInFragment) {
                    webView.loadPath(url, assetManager, this);
                } else {
                    // Storage type 5 passes the URL through unchanged for this load only; the
                    // session's shared asset manager gets its own type back right after.
                    int storageType = assetManager.getDefaultStorageType();
                    assetManager.setDefaultStorageType(5);
                    // This branch reloads the raw description value, not the stripped url. Its
                    // listener ignores progress and loads every called URL in the same webview
                    // instead of routing it through onUrlCall.
                    webView.loadPath(((String) viewController.getDescription(RString(R.string.webview_url))), assetManager, new SMAWebViewListener() {
                        @Override
                        public void onUrlLoadProgress(int progress, int totalProgress) {

                        }

                        @Override
                        public void onUrlCall(String url) {
                            webView.loadUrl(url);
                        }
                    });
                    // Puts back the type saved above, so later loads through the shared asset
                    // manager are not affected.
                    assetManager.setDefaultStorageType(storageType);

                }
            }

            // Hidden until the first progress callback makes it visible.
            progressView = (DonutProgress) view.findViewById(R.id.donut_progress);
            progressView.setProgress(0);
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initDesign(String classPath) {
        classStyleDescription = appStructure.getClassStyleDescription(classPath);
        if (classStyleDescription != null && progressView != null) {
            if (classStyleDescription.getDescription(RString(R.string.webview_color_progress_finish)) != null) {
                progressView.setFinishedStrokeColor(Color.parseColor((String) classStyleDescription.getDescription(RString(R.string.webview_color_progress_finish))));
            }

            if (classStyleDescription.getDescription(RString(R.string.webview_color_progress_unfinish)) != null) {
                progressView.setUnfinishedStrokeColor(Color.parseColor((String) classStyleDescription.getDescription(RString(R.string.webview_color_progress_unfinish))));
            }

            if (classStyleDescription.getDescription(RString(R.string.webview_color_progress_text)) != null) {
                progressView.setTextColor(Color.parseColor((String) classStyleDescription.getDescription(RString(R.string.webview_color_progress_text))));
            }

            if (classStyleDescription.getDescription(RString(R.string.webview_bkg)) != null) {
                // A value starting with "#" is a color; anything else is taken as a drawable name
                // for assetManager.
                if (classStyleDescription.getDescription(RString(R.string.webview_bkg)).toString().startsWith("#")) {
                    webView.setBackgroundColor(Color.parseColor((String) classStyleDescription.getDescription(RString(R.string.webview_bkg))));
                } else {
                    webView.setBackground(assetManager.getDrawable((String) classStyleDescription.getDescription(RString(R.string.webview_bkg))));
                    webView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    @Override
    public void onUrlLoadProgress(int progress, int totalProgress) {
        // Becomes visible on every callback and is never hidden again here.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        // getResources needs an attached activity, so the animation is skipped once the fragment
        // is detached.
        if (!isDetached() && getActivity() != null) {
            // Animates the "progress" property from its current value to the new one; the total is
            // not used.
            final ObjectAnimator animation = ObjectAnimator.ofInt(progressView, "progress", progress);
            // Each step takes half the base animation time; a base of 400 ms would give 200 ms.
            animation.setDuration(getResources().getInteger(R.integer.animation_base_time) / 2);
            animation.setInterpolator(new LinearInterpolator());
            animation.start();
        }
    }

    @Override
    public void onUrlCall(String urlCall) {
        // Every called URL is reported to analytics before routing.
        AnalyticsUtils.get().sendUrlOpen(urlCall);
        // The checks run in order, so a link ending in ".mp4" opens the video screen even when it
        // also contains "youtube" or "embed".
        if ((urlCall.endsWith(".mp4"))) {
            Bundle bundle = new Bundle();
            String title = "";
            if (viewController != null) {
                if (viewController.getDescription(RString(R.string.default_title)) != null) {
                    title = (String) viewController.getDescription(RString(R.string.default_title));
                }
            }

            String cleanedUrl = urlCall.replace(assetManager.getExternalPrivateStorageSuffix(), "");
            cleanedUrl = cleanedUrl.replace(assetManager.getExternalPublicStorageSuffix(), "");
            cleanedUrl = cleanedUrl.replace(assetManager.getAssetsSuffix(), "");
            cleanedUrl = cleanedUrl.replace(assetManager.getObbSuffix(), "");
            cleanedUrl = cleanedUrl.replace(assetManager.getExtensionDirectory(), "");
            cleanedUrl = cleanedUrl.replace("file://", "");
            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getVideoViewController(getActivity().getApplicationContext(), title, cleanedUrl));
            startActivitySmartGuide(BackNavBarActivity.class, bundle);
        }else if (urlCall.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(urlCall));
            startActivity(intent);
        }else if (urlCall.startsWith("mailto")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(urlCall));
            startActivity(Intent.createChooser(intent, "Send Email"));
        } else if (urlCall.contains("youtube") || urlCall.contains("embed") || urlCall.contains("dailymotion") || urlCall.contains("vimeo")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlCall));
            startActivity(intent);
        } else {
            String title = "";

            boolean shouldLoadInFragment = false;
            if (urlCall.startsWith("https://")) {
                title = urlCall.replace("https://", "");
                shouldLoadInFragment = true;
            } else if (urlCall.startsWith("http://")) {
                title = urlCall.replace("http://", "");
                shouldLoadInFragment = true;
            }

            if (title.endsWith("/")) {
                title = title.substring(0, title.length() - 1);
            }

            if (viewController != null) {
                // A non-empty controller title replaces the one derived from the URL; an empty one
                // is ignored here, unlike the video branch, which takes any non-null title.
                if (viewController.getDescription(RString(R.string.default_title)) != null && !viewController.getDescription(RString(R.string.default_title)).equals("")) {
                    title = (String) viewController.getDescription(RString(R.string.default_title));
                }
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getWebViewController(getActivity().getApplicationContext(), urlCall, title, shouldLoadInFragment));
            startActivitySmartGuide(BackNavBarActivity.class, bundle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is answered by requesting portrait, so the page stays in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
