/*
 * Shows a parent point of interest and lists its related POIs as tappable rows, each opening that
 * POI in a new back-navigation activity. onCreateView runs initDesign first, so the list style
 * fields hold their final values by the time initContentViews builds the rows. initDesign reads
 * the list styles from classStyleDescription after the base initDesign call. initContentViews
 * inflates one row per related index and styles its title, subtitle, image, icon and background.
 * Each row's click handler pauses any audio and starts the child POI screen with the parent's tour
 * index.
 */
package fr.solrivo.smartguide.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fr.solrivo.lib.glide.SMAFile;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.fragment.base.POIBaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

public class POIFatherSonsFragment extends POIBaseFragment {
    private String TAG = "POIFatherSonsFragment";

    /**
     * List style defaults, each replaced by initDesign only when the style description has a value
     * for its key. POI_LIST_BACKGROUND takes either a color beginning with # or an image file
     * name; setBackground handles both.
     */
    protected String POI_LIST_BACKGROUND = "#FFFFFF";
    protected String POI_FONT_LIST_TITLE = "";
    protected String POI_FONT_LIST_SUBTITLE = "";
    protected String POI_COLOR_LIST_TITLE = "#000000";
    protected String POI_COLOR_LIST_SUBTITLE = "#000000";
    protected String LIST_FILE_ICON = "icon_cellule.png";
    /**
     * When empty, the row icon is a single drawable; otherwise this file is used for the pressed
     * state.
     */
    protected String LIST_FILE_ICON_SELECTED = "";

    protected int POI_LIST_INT_DIVIDER_HEIGHT = 1;
    protected String POI_LIST_COLOR_DIVIDER_HEIGHT = "#000000";

    /**
     * Scale type code: 0 and 3 center-crop, 1 fits centered, 2 fits at the start; any other value
     * keeps the layout's scale type.
     */
    protected int IMAGE_SCALE_TYPE = 0;

    public POIFatherSonsFragment() {
    }

    public static POIFatherSonsFragment newInstance() {
        return new POIFatherSonsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_poi_father_sons, container, false);

        initDesign(getClass().getName());
        initContentViews();

        return view;
    }

    @Override
    protected void initDesign(String classPath) {
        // init des éléments graphiques par rapport aux préférences de design
        imagePOI = (ImageView) view.findViewById(R.id.poi_image);
        backgroundPOI = (LinearLayout) view.findViewById(R.id.poi_background);

        super.initDesign(classPath);

        if (classStyleDescription != null) {
            // The divider height and scale type keys are cast to Integer and the others to String;
            // a missing key keeps the default.
            if (classStyleDescription.getDescription(RString(R.string.poi_bkg_list_cell)) != null)
                POI_LIST_BACKGROUND = (String) classStyleDescription.getDescription(RString(R.string.poi_bkg_list_cell));
            if (classStyleDescription.getDescription(RString(R.string.poi_font_list_title)) != null)
                POI_FONT_LIST_TITLE = (String) classStyleDescription.getDescription(RString(R.string.poi_font_list_title));
            if (classStyleDescription.getDescription(RString(R.string.poi_font_list_subtitle)) != null)
                POI_FONT_LIST_SUBTITLE = (String) classStyleDescription.getDescription(RString(R.string.poi_font_list_subtitle));
            if (classStyleDescription.getDescription(RString(R.string.poi_color_list_title)) != null)
                POI_COLOR_LIST_TITLE = (String) classStyleDescription.getDescription(RString(R.string.poi_color_list_title));
            if (classStyleDescription.getDescription(RString(R.string.poi_color_list_subtitle)) != null)
                POI_COLOR_LIST_SUBTITLE = (String) classStyleDescription.getDescription(RString(R.string.poi_color_list_subtitle));
            if (classStyleDescription.getDescription(RString(R.string.list_file_cell_icon)) != null)
                LIST_FILE_ICON = (String) classStyleDescription.getDescription(RString(R.string.list_file_cell_icon));
            if (classStyleDescription.getDescription(RString(R.string.list_file_cell_icon_selected)) != null)
                LIST_FILE_ICON_SELECTED = (String) classStyleDescription.getDescription(RString(R.string.list_file_cell_icon_selected));
            if (classStyleDescription.getDescription(RString(R.string.poi_int_list_divider_height)) != null)
                POI_LIST_INT_DIVIDER_HEIGHT = (Integer) classStyleDescription.getDescription(RString(R.string.poi_int_list_divider_height));
            if (classStyleDescription.getDescription(RString(R.string.poi_color_list_divider)) != null)
                POI_LIST_COLOR_DIVIDER_HEIGHT = (String) classStyleDescription.getDescription(RString(R.string.poi_color_list_divider));
            if (classStyleDescription.getDescription(RString(R.string.list_int_image_scale_type)) != null)
                IMAGE_SCALE_TYPE = (Integer) classStyleDescription.getDescription(RString(R.string.list_int_image_scale_type));
        }
    }

    @Override
    protected void initContentViews() {
        super.initContentViews();

        Button relatedPOIButton = (Button) view.findViewById(R.id.poi_button_related_poi);
        // The related-POI button is always hidden on this screen; the related POIs appear as rows
        // instead.
        relatedPOIButton.setVisibility(View.GONE);

        // Création des cellules de la liste
        if (restrictedTourPOI != null) {

            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            LinearLayout listViewContainer = (LinearLayout) view.findViewById(R.id.container);

            View rowView;

            // One row per index in related_pois_idx, in that order; each row is appended to the
            // container at the end of its loop pass.
            for (final int poiIdx : restrictedTourPOI.related_pois_idx) {
                final POI poi = appContent.getPOI(poiIdx);

                rowView = layoutInflater.inflate(R.layout.list_row_default, listViewContainer, false);

                TextView titleView = (TextView) rowView.findViewById(R.id.row_title);
                titleView.setText(poi.title);
                // Font and color come from the fields set in initDesign; Color.parseColor throws
                // IllegalArgumentException for a color string it cannot parse.
                titleView.setTypeface(assetManager.getTypeFace(POI_FONT_LIST_TITLE));
                titleView.setTextColor(Color.parseColor(POI_COLOR_LIST_TITLE));

                TextView subtitleView = (TextView) rowView.findViewById(R.id.row_subtitle);
                subtitleView.setText(poi.subtitle);
                subtitleView.setTextColor(Color.parseColor(POI_COLOR_LIST_SUBTITLE));
                subtitleView.setTypeface(assetManager.getTypeFace(POI_FONT_LIST_SUBTITLE));

                ImageView imageView = (ImageView) rowView.findViewById(R.id.row_image);
                // The image view is hidden when the POI has no list photo and shown otherwise,
                // with its scale type chosen by IMAGE_SCALE_TYPE.
                if (poi.listPhoto() == null || poi.listPhoto().equals("")) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    switch (IMAGE_SCALE_TYPE) {
                        case 0:
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            break;
                        case 1:
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            break;
                        case 2:
                            imageView.setScaleType(ImageView.ScaleType.FIT_START);
                            break;
                        case 3:
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            break;
                    }
                }

                // Glide loads the list photo asynchronously through an SMAFile built from the
                // resolved file name and the asset manager.
                if (poi.listPhoto() != null) {
                    Glide.with(getActivity())
                        .load(new SMAFile(
                            Utils.getImageNameToLoad(
                                poi.listPhoto().filename,
                                0,
                                assetManager
                            ),
                            assetManager
                        ))
                        .into(imageView);
                }

                // Paramétrage de la position de la cellule parent
                CardView imageCard = (CardView) rowView.findViewById(R.id.image_card);
                // When the row has an image card, the card gets the same margin on all sides and
                // the image becomes a square of 96 dp minus that margin, both converted to pixels
                // by Utils.dpToPx. A corner radius of 0 gives the card square corners.
                if (imageCard != null) {
                    // Récupération des param de la card et de l'image
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageCard.getLayoutParams();

                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    if (lp != null) {
                        int margin = Utils.dpToPx(getActivity(), 10);
                        layoutParams.setMargins(margin, margin, margin, margin);
                        lp.height = Utils.dpToPx(getActivity(), 96) - margin;
                        lp.width = Utils.dpToPx(getActivity(), 96) - margin;
                    }

                    imageCard.setLayoutParams(layoutParams);
                    imageCard.setRadius(Utils.dpToPx(getActivity(), 0));
                    imageView.setLayoutParams(lp);
                }

                ImageView vIcon = (ImageView) rowView.findViewById(R.id.row_icon);
                // Without a pressed icon, the plain icon is drawn; otherwise a state list is built
                // with LIST_FILE_ICON_SELECTED for the pressed state and LIST_FILE_ICON as its
                // inverse.
                if (LIST_FILE_ICON != null) {
                    if (LIST_FILE_ICON_SELECTED == null || LIST_FILE_ICON_SELECTED.equals("")) {
                        vIcon.setImageDrawable(assetManager.getDrawable(LIST_FILE_ICON));
                    } else {
                        vIcon.setImageDrawable(
                                assetManager.getStateListDrawable()
                                        .pressed(LIST_FILE_ICON_SELECTED)
                                        .inverse(LIST_FILE_ICON));
                    }
                }

                rowView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Création du bundle
                        Bundle b = new Bundle();

                        // The POI is fetched again by index when the row is tapped; if none is
                        // found, the tap does nothing.
                        POI poi = appContent.getPOI(poiIdx);
                        if (poi != null) {

                            // This screen's audio is paused and its toggle unchecked before the
                            // child screen opens.
                            if (audioPlayer != null) {
                                audioPlayer.pause();
                                btnAudio.setChecked(false);
                            }

                            // The child keeps the parent's tour index. Its title, player type,
                            // tour and index go into the view controller that BackNavBarActivity
                            // receives under INTENT_EXTRA_VIEW_CONTROLLER.
                            RestrictedTourPOI restrictedTourPOISon = new RestrictedTourPOI(poi, restrictedTourPOI.tour_idx);
                            b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(
                                getActivity(),
                                restrictedTourPOISon.title,
                                restrictedTourPOISon.player_type,
                                restrictedTourPOISon.tour_idx,
                                restrictedTourPOISon.idx
                            ));
                            startActivitySmartGuide(BackNavBarActivity.class, b);
                        }
                    }});

                setBackground(restrictedTourPOI.tour_idx, poiIdx, rowView);

                listViewContainer.addView(rowView);
            }
        }
    }

    /**
     * Gives a row a pressed and an unpressed background built from POI_LIST_BACKGROUND, choosing a
     * more specific image per tour and POI when one exists in the assets.
     */
    private void setBackground(int tourIdx, int idx, View rowView)
    {
        String background = POI_LIST_BACKGROUND;
        String background_selected = POI_LIST_BACKGROUND;
        String tour = "_tour" + tourIdx;
        String poi = "_poi" + idx;

        // A color gets a pressed variant with cc inserted after the hash, so #FFFFFF becomes
        // #ccFFFFFF.
        if (background.startsWith("#")) {
            // couleur
            background_selected = "#cc" + background.split("#")[1];
            rowView.setBackground(
                    assetManager.getStateListDrawable()
                            .pressed(background_selected)
                            .inverse(background));
        } else {
            // image
            if (background.endsWith(".png")) {
                // A .png name keeps only the part before its first dot, so bkg.png becomes bkg
                // before any suffix is added.
                background = background.split("\\.")[0];
                background_selected = background;
            }

            // Image backgrounds are set only when both indices are non-zero, and the most specific
            // existing file wins. For tour 3, POI 7 and base bkg, the order is bkg_tour3_poi7.png,
            // bkg_poi7.png, bkg_tour3.png, then bkg.png. Each is paired with the same name ending
            // in _active.png for the pressed state, and the last fallback is used without an
            // existence check.
            if (tourIdx != 0 && idx != 0) {
                if (Utils.assetExists(background + tour + poi + ".png", assetManager)) {
                    background = background + tour + poi + ".png";
                    background_selected = background_selected + tour + poi + "_active.png";
                }
                else if (Utils.assetExists(background + poi + ".png", assetManager)) {
                    background = background + poi + ".png";
                    background_selected = background_selected + poi + "_active.png";
                }
                else if (Utils.assetExists(background + tour + ".png", assetManager)) {
                    background = background + tour + ".png";
                    background_selected = background_selected + tour + "_active.png";
                }
                else  {
                    background = background + ".png";
                    background_selected = background_selected + "_active.png";
                }

                rowView.setBackground(
                        assetManager.getStateListDrawable()
                                .pressed(background_selected)
                                .inverse(background));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is refused by requesting portrait on the host activity.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            // Force l'affichage de l'activité en portrait
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
