/*
 * Shows one media image with an optional HTML summary, either in a styled classic layout or in a
 * full-screen mode where taps toggle the summary. onCreateView inflates the layout.
 * initContentViews reads the media index and display type from the serialized view controller in
 * the arguments, then fills the image and summary. initDesign then applies style values from the
 * application structure to the same views. Taps on the image or summary reach onClick, which in
 * full-screen mode flips isUIVisible and reports the prior state to a MediaImageListener that
 * onAttach takes from only one host activity class.
 */
package fr.solrivo.smartguide.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.solrivo.commonlib.imageview.SMAZoomableImageView;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.Utils;

public class MediaImageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Callback for the host activity; menuHide carries isUIVisible as it was before the tap
     * toggles it, so true means the summary is about to be hidden.
     */
    public interface MediaImageListener {
        void onViewClicked(boolean menuHide);
    }

    private String TAG = "MediaImageFragment";

    protected MediaImageListener mediaImageListener;

    protected View view;
    protected ViewControllerDescription viewController;
    protected ClassStyleDescription classStyleDescription;

    protected SMAZoomableImageView imgMediaView;
    protected ScrollView scrollView;
    protected TextView summaryTextView;
    protected FrameLayout backgroundLayout;

    protected boolean isUIVisible = true;

    /**
     * A mediaIdx of 0 means no media was given, and no view is filled. A displayType of 0 selects
     * the classic layout and any other value the full-screen one.
     */
    protected int mediaIdx = 0;
    protected int displayType = 0;

    /**
     * Style defaults, each replaced in initDesign only when the style description has a value for
     * its key.
     */
    protected String BACKGROUND = "#000000";
    protected String BACKGROUND_SUMMARY = "#55000000";
    protected String COLOR_TEXT_SUMMARY = "#FFFFFF";
    protected String FONT_TEXT_SUMMARY = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_media_image, container, false);
        // Content must be set up before design, because initDesign switches on the displayType
        // read here and its full-screen branch uses the imgMediaView found here.
        initContentViews();
        initDesign(getClass().getName());
        return view;
    }

    @Override
    protected void initContentViews() {
        // Arguments are optional; without them viewController stays null and mediaIdx keeps 0, so
        // no media is shown.
        Bundle b = this.getArguments();
        if (b != null)
            viewController = (ViewControllerDescription) b.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);

        // id Media
        if (viewController != null) {
            mediaIdx = (Integer) viewController.getDescription(RString(R.string.media_media_idx));
            // The display type key is optional; when it is absent, displayType stays 0 (classic).
            if (viewController.getDescription(getString(R.string.media_int_display_type)) != null)
                displayType = (Integer) viewController.getDescription(getString(R.string.media_int_display_type));
        }

        if (mediaIdx != 0) {
            // recherche du media associé
            Media media = appContent.getMedia(mediaIdx);
            // Image
            imgMediaView = (SMAZoomableImageView) view.findViewById(R.id.media_image);
            imgMediaView.setImageDrawable(assetManager.getDrawable(Utils.getImageNameToLoad(
                    media.filename,
                    2,
                    assetManager
            )));
            // Classic mode allows zooming up to 5; full-screen mode lowers this to 1 in
            // initDesign.
            imgMediaView.setMaxZoom(5);
            imgMediaView.setOnClickListener(this);

            // Summary
            scrollView = (ScrollView) view.findViewById(R.id.media_scroll_summary);
            summaryTextView = (TextView) view.findViewById(R.id.media_summary);
            // The summary area appears only for a non-empty summary, which is rendered as HTML; a
            // null or empty summary hides both the scroll container and the text.
            if (media.summary != null && !media.summary.equals("")) {
                scrollView.setVisibility(View.VISIBLE);
                summaryTextView.setVisibility(View.VISIBLE);
                summaryTextView.setText(Html.fromHtml(media.summary));
                summaryTextView.setOnClickListener(this);
            } else {
                scrollView.setVisibility(View.GONE);
                summaryTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initDesign(String classPath) {
        // récupération des préférences de design
        classStyleDescription = appStructure.getClassStyleDescription(classPath);
        if (classStyleDescription != null) {
            // Each key is checked separately so that missing keys keep their defaults; the font
            // key must also be non-empty, because an empty font name means no font is applied.
            if (classStyleDescription.getDescription(RString(R.string.media_bkg)) != null)
                BACKGROUND = (String) classStyleDescription.getDescription(RString(R.string.media_bkg));
            if (classStyleDescription.getDescription(RString(R.string.media_bkg_summary)) != null)
                BACKGROUND_SUMMARY = (String) classStyleDescription.getDescription(RString(R.string.media_bkg_summary));
            if (classStyleDescription.getDescription(RString(R.string.media_font_text_summary)) != null && !classStyleDescription.getDescription(RString(R.string.media_font_text_summary)).equals(""))
                FONT_TEXT_SUMMARY = (String) classStyleDescription.getDescription(RString(R.string.media_font_text_summary));
            if (classStyleDescription.getDescription(RString(R.string.media_color_text_summary)) != null)
                COLOR_TEXT_SUMMARY = (String) classStyleDescription.getDescription(RString(R.string.media_color_text_summary));
        }

        // init des éléments graphiques par rapport aux préférences de design
        backgroundLayout = (FrameLayout) view.findViewById(R.id.background);
        scrollView = (ScrollView) view.findViewById(R.id.media_scroll_summary);
        summaryTextView = (TextView) view.findViewById(R.id.media_summary);

        switch (displayType) {
            case 0: // Classique
                if (backgroundLayout != null) {
                    // A leading # marks a color such as #000000; any other value is loaded as a
                    // drawable of that name.
                    if (BACKGROUND.startsWith("#"))
                        backgroundLayout.setBackground(assetManager.getColorDrawable(BACKGROUND));
                    else
                        backgroundLayout.setBackground(assetManager.getDrawable(BACKGROUND));
                }

                if (scrollView != null) {
                    if (BACKGROUND_SUMMARY.startsWith("#"))
                        scrollView.setBackground(assetManager.getColorDrawable(BACKGROUND_SUMMARY));
                    else
                        scrollView.setBackground(assetManager.getDrawable(BACKGROUND_SUMMARY));
                }

                if (summaryTextView != null) {
                    summaryTextView.setTextColor(Color.parseColor(COLOR_TEXT_SUMMARY));
                    if (!FONT_TEXT_SUMMARY.equals(""))
                        summaryTextView.setTypeface(assetManager.getTypeFace(FONT_TEXT_SUMMARY));
                }

                break;

            // Full-screen mode hides the summary and caps zoom at 1, whatever the style says.
            default: // Plein Ecran
                scrollView.setVisibility(View.GONE);
                summaryTextView.setVisibility(View.GONE);
                imgMediaView.setMaxZoom(1);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Taps do nothing in classic mode. In full-screen mode the listener hears the state before
        // the toggle, then a shown summary is hidden and a hidden one is shown.
        if (displayType != 0) {
            if (mediaImageListener != null)
                mediaImageListener.onViewClicked(isUIVisible);

            if (isUIVisible) {
                scrollView.setVisibility(View.GONE);
                summaryTextView.setVisibility(View.GONE);
                isUIVisible = false;
            } else {
                scrollView.setVisibility(View.VISIBLE);
                summaryTextView.setVisibility(View.VISIBLE);
                isUIVisible = true;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only this activity class is expected to implement MediaImageListener; for any other host
        // the listener stays null and onClick skips the callback.
        if (activity.getClass().getName().equals("fr.solrivo.smartguide.activity.minor.MediaPagerActivity")) {
            try {
                mediaImageListener = (MediaImageListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement MediaImageListener");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Switching to either orientation recreates the host activity, so the fragment is built
        // again through onCreateView.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            // Refresh l'activité si mode paysage ou portrait
            getActivity().recreate();
        }
    }
}
