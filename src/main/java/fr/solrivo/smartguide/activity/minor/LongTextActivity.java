/*
 * Displays HTML text passed in the intent extras inside an SMAWebView, wrapped in a page that
 * applies a shared stylesheet and, when this class has a style description, its text and link
 * colors. Link taps are routed by URL form: lexicon lookups, POIs and http or https pages open in
 * BackNavBarActivity, while video, tel and mailto links go to external apps. A confirmed single
 * tap elsewhere closes the page through onBackPressed unless a link was just handled; isClickable
 * carries that mark from onUrlCall to the gesture listener and onResume clears it. initDesign runs
 * before initContentViews because it reads the colors the wrapper uses.
 */
package fr.solrivo.smartguide.activity.minor;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import fr.solrivo.lib.webview.SMAWebView;
import fr.solrivo.lib.webview.SMAWebViewListener;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

/**
 * The activity displaying long text webpages.
 */
public class LongTextActivity extends BaseActivity implements View.OnTouchListener{

    private String TAG = "LongTextActivity";
    protected FrameLayout animateLayout;
    protected Bundle bundle;
    private boolean closeAnimationProcessing = false;

    protected GestureDetector gestureDetector;
    protected SMAWebView webView;
    protected String templateHTML;
    protected String title;

    /**
     * Defaults that the style can override; they reach the page only when a class style exists,
     * since the wrapper adds its style block only then.
     */
    protected String TEXT_COLOR = "#FFFFFF";
    protected String LINK_COLOR = "#4f6e85";
    protected String LINK_COLOR_VISITED = "#dbdbdb";

    protected ClassStyleDescription classStyleDescription;

    /**
     * Returns this activity for use inside the anonymous link listener.
     */
    protected LongTextActivity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_text);
        // Must precede initContentViews, which builds the HTML wrapper from the colors and style
        // read here.
        initDesign(getClass().getName());
        initContentViews();
    }

    protected void initContentViews() {

        bundle = getIntent().getExtras();
        if(bundle != null) {
            // Both extras are optional; without the template no page is loaded and no gesture
            // detector is made, so taps do not close the page.
            templateHTML = bundle.getString(InitConfig.INTENT_EXTRA_TEMPLATE_HTML);
            title = bundle.getString(InitConfig.INTENT_EXTRA_TITLE);
        }

        if(templateHTML != null) {
            webView = (SMAWebView) findViewById(R.id.long_text_web_view);
            if(webView != null) {
                // The text is wrapped in a page that links the shared template_html.css asset and
                // a long_text_activity div the stylesheet can target; a class style's colors
                // override the stylesheet's.
                templateHTML = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"" + assetManager.getAbsoluteUrl("template_html.css") + "\">" + (classStyleDescription == null ? "" : "<style>#long_text_activity { color: " + TEXT_COLOR + "; } #long_text_activity a { color: " + LINK_COLOR + "; } #long_text_activity a:visited { color: " + LINK_COLOR_VISITED + "; }</style>") + "</head><body><div id=\"long_text_activity\">" + templateHTML + "</div></body></html>";
                webView.loadTemplate(templateHTML, assetManager, new SMAWebViewListener() {
                    @Override
                    public void onUrlLoadProgress(int percent, int totalPercent) {

                    }

                    @Override
                    public void onUrlCall(String url) {

                        // A lookup URL becomes a lexicon controller built from the whole URL.
                        if (url.startsWith("lookup")) {
                            // Marks a link as handled so the tap that followed it does not also
                            // close the page; onResume clears the mark. Each branch that opens
                            // something does the same.
                            isClickable = true;
                            Bundle b = new Bundle();
                            ViewControllerDescription viewController = StructureManager.getLexiqueViewController(getBaseContext(), url, appStructure);
                            b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, viewController);
                            startActivitySmartGuide(BackNavBarActivity.class, b);
                        } else if(url.contains("youtube") || url.contains("embed") || url.contains("dailymotion")){
                            isClickable = true;
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(url));
                            startActivity(intent);
                        } else if(url.startsWith("tel:")) {
                            isClickable = true;
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } else if(url.contains("poi://")) {
                            try {
                                int poiIdx = Integer.parseInt(url.split("poi://")[1]);
                                POI poi = appContent.getPOI(poiIdx);
                                Bundle bundle = new Bundle();
                                // The POI's title, player type and index build its view
                                // controller.
                                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(), poi.title, poi.player_type, 0, poi.idx));
                                startActivitySmartGuide(BackNavBarActivity.class, bundle);
                                isClickable = true;
                            } catch (NumberFormatException ex) {
                                Log.e(TAG, "parse exception : wrong format exception : " + url);
                            }
                        } else if(url.startsWith("http")){
                            isClickable = true;
                            boolean shouldOverrideUrlLoading = false;
                            String displayedUrl = "";

                            if(url.startsWith("https://")) {
                                displayedUrl = url.replace("https://", "");
                                shouldOverrideUrlLoading = true;
                            } else if(url.startsWith("http://")) {
                                displayedUrl = url.replace("http://", "");
                                shouldOverrideUrlLoading = true;
                            }

                            if(displayedUrl.endsWith("/"))
                                displayedUrl = displayedUrl.substring(0, displayedUrl.length() - 1);

                            Bundle bundle = new Bundle();
                            ViewControllerDescription viewController = StructureManager.getWebViewController(getBaseContext(), url, displayedUrl, shouldOverrideUrlLoading);
                            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, viewController);
                            startActivitySmartGuide(BackNavBarActivity.class, bundle);
                        } else if(url.startsWith("mailto")) {
                            isClickable = true;
                            // The chooser lets the user pick a mail app; a URL matching none of
                            // the branches is ignored and leaves isClickable unchanged.
                            Intent gmailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(url));
                            startActivity(Intent.createChooser(gmailIntent, "Send Email"));
                        }
                    }
                });
                // The detector exists only when both the template and the web view are present.
                gestureDetector = new GestureDetector(this, new LongTextGestureDetector());
            }
        }

        if(title != null) {
            switchTitleView = (SwitchTitleView) findViewById(R.id.title);
            if (switchTitleView != null) {
                switchTitleView.initData(title, assetManager);
            }
        }

    }

    protected void initDesign(String classPath) {

        // The cross nav bar is set up before the shared nav bar design.
        initCrossNavBar();
        initDesignNavBar();


        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // The class style is looked up by runtime class name, and only when the intent carries
            // extras.
            classStyleDescription = appStructure.getClassStyleDescription(classPath);
        }

        if(classStyleDescription != null) {
            webView = (SMAWebView) findViewById(R.id.long_text_web_view);
            if(webView != null) {
                // A value starting with "#" is parsed as a color; any other value names an asset
                // drawable set as the background, after which the background color is set to
                // transparent.
                if(classStyleDescription.getDescription(RString(R.string.long_text_background)) != null)
                    if(classStyleDescription.getDescription(RString(R.string.long_text_background)).toString().startsWith("#")) {
                        webView.setBackgroundColor(Color.parseColor((String)classStyleDescription.getDescription(RString(R.string.long_text_background))));
                    } else {
                        webView.setBackground(assetManager.getDrawable((String)classStyleDescription.getDescription(RString(R.string.long_text_background))));
                        webView.setBackgroundColor(Color.TRANSPARENT);
                    }

                // Colors read here are consumed later by the HTML wrapper in initContentViews.
                if(classStyleDescription.getDescription(RString(R.string.long_text_color_text)) != null)
                    TEXT_COLOR = (String)classStyleDescription.getDescription(RString(R.string.long_text_color_text));
                if(classStyleDescription.getDescription(RString(R.string.long_text_color_link)) != null)
                    LINK_COLOR = (String)classStyleDescription.getDescription(RString(R.string.long_text_color_link));
                if(classStyleDescription.getDescription(RString(R.string.long_text_color_link_visited)) != null)
                    LINK_COLOR_VISITED = (String)classStyleDescription.getDescription(RString(R.string.long_text_color_link_visited));

                // TODO add position functionality (top, middle, bottom)
            }
        }
    }

    private boolean isClickable = false;
    @Override
    protected void onResume() {

        super.onResume();
        // Returning from a page opened by a link clears the mark, so the next tap closes this page
        // again.
        isClickable = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Without a detector every event is reported as unhandled.
        return (gestureDetector != null) && gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Routes touches from any view using this listener through the same detector.
        return onTouchEvent(event);
    }

    class LongTextGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {

            // onSingleTapConfirmed fires only once the tap is known not to start a double tap;
            // returning true marks it handled whether or not the page closes.
            if(!isClickable) {
                onBackPressed();
            }

            return true;
        }
    }
}
