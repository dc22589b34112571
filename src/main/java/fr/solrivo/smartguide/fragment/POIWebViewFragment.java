/*
 * Shows a point of interest as an HTML page built from a template asset, and routes the links
 * tapped in that page to other screens. onCreateView inflates the layout, then initContentViews
 * resolves the RestrictedTourPOI from the fragment arguments, fills the template's %name%
 * placeholders and loads the result into the SMAWebView with this fragment as listener, and then
 * initDesign applies the per-class style. Taps in the page come back through onUrlCall, which
 * relies on the restrictedTourPOI field set during initContentViews. Because initContentViews runs
 * first, initAudio is called before initDesign styles the audio views.
 */
package fr.solrivo.smartguide.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import fr.solrivo.lib.webview.SMAWebView;
import fr.solrivo.lib.webview.SMAWebViewListener;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.activity.minor.LongTextActivity;
import fr.solrivo.smartguide.activity.minor.MediaPagerActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.base.POIBaseFragment;
import fr.solrivo.smartguide.utils.AnalyticsUtils;
import fr.solrivo.smartguide.utils.StructureManager;

import java.util.ArrayList;
import java.util.List;

public class POIWebViewFragment extends POIBaseFragment implements SMAWebViewListener {

    private String TAG = "POIWebviewFragment";

    public POIWebViewFragment(){}

    /**
     * Returns an instance with no arguments, so initContentViews skips argument parsing and works
     * with whatever restrictedTourPOI already holds.
     */
    public static POIWebViewFragment newInstance() {
        return new POIWebViewFragment();
    }

    /**
     * Assigned only when a template file is found; it stays unset otherwise.
     */
    protected SMAWebView webController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view must be assigned before initContentViews and initDesign, since both look up
        // child views in it.
        view = inflater.inflate(R.layout.fragment_poi_webview, container, false);
        initContentViews();
        initDesign(getClass().getName());
        return view;
    }

    @Override
    protected void initContentViews(){

        // A RestrictedTourPOI passed directly takes priority; otherwise one is built from the tour
        // and POI indexes stored in the view controller description.
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            restrictedTourPOI = (RestrictedTourPOI) arguments.getSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI);
            if(restrictedTourPOI == null){
                viewController = (ViewControllerDescription) arguments.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
                // The Integer casts unbox the values, so a description lacking either index throws
                // NullPointerException.
                int tourIdx = (Integer) viewController.getDescription(RString(R.string.poi_tour_idx));
                int poiIdx = (Integer) viewController.getDescription(RString(R.string.poi_poi_idx));
                POI poi = appContent.getPOI(poiIdx);
                restrictedTourPOI = new RestrictedTourPOI(poi, tourIdx);
            }
        }

        if(restrictedTourPOI != null){

            Media mediaHTML = restrictedTourPOI.mainHTML();

            if(mediaHTML != null){

                // Looks for filename + ".html" first and falls back to filename/index.html; if
                // neither exists, no page is loaded but initAudio below still runs.
                String templateHTML = assetManager.getString(mediaHTML.filename + ".html");
                if(templateHTML == null) templateHTML = assetManager.getString(mediaHTML.filename + "/index.html");
                if(templateHTML != null) {
                    // String.replace swaps every occurrence, so a placeholder may appear several
                    // times in the template. A missing text becomes an empty string; other
                    // placeholders with no matching data are left in the page as written.
                    templateHTML = templateHTML.replace("%shorttext%", restrictedTourPOI.short_text != null ? restrictedTourPOI.short_text : "");
                    templateHTML = templateHTML.replace("%longtext%", restrictedTourPOI.long_text != null ? restrictedTourPOI.long_text : "");
                    templateHTML = templateHTML.replace("%title%", restrictedTourPOI.title != null ? restrictedTourPOI.title : "");
                    templateHTML = templateHTML.replace("%subtitle%", restrictedTourPOI.subtitle != null ? restrictedTourPOI.subtitle : "");

                    int count;

                    // Audio placeholders are zero-based: the first additional audio fills
                    // %audio0_filename% and %audio0_summary%. A null filename leaves its
                    // placeholder untouched, while a null summary becomes an empty string.
                    List<Media> mediasAudio = restrictedTourPOI.mediasWithRoleAndCategory(Media.MediaRoleType.MediaRoleAdditional, Media.MediaCategory.MediaCategoryAudio);
                    count = 0;
                    for (Media audio : mediasAudio) {
                        if (audio.filename != null)
                            templateHTML = templateHTML.replace("%audio" + count +"_filename%", audio.filename);
                        if (audio.summary != null)
                            templateHTML = templateHTML.replace("%audio" + count +"_summary%", audio.summary);
                        else
                            templateHTML = templateHTML.replace("%audio" + count +"_summary%", "");
                        count++;
                    }
    
                    // The main photo, when present, comes first and is followed by the additional
                    // images. With a main photo, it fills %image1_...% and the first additional
                    // image fills %image2_...%; without one, the first additional image becomes
                    // image1.
                    List<Media> mediasImage = new ArrayList<>();
                    if(restrictedTourPOI.mainPhoto() != null) mediasImage.add(restrictedTourPOI.mainPhoto());
                    for (Media media : restrictedTourPOI.mediasWithRoleAndCategory(Media.MediaRoleType.MediaRoleAdditional, Media.MediaCategory.MediaCategoryImage))
                        mediasImage.add(media);
                    count = 1;
                    for (Media image : mediasImage) {
                        if (image.filename != null)
                            templateHTML = templateHTML.replace("%image" + count +"_filename%", image.filename + "_XL.jpg");
                        if (image.summary != null)
                            templateHTML = templateHTML.replace("%image" + count +"_summary%", image.summary);
                        else
                            templateHTML = templateHTML.replace("%image" + count +"_summary%", "");
                        count++;
                    }

                    // Each optional section is toggled by swapping its placeholder for a CSS rule:
                    // "display:inherit;" when its data exists and "display:none;" otherwise.
                    if(restrictedTourPOI.additionalMediasCount() > 0)
                        templateHTML = templateHTML.replace("%display_slideshow%", "display:inherit;");
                    else
                        templateHTML = templateHTML.replace("%display_slideshow%", "display:none;");

                    if(restrictedTourPOI.map_points.size() > 0)
                        templateHTML = templateHTML.replace("%display_map%", "display:inherit;");
                    else
                        templateHTML = templateHTML.replace("%display_map%", "display:none;");

                    if(restrictedTourPOI.long_text != null && restrictedTourPOI.long_text.length() > 0)
                        templateHTML = templateHTML.replace("%display_transcript%", "display:inherit;");
                    else
                        templateHTML = templateHTML.replace("%display_transcript%", "display:none;");

                    if(restrictedTourPOI.mainVideo() != null)
                        templateHTML = templateHTML.replace("%display_video%", "display:inherit;");
                    else
                        templateHTML = templateHTML.replace("%display_video%", "display:none;");

                    // A null list of related POIs is treated the same as an empty one, which hides
                    // the section.
                    if(restrictedTourPOI.related_pois_idx != null && restrictedTourPOI.related_pois_idx.size() > 0)
                        templateHTML = templateHTML.replace("%display_more%", "display:inherit;");
                    else
                        templateHTML = templateHTML.replace("%display_more%", "display:none;");


                    webController = (SMAWebView) view.findViewById(R.id.poi_web_view);
                    // Passing this as listener is what routes link taps in the loaded page to
                    // onUrlCall.
                    webController.loadTemplate("", templateHTML, assetManager, this);

                }
            }
            // Runs whenever a POI was resolved, even when it has no HTML media or no template was
            // found.
            initAudio();
        }
    }

    @Override
    protected  void initDesign(String classPath){
        // The inherited setup runs first. Each style key found for this class name then overrides
        // the matching progress-bar colour or thumb file; absent keys keep the existing values.
        super.initDesign(classPath);

        classStyleDescription = appStructure.getClassStyleDescription(classPath);

        if(classStyleDescription != null) {

            if(classStyleDescription.getDescription(RString(R.string.poi_color_progress_bar)) != null)
                COLOR_PROGRESS = (String) classStyleDescription.getDescription(RString(R.string.poi_color_progress_bar));

            if(classStyleDescription.getDescription(RString(R.string.poi_color_progress_bar_background)) != null)
                COLOR_BACKGROUND_PROGRESS = (String) classStyleDescription.getDescription(RString(R.string.poi_color_progress_bar_background));

            if(classStyleDescription.getDescription(RString(R.string.poi_color_filter_progress_bar_thumb)) != null)
                COLOR_FILTER_PROGRESS_THUMB = (String) classStyleDescription.getDescription(RString(R.string.poi_color_filter_progress_bar_thumb));

            if(classStyleDescription.getDescription(RString(R.string.poi_file_progress_thumb)) != null)
                FILE_PROGRESS_THUMB = (String) classStyleDescription.getDescription(RString(R.string.poi_file_progress_thumb));

            // The time label and the audio background are null-checked because the layout may omit
            // them.
            timeAudio = (TextView) view.findViewById(R.id.time_remaining);
            if(timeAudio != null && classStyleDescription.getDescription(RString(R.string.poi_color_audio_text_time_remaining)) != null)
                timeAudio.setTextColor(Color.parseColor((String) classStyleDescription.getDescription(RString(R.string.poi_color_audio_text_time_remaining))));

            audioLayout = (FrameLayout) view.findViewById(R.id.background_audio);
            if(audioLayout != null && classStyleDescription.getDescription(RString(R.string.poi_background_audio)) != null)
                audioLayout.setBackground(assetManager.getColorDrawable((String) classStyleDescription.getDescription(RString(R.string.poi_background_audio))));

            btnAudio = (ToggleButton) view.findViewById(R.id.btn_sound);
            // Builds the toggle's background from two images, using btn_pause.png for the checked
            // state.
            btnAudio.setBackgroundDrawable(assetManager.getStateListDrawable().checked("btn_pause.png").inverse("btn_play.png"));
        }
    }

    /**
     * Loading progress is ignored.
     */
    @Override
    public void onUrlLoadProgress(int percent, int totalPercent){

    }

    @Override
    public void onUrlCall(String url){
        // Every tapped URL is reported to analytics before it is dispatched.
        AnalyticsUtils.get().sendUrlOpen(url);
        Bundle bundle;
        // The .mp4 test comes before any scheme check, so any URL ending in .mp4 opens the video
        // player. The title comes from the view controller's default title and is empty when that
        // title is absent.
        if(url.endsWith(".mp4")){
            bundle = new Bundle();
            String title = "";
            if(viewController != null && viewController.getDescription(RString(R.string.default_title)) != null)
                title = (String) viewController.getDescription(RString(R.string.default_title));
            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getVideoViewController(getActivity(), title, url));
            startActivitySmartGuide(BackNavBarActivity.class, bundle);
        }else{
            if(url.contains("player://launch_map")){
                // The map is found through the map_idx of the tour the current POI belongs to.
                Map map = appContent.getMap(appContent.getTour(restrictedTourPOI.tour_idx).map_idx);
                bundle = new Bundle();
                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getMapViewController(getActivity(), map.getEngine(), restrictedTourPOI.title, restrictedTourPOI.tour_idx, restrictedTourPOI.idx));
                startActivitySmartGuide(BackNavBarActivity.class, bundle);
            }else if(url.contains("player://launch_slideshow")){
                bundle = new Bundle();
                bundle.putSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI, restrictedTourPOI);
                startActivitySmartGuide(MediaPagerActivity.class, bundle);
            }else if(url.contains("player://launch_more")){
                // Only the first related POI is opened. Its tour is the one owning the POI's map
                // when it has a map index, and the current tour otherwise.
                POI poi = appContent.getPOI(restrictedTourPOI.related_pois_idx.get(0).intValue());
                // This local variable shadows the field, which is why the else branch reads
                // this.restrictedTourPOI.
                RestrictedTourPOI restrictedTourPOI;
                if(poi.getMapIdx() != null){
                    Tour currentTour = appContent.getMap(poi.getMapIdx()).getTour(appContent);
                    restrictedTourPOI = new RestrictedTourPOI(poi, currentTour.idx);
                }else{
                    restrictedTourPOI = new RestrictedTourPOI(poi, this.restrictedTourPOI.tour_idx);
                }
                bundle = new Bundle();
                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(), restrictedTourPOI.title, restrictedTourPOI.player_type, restrictedTourPOI.tour_idx, restrictedTourPOI.idx));
                startActivitySmartGuide(BackNavBarActivity.class, bundle);
            }else if(url.contains("player://launch_transcript")){
                bundle = new Bundle();
                bundle.putSerializable(InitConfig.INTENT_EXTRA_TEMPLATE_HTML, restrictedTourPOI.long_text);
                bundle.putSerializable(InitConfig.INTENT_EXTRA_TITLE, restrictedTourPOI.title);
                startActivitySmartGuide(LongTextActivity.class, bundle);
            }else if(url.contains("player://launch_video")){
                bundle = new Bundle();
                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getVideoViewController(getActivity(), restrictedTourPOI.title, restrictedTourPOI.mainVideo().filename));
                startActivitySmartGuide(BackNavBarActivity.class, bundle);
            }else if(url.contains("poi://")){
                try {
                    int targetPOIIdx = Integer.parseInt(url.split("poi://")[1]);
                    POI targetPOI = appContent.getPOI(targetPOIIdx);
                    bundle = new Bundle();
                    bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(), targetPOI.title, targetPOI.player_type, restrictedTourPOI.tour_idx, targetPOI.idx));
                    startActivitySmartGuide(BackNavBarActivity.class, bundle);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "parse exception : wrong format exception : " + url);
                }
            }else if(url.contains("youtube") || url.contains("embed") || url.contains("dailymotion")){
                // Links to video hosts or embeds are handed to an external app through ACTION_VIEW
                // instead of the in-app viewer.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }else{
                // Any other URL opens in an in-app web view screen, using the same title lookup as
                // the .mp4 case.
                bundle = new Bundle();
                String title = "";
                if(viewController != null && viewController.getDescription(RString(R.string.default_title)) != null)
                    title = (String) viewController.getDescription(RString(R.string.default_title));
                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getWebViewController(getActivity(), url, title, false));
                startActivitySmartGuide(BackNavBarActivity.class, bundle);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Whenever the configuration turns to landscape, the hosting activity is forced back to
        // portrait.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
