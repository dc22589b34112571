/*
 * Abstract fragment that shows the rows returned by a subclass as a list or grid, styled from a
 * ViewControllerDescription passed in the fragment arguments. onCreateView inflates the layout and
 * then runs three steps in a fixed order. initContentViews reads the controller and the column
 * count, toggles the empty state, and gives the rows to SMAListView with a listener that binds
 * each row and sends clicks to onItemClick. initDesign overrides the style fields from controller
 * keys and paints the background, and initListView adds grid side margins. onBindView picks a bind
 * method from each row's layout resource, and every bind method reads the shared style fields at
 * bind time.
 */
package fr.solrivo.smartguide.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fr.solrivo.commonlib.list.SMADataView;
import fr.solrivo.commonlib.list.SMAListListener;
import fr.solrivo.commonlib.list.SMAListView;
import fr.solrivo.lib.glide.SMAFile;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.Utils;

import java.util.List;

/**
 * Subclasses must supply the rows through getDataView and handle taps in onItemClick; they can
 * override getLayout and getCellLayout, and call reloadData to replace the rows.
 */
public abstract class ListFragment extends BaseFragment {

    /**
     * Log tag used by the two error messages written when the arguments carry no view controller.
     */
    private String TAG = "ListFragment";

    /*      VIEW DECLARATION        */
    protected View view;
    /**
     * Read from the arguments under InitConfig.INTENT_EXTRA_VIEW_CONTROLLER; when it is null, no
     * list is set up and every style field keeps its default below.
     */
    protected ViewControllerDescription viewController;

    /**
     * Looked up only inside initDesign, so it stays null when there is no view controller.
     */
    protected RelativeLayout backgroundView;
    /**
     * Stays null when there is no view controller; initListView only touches it when nbColumns is
     * above 1, which cannot happen in that case.
     */
    protected SMAListView listView;
    /**
     * Shown instead of the list whenever the row list is empty, both at start and in reloadData.
     */
    protected TextView emptyState;
    /**
     * Any value above 1 turns on the grid press tint and the list side margins; when the
     * controller has no column key this stays 1.
     */
    protected int nbColumns = 1;

    /*      DESIGN DECLARATION      */
    protected String BACKGROUND_IMAGE = "";
    /**
     * Applied to the background view first, so a non-empty BACKGROUND_IMAGE replaces it.
     */
    protected String BACKGROUND_COLOR = "#ffffff";

    /**
     * Empty selects the colour path in setBackground; a value not starting with # is treated as an
     * asset name and expanded into per-tour and per-point variants.
     */
    protected String LIST_BACKGROUND_CELLS_IMAGE = "";
    /**
     * Must contain a #, because setBackground takes the text after it to build the pressed colour.
     */
    protected String LIST_BACKGROUND_CELLS_COLOR = "#ffffff";
    /**
     * Parsed with Color.parseColor at bind time, so the string must be in a form that method
     * accepts.
     */
    protected String LIST_COLOR_TITLE = "#000000";
    protected String LIST_COLOR_SUBTITLE = "#555555";
    /**
     * Null leaves the typeface from the row layout in place; the same holds for the subtitle and
     * header fonts.
     */
    protected String LIST_FONT_TITLE = null;
    protected String LIST_FONT_SUBTITLE = null;
    /**
     * Passed straight to setTextSize as plain numbers; 0 means the layout's own size is kept.
     */
    protected int LIST_SIZE_TITLE = 15;
    protected int LIST_SIZE_SUBTITLE = 12;
    /**
     * Before the first dot, the name is also tried with _selected.png added; for the default,
     * icon_cellule_selected.png gives a pressed state when that asset exists.
     */
    protected String LIST_FILE_ICON = "icon_cellule.png";
    /**
     * Added in raw pixels, without dp conversion, to the bottom margin of the image card in
     * default rows.
     */
    protected int LIST_BACKGROUND_DIVIDER_HEIGHT = 0;

    /**
     * Value 3 also gives CENTER_CROP; any other value leaves the scale type set by the row layout.
     */
    protected int IMAGE_SCALE_TYPE = 1;             // CENTER_CROP = 0 / FIT_CENTER = 1 / FIT_START = 2
    /**
     * Converted from dp for list rows and cards, but passed unconverted to setRadius in grid
     * cells.
     */
    protected int IMAGE_CORNER_RADIUS = 0;
    /**
     * Converted from dp in list rows, cards and the grid side margins, but used as raw pixels for
     * grid cell padding.
     */
    protected int IMAGE_MARGIN = 0;
    /**
     * Zero means a per-layout default: bindDefault writes 96 and bindCard writes 220 into this
     * field, and that value then holds for every later bind.
     */
    protected int IMAGE_SIZE = 0;                   // SIZE DP

    /**
     * A value starting with # is drawn as a colour; anything else is loaded as an asset drawable.
     */
    protected String LIST_HEADER_BACKGROUND = "#000000";
    /**
     * Target header height in dp; bindHeader turns it into vertical padding, and 0 skips the
     * padding.
     */
    protected int LIST_HEADER_SIZE = 20;
    protected String LIST_HEADER_TEXT_COLOR = "#ffffff";
    protected String LIST_HEADER_TEXT_FONT = null;
    protected int LIST_HEADER_TEXT_SIZE = 12;

    /**
     * Plain background of glossary rows in bindLexique, with no pressed state.
     */
    protected String LIST_GLOSSARY_COLOR_CARD = "#ffffff";
    protected String LIST_GLOSSARY_COLOR_CARD_SELECTED = "#cccccc";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating must come first, because both init steps look up child views in this root.
        // initListView runs last because it needs the listView and nbColumns set by
        // initContentViews.
        view = inflater.inflate(getLayout(), container, false);
        initContentViews();
        initDesign(getClass().getName());
        initListView();
        return view;
    }

    @Override
    protected void initContentViews() {

        // getArguments can be null when the fragment was created without a Bundle, so the
        // controller is read only when one exists.
        Bundle b = getArguments();
        if (b != null)
            viewController = (ViewControllerDescription) b.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);

        if (viewController != null) {

            listView = (SMAListView) view.findViewById(R.id.list);
            emptyState = (TextView) view.findViewById(R.id.list_empty_state);
            // Casts the value to Integer, so a non-integer value under this key throws
            // ClassCastException; for example, a value of 2 gives a two-column grid.
            nbColumns = viewController.getDescription(RString(R.string.list_int_grid_column)) != null ? ((Integer) viewController.getDescription(RString(R.string.list_int_grid_column))) : 1;

            // The subclass's getDataView is called only here; later changes go through reloadData,
            // which repeats the same visibility switch.
            List<SMADataView> data = getDataView();
            if (data.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                emptyState.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                emptyState.setVisibility(View.VISIBLE);
            }

            // The listener is stored by the list view, and each time a row is bound its callback
            // styles the row and wires the click.
            listView.initData(nbColumns, data, new SMAListListener() {
                @Override
                public void onBindViewHolder(final View itemView, final SMADataView dataView) {
                    // Binding comes before the click listener is set, so the listener set here is
                    // the one left on the row.
                    ListFragment.this.onBindView(itemView, dataView);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ListFragment.this.onItemClick(dataView);
                        }
                    });
                    // The press tint is added only in grid mode, where the image fills the cell.
                    if (nbColumns > 1) {
                        itemView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // The row may have no image view, or no image yet. In that case
                                // touches are simply passed through.
                                ImageView vImage = (ImageView) view.findViewById(R.id.row_image);
                                if (vImage != null && vImage.getDrawable() != null) {
                                    // ACTION_DOWN tints the image; UP and CANCEL both clear it, so
                                    // a press that scrolls away does not leave the image dark.
                                    switch (motionEvent.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                            // 0x77000000 is black with partial alpha, drawn over
                                            // the image pixels with SRC_ATOP so transparent areas
                                            // stay transparent.
                                            vImage.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                            vImage.invalidate();
                                            break;
                                        case MotionEvent.ACTION_UP:
                                        case MotionEvent.ACTION_CANCEL:
                                            vImage.getDrawable().clearColorFilter();
                                            vImage.invalidate();
                                            break;
                                    }
                                }
                                // Returning false leaves the event unconsumed, so the view's own
                                // handling still runs and the click listener above still fires.
                                return false;
                            }
                        });
                    }
                }
            });
        } else {
            // No list is set up on this path; listView and emptyState stay null, so reloadData
            // must not be called.
            Log.e(TAG, "Error initContentViews : No view controller in structure");
        }
    }

    @Override
    protected void initDesign(String classPath) {

        // GET VIEWCONTROLLER FROM ARGUMENT
        Bundle b = getArguments();
        // When called from onCreateView the controller is already set by initContentViews; the
        // argument is read again only when initDesign runs before it.
        if (b != null && viewController == null)
            viewController = (ViewControllerDescription) b.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);

        // Each key below is looked up by a string resource and overrides its field only when
        // present. Values are cast to Integer or String, so a value of the wrong type throws
        // ClassCastException.
        if (viewController != null) {

            /*      GET VARIABLES      */
            if (viewController.getDescription(RString(R.string.list_int_image_scale_type)) != null)
                IMAGE_SCALE_TYPE = ((Integer) viewController.getDescription(RString(R.string.list_int_image_scale_type)));

            if (viewController.getDescription(RString(R.string.list_int_image_radius)) != null)
                IMAGE_CORNER_RADIUS = ((Integer) viewController.getDescription(RString(R.string.list_int_image_radius)));

            if (viewController.getDescription(RString(R.string.list_int_image_margin)) != null)
                IMAGE_MARGIN = ((Integer) viewController.getDescription(RString(R.string.list_int_image_margin)));

            if (viewController.getDescription(RString(R.string.list_int_image_size)) != null)
                IMAGE_SIZE = ((Integer) viewController.getDescription(RString(R.string.list_int_image_size)));

            if (viewController.getDescription(RString(R.string.list_bkg_cell_image)) != null)
                LIST_BACKGROUND_CELLS_IMAGE = ((String) viewController.getDescription(RString(R.string.list_bkg_cell_image)));

            if (viewController.getDescription(RString(R.string.list_bkg_cell_color)) != null)
                LIST_BACKGROUND_CELLS_COLOR = ((String) viewController.getDescription(RString(R.string.list_bkg_cell_color)));

            if (viewController.getDescription(RString(R.string.list_color_card_bkg)) != null)
                LIST_GLOSSARY_COLOR_CARD = ((String) viewController.getDescription(RString(R.string.list_color_card_bkg)));

            if (viewController.getDescription(RString(R.string.list_color_card_selected_bkg)) != null)
                LIST_GLOSSARY_COLOR_CARD_SELECTED = ((String) viewController.getDescription(RString(R.string.list_color_card_selected_bkg)));

            if (viewController.getDescription(RString(R.string.list_color_cell_title)) != null)
                LIST_COLOR_TITLE = ((String) viewController.getDescription(RString(R.string.list_color_cell_title)));

            if (viewController.getDescription(RString(R.string.list_color_cell_subtitle)) != null)
                LIST_COLOR_SUBTITLE = ((String) viewController.getDescription(RString(R.string.list_color_cell_subtitle)));

            if (viewController.getDescription(RString(R.string.list_font_cell_title)) != null)
                LIST_FONT_TITLE = ((String) viewController.getDescription(RString(R.string.list_font_cell_title)));

            if (viewController.getDescription(RString(R.string.list_font_cell_subtitle)) != null)
                LIST_FONT_SUBTITLE = ((String) viewController.getDescription(RString(R.string.list_font_cell_subtitle)));

            if (viewController.getDescription(RString(R.string.list_size_cell_title)) != null)
                LIST_SIZE_TITLE = ((Integer) viewController.getDescription(RString(R.string.list_size_cell_title)));

            if (viewController.getDescription(RString(R.string.list_size_cell_subtitle)) != null)
                LIST_SIZE_SUBTITLE = ((Integer) viewController.getDescription(RString(R.string.list_size_cell_subtitle)));

            if (viewController.getDescription(RString(R.string.list_bkg_header)) != null)
                LIST_HEADER_BACKGROUND = ((String) viewController.getDescription(RString(R.string.list_bkg_header)));

            if (viewController.getDescription(RString(R.string.list_color_header_text)) != null)
                LIST_HEADER_TEXT_COLOR = ((String) viewController.getDescription(RString(R.string.list_color_header_text)));

            if (viewController.getDescription(RString(R.string.list_font_header_text)) != null)
                LIST_HEADER_TEXT_FONT = ((String) viewController.getDescription(RString(R.string.list_font_header_text)));

            if (viewController.getDescription(RString(R.string.list_size_header_text)) != null)
                LIST_HEADER_TEXT_SIZE = ((Integer) viewController.getDescription(RString(R.string.list_size_header_text)));

            if (viewController.getDescription(RString(R.string.list_size_header)) != null)
                LIST_HEADER_SIZE = ((Integer) viewController.getDescription(RString(R.string.list_size_header)));

            if (viewController.getDescription(RString(R.string.list_file_cell_icon)) != null)
                LIST_FILE_ICON = ((String) viewController.getDescription(RString(R.string.list_file_cell_icon)));

            if (viewController.getDescription(RString(R.string.list_int_divider_height)) != null)
                LIST_BACKGROUND_DIVIDER_HEIGHT = ((Integer) viewController.getDescription(RString(R.string.list_int_divider_height)));

            // Looked up here rather than in initContentViews, so the background is painted even
            // when the list is empty.
            backgroundView = (RelativeLayout) view.findViewById(R.id.background);
            if (viewController.getDescription(RString(R.string.list_background_image)) != null)
                BACKGROUND_IMAGE = ((String) viewController.getDescription(RString(R.string.list_background_image)));

            if (viewController.getDescription(RString(R.string.list_background_color)) != null)
                BACKGROUND_COLOR = ((String) viewController.getDescription(RString(R.string.list_background_color)));


            /*      MODIFY VIEW     */
            if (BACKGROUND_COLOR != null)
                backgroundView.setBackground(assetManager.getColorDrawable(BACKGROUND_COLOR));
            // Runs after the colour, so when both are set the image replaces the colour; the
            // default empty string keeps the colour.
            if (BACKGROUND_IMAGE != null && !BACKGROUND_IMAGE.equals(""))
                backgroundView.setBackground(assetManager.getDrawable(BACKGROUND_IMAGE));

        } else {
            Log.e(TAG, "Error initDesign : No view controller in structure");
        }
    }

    /**
     * Only grid mode is touched. The list gets half the image margin on each side, so for an image
     * margin of 8 dp each side gets 4 dp worth of pixels.
     */
    private void initListView() {
        if (nbColumns > 1) {
            ViewGroup.MarginLayoutParams layoutParams =(ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            layoutParams.setMargins(Utils.dpToPx(getActivity(), IMAGE_MARGIN) / 2, 0, Utils.dpToPx(getActivity(), IMAGE_MARGIN) / 2, 0);
            listView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Called for every row the list binds. The row's resourceViewIdx selects the bind method, and
     * any unmatched layout falls back to bindDefault.
     */
    public void onBindView(final View itemView, final SMADataView dataView) {
        try {
            if (dataView.resourceViewIdx == R.layout.list_row_header) {
                bindHeader(itemView, dataView);
            } else if (dataView.resourceViewIdx == R.layout.list_row_default) {
                bindDefault(itemView, dataView);
            } else if (dataView.resourceViewIdx == R.layout.list_row_card) {
                bindCard(itemView, dataView);
            } else if (dataView.resourceViewIdx == R.layout.list_row_menu) {
                bindMenu(itemView, dataView);
            } else if (dataView.resourceViewIdx == R.layout.list_row_card_lexique) {
                bindLexique(itemView, dataView);
            } else if (dataView.resourceViewIdx == R.layout.list_grid_default) {
                bindDefaultGrid(itemView, dataView);
            } else if (dataView.resourceViewIdx == R.layout.list_row_no_image) {
                bindNoImage(itemView, dataView);
            } else {
                // This fallback also covers list_main_default_no_margin_image from getCellLayout
                // type 6, which has no branch of its own.
                bindDefault(itemView, dataView);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
    }

    /*  FRAGMENT PATTERN  */
    protected int getLayout() {
        // Overridable layout for the whole fragment; it must contain the list, list_empty_state
        // and background ids that the init steps look up.
        return R.layout.fragment_list;
    }

    /**
     * Maps a numeric cell type to a row layout: 0 header, 1 default, 2 card, 3 menu, 4 glossary
     * card, 5 no image, 6 default without image margin, 101 grid cell. Any other number gives the
     * default row.
     */
    protected int getCellLayout(final int cellType) {
        int layoutType = R.layout.list_row_default;
        switch (cellType) {
            case 0:
                layoutType = R.layout.list_row_header;
                break;
            case 1:
                layoutType = R.layout.list_row_default;
                break;
            case 2:
                layoutType = R.layout.list_row_card;
                break;
            case 3:
                layoutType = R.layout.list_row_menu;
                break;
            case 4:
                layoutType = R.layout.list_row_card_lexique;
                break;
            case 5:
                layoutType = R.layout.list_row_no_image;
                break;
            case 6:
                layoutType = R.layout.list_main_default_no_margin_image;
                break;
            case 101:
                layoutType = R.layout.list_grid_default;
                break;
        }
        return layoutType;
    }

    /**
     * Sets a row background with a pressed and a normal state, built either from image assets or
     * from LIST_BACKGROUND_CELLS_COLOR.
     */
    private void setBackground(final Object tourIdx, final Object idx, final LinearLayout vContainer) {
        if (LIST_BACKGROUND_CELLS_IMAGE != null && !LIST_BACKGROUND_CELLS_IMAGE.equals("")) {
            // A non-empty value that starts with # matches neither branch, so the row keeps its
            // layout background.
            if (!LIST_BACKGROUND_CELLS_IMAGE.startsWith("#")) { // IMG
                String background = LIST_BACKGROUND_CELLS_IMAGE;
                String background_selected = LIST_BACKGROUND_CELLS_IMAGE;
                // Only the text before the first dot is kept, so cell.png becomes the base name
                // cell; a name without .png is used as the base unchanged.
                if (background.endsWith(".png")) {
                    background = background.split("\\.")[0];
                    background_selected = background;
                }
                // With tour index 2 and point index 5, the lookup tries cell_tour2_poi5.png, then
                // cell_poi5.png, then cell_tour2.png, and finally cell.png; the pressed image uses
                // the same name with _active.png.
                if (tourIdx != null && idx != null) {
                    // Both indexes are cast to Integer, so the row data must store them as
                    // integers under tourIdx and idx.
                    int tour_idx = (Integer) tourIdx;
                    int poi_idx = (Integer) idx;
                    String tour = "_tour" + tour_idx;
                    String poi = "_poi" + poi_idx;
                    if (Utils.assetExists(background + tour + poi + ".png", assetManager)) {
                        background = background + tour + poi + ".png";
                        background_selected = background_selected + tour + poi + "_active.png";
                    } else if (Utils.assetExists(background + poi + ".png", assetManager)) {
                        background = background + poi + ".png";
                        background_selected = background_selected + poi + "_active.png";
                    } else if (Utils.assetExists(background + tour + ".png", assetManager)) {
                        background = background + tour + ".png";
                        background_selected = background_selected + tour + "_active.png";
                    } else {
                        background = background + ".png";
                        background_selected = background_selected + "_active.png";
                    }
                    // The pressed asset is not checked for existence; only the normal image
                    // decides which variant is chosen.
                    vContainer.setBackground(assetManager.getStateListDrawable().pressed(background_selected).inverse(background));
                } else {
                    // Rows without both indexes use the base name alone, for example cell.png with
                    // cell_active.png when pressed.
                    background = background + ".png";
                    background_selected = background_selected + "_active.png";
                    vContainer.setBackground(assetManager.getStateListDrawable().pressed(background_selected).inverse(background));
                }
            }
        } else {    // COLOR
            String background = LIST_BACKGROUND_CELLS_COLOR;
            // Puts cc before the hex digits, so #ffffff gives #ccffffff for the pressed state. If
            // the colour has no #, the array access throws.
            String background_selected = "#cc" + background.split("#")[1];
            vContainer.setBackground(assetManager.getStateListDrawable().pressed(background_selected).inverse(background));
        }
    }

    /**
     * Header rows draw a colour or asset background, apply header text style, and set padding from
     * the header height.
     */
    private void bindHeader(final View itemView, final SMADataView dataView) {
        LinearLayout vContainer = (LinearLayout) itemView.findViewById(R.id.row_container);
        if (LIST_HEADER_BACKGROUND != null) {
            if (LIST_HEADER_BACKGROUND.startsWith("#")) {
                vContainer.setBackground(assetManager.getColorDrawable(LIST_HEADER_BACKGROUND));
            } else {
                vContainer.setBackground(assetManager.getDrawable(LIST_HEADER_BACKGROUND));
            }
        }

        TextView vTitle = (TextView) itemView.findViewById(R.id.row_title);
        if (vTitle != null) {
            if (dataView.getTitle() != null)
                vTitle.setText(dataView.getTitle());
            if (LIST_HEADER_TEXT_FONT != null)
                vTitle.setTypeface(assetManager.getTypeFace(LIST_HEADER_TEXT_FONT));
            if (LIST_HEADER_TEXT_COLOR != null)
                vTitle.setTextColor(Color.parseColor(LIST_HEADER_TEXT_COLOR));
            if (LIST_HEADER_TEXT_SIZE != 0)
                vTitle.setTextSize(LIST_HEADER_TEXT_SIZE);
        }

        if (LIST_HEADER_SIZE != 0) {
            // Subtracts the text size number from the header height in pixels and splits the rest.
            // For example, if dpToPx gives 40 for 20 dp and the text size is 12, the padding is
            // 28, so 14 goes above and 14 below.
            int padding = (Utils.dpToPx(getActivity(), LIST_HEADER_SIZE) - LIST_HEADER_TEXT_SIZE);
            vContainer.setPadding(0, padding / 2, 0, padding / 2);
        }
        itemView.setClickable(false);
        itemView.setEnabled(false);
    }

    /**
     * Default rows: cell background, optional image with size and margins, HTML title and
     * subtitle, and the trailing icon.
     */
    private void bindDefault(final View itemView, final SMADataView dataView) {
        LinearLayout vContainer = (LinearLayout) itemView.findViewById(R.id.row_container);
        if (vContainer != null)
            setBackground(dataView.get("tourIdx"), dataView.get("idx"), vContainer);

        ImageView vImage = (ImageView) itemView.findViewById(R.id.row_image);
        // An empty or null image hides the image view with GONE, so the text takes the freed
        // space.
        if (dataView.getImage() != null && !dataView.getImage().equals("")) {
            vImage.setVisibility(View.VISIBLE);
            switch (IMAGE_SCALE_TYPE) {
                case 0:
                    vImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 1:
                    vImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case 2:
                    vImage.setScaleType(ImageView.ScaleType.FIT_START);
                    break;
                case 3:
                    vImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
            }
            // Names starting with http are loaded by Glide as URLs; any other name is resolved
            // through the asset manager and wrapped in an SMAFile.
            if (dataView.getImage().startsWith("http")) {
                Glide.with(getActivity()).load(dataView.getImage()).into(vImage);
            } else {
                // The second argument to getImageNameToLoad is 0 here and in glossary rows, and 2
                // in cards and grid cells.
                Glide.with(getActivity()).load(new SMAFile(Utils.getImageNameToLoad(dataView.getImage(), 0, assetManager), assetManager)).into(vImage);
            }

            CardView imageCard = (CardView) itemView.findViewById(R.id.image_card);
            // Set before the null check on the card, so the 96 default is stored even in rows
            // without an image card.
            if (IMAGE_SIZE == 0)
                IMAGE_SIZE = 96;
            if (imageCard != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageCard.getLayoutParams();
                ViewGroup.LayoutParams lp = vImage.getLayoutParams();
                // With an image margin of 4 dp and a size of 96 dp, and assuming dpToPx doubles,
                // the card gets 8 px margins on all sides plus the divider height at the bottom,
                // and the image is 192 − 8 = 184 px square.
                if (IMAGE_MARGIN != 0) {
                    int margin = Utils.dpToPx(getActivity(), IMAGE_MARGIN);
                    layoutParams.setMargins(margin, margin, margin, margin + LIST_BACKGROUND_DIVIDER_HEIGHT);
                    lp.height = Utils.dpToPx(getActivity(), IMAGE_SIZE) - margin;
                    lp.width = Utils.dpToPx(getActivity(), IMAGE_SIZE) - margin;
                } else {
                    // Without an image margin, only an 8 dp gap is set on the right, plus the
                    // divider height at the bottom, and the image takes the full size.
                    layoutParams.setMargins(0, 0, Utils.dpToPx(getActivity(), 8.0F), 0 + LIST_BACKGROUND_DIVIDER_HEIGHT);
                    lp.height = Utils.dpToPx(getActivity(), IMAGE_SIZE);
                    lp.width = Utils.dpToPx(getActivity(), IMAGE_SIZE);
                }
                imageCard.setLayoutParams(layoutParams);
                imageCard.setRadius(Utils.dpToPx(getActivity(), IMAGE_CORNER_RADIUS));
                vImage.setLayoutParams(lp);
            }

        } else {
            vImage.setVisibility(View.GONE);
        }

        // The title is parsed as HTML, so tags in the text are rendered and not shown as text.
        TextView vTitle = (TextView) itemView.findViewById(R.id.row_title);
        if (vTitle != null) {
            if (dataView.getTitle() != null)
                vTitle.setText(Html.fromHtml(dataView.getTitle()));
            if (LIST_FONT_TITLE != null)
                vTitle.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
            if (LIST_COLOR_TITLE != null)
                vTitle.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
            if (LIST_SIZE_TITLE != 0)
                vTitle.setTextSize(LIST_SIZE_TITLE);
        }

        TextView vSubtitle = (TextView) itemView.findViewById(R.id.row_subtitle);
        if (vTitle != null) {
            if (dataView.getSubtitle() != null) {
                String text = dataView.getSubtitle();
                // Turns the two characters backslash and n in the text into the system line
                // separator before HTML parsing.
                vSubtitle.setText(Html.fromHtml(text.replace("\\n", System.getProperty("line.separator"))));
            }
            if (LIST_FONT_SUBTITLE != null)
                vSubtitle.setTypeface(assetManager.getTypeFace(LIST_FONT_SUBTITLE));
            if (LIST_COLOR_SUBTITLE != null)
                vSubtitle.setTextColor(Color.parseColor(LIST_COLOR_SUBTITLE));
            if (LIST_SIZE_SUBTITLE != 0)
                vSubtitle.setTextSize(LIST_SIZE_SUBTITLE);
        }

        ImageView vIcon = (ImageView) itemView.findViewById(R.id.row_icon);
        if (LIST_FILE_ICON != null) {
            // The _selected.png variant is used for the pressed state only when that asset exists;
            // otherwise the plain icon is drawn.
            if (Utils.assetExists(LIST_FILE_ICON.split("\\.")[0] + "_selected.png", assetManager))
                vIcon.setImageDrawable(assetManager.getStateListDrawable().pressed(LIST_FILE_ICON.split("\\.")[0] + "_selected.png").inverse(LIST_FILE_ICON));
            else
                vIcon.setImageDrawable(assetManager.getDrawable(LIST_FILE_ICON));
        }
    }

    /**
     * Same as default rows but without an image; the text style and icon rules match bindDefault.
     */
    private void bindNoImage(final View itemView, final SMADataView dataView) {
        LinearLayout vContainer = (LinearLayout) itemView.findViewById(R.id.row_container);
        if (vContainer != null)
            setBackground(dataView.get("tourIdx"), dataView.get("idx"), vContainer);

        ImageView vImage = (ImageView) itemView.findViewById(R.id.row_image);
        // INVISIBLE keeps the image's space in the layout, so text lines up with rows that do have
        // images.
        vImage.setVisibility(View.INVISIBLE);

        TextView vTitle = (TextView) itemView.findViewById(R.id.row_title);
        if (vTitle != null) {
            if (dataView.getTitle() != null)
                vTitle.setText(Html.fromHtml(dataView.getTitle()));
            if (LIST_FONT_TITLE != null)
                vTitle.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
            if (LIST_COLOR_TITLE != null)
                vTitle.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
            if (LIST_SIZE_TITLE != 0)
                vTitle.setTextSize(LIST_SIZE_TITLE);
        }

        TextView vSubtitle = (TextView) itemView.findViewById(R.id.row_subtitle);
        if (vTitle != null) {
            if (dataView.getSubtitle() != null) {
                String text = dataView.getSubtitle();
                vSubtitle.setText(Html.fromHtml(text.replace("\\n", System.getProperty("line.separator"))));
            }
            if (LIST_FONT_SUBTITLE != null)
                vSubtitle.setTypeface(assetManager.getTypeFace(LIST_FONT_SUBTITLE));
            if (LIST_COLOR_SUBTITLE != null)
                vSubtitle.setTextColor(Color.parseColor(LIST_COLOR_SUBTITLE));
            if (LIST_SIZE_SUBTITLE != 0)
                vSubtitle.setTextSize(LIST_SIZE_SUBTITLE);
        }

        ImageView vIcon = (ImageView) itemView.findViewById(R.id.row_icon);
        if (LIST_FILE_ICON != null) {
            if (Utils.assetExists(LIST_FILE_ICON.split("\\.")[0] + "_selected.png", assetManager))
                vIcon.setImageDrawable(assetManager.getStateListDrawable().pressed(LIST_FILE_ICON.split("\\.")[0] + "_selected.png").inverse(LIST_FILE_ICON));
            else
                vIcon.setImageDrawable(assetManager.getDrawable(LIST_FILE_ICON));
        }
    }

    /**
     * Card rows differ from default rows in their 220 dp default size, the image-name argument 2,
     * and a card height set even when there is no image.
     */
    private void bindCard(final View itemView, final SMADataView dataView) {
        LinearLayout vContainer = (LinearLayout) itemView.findViewById(R.id.row_container);
        if (vContainer != null)
            setBackground(dataView.get("tourIdx"), dataView.get("idx"), vContainer);

        ImageView vImage = (ImageView) itemView.findViewById(R.id.row_image);
        if (dataView.getImage() != null && !dataView.getImage().equals("")) {
            vImage.setVisibility(View.VISIBLE);
            switch (IMAGE_SCALE_TYPE) {
                case 0:
                    vImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 1:
                    vImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case 2:
                    vImage.setScaleType(ImageView.ScaleType.FIT_START);
                    break;
                case 3:
                    vImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
            }
            if (dataView.getImage().startsWith("http")) {
                Glide.with(getActivity()).load(dataView.getImage()).into(vImage);
            } else {
                Glide.with(getActivity()).load(new SMAFile(Utils.getImageNameToLoad(dataView.getImage(), 2, assetManager), assetManager)).into(vImage);
            }
        } else {
            vImage.setVisibility(View.GONE);
        }

        // Stored in the shared field, so the 220 default applies only while no earlier bind has
        // set a size.
        if (IMAGE_SIZE == 0)
            IMAGE_SIZE = 220;
        CardView imageCard = (CardView) itemView.findViewById(R.id.image_card);
        // The card sizing below runs whether or not the row has an image, so an image-less card
        // still takes IMAGE_SIZE in height.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageCard.getLayoutParams();
        ViewGroup.LayoutParams lp = vImage.getLayoutParams();
        if (IMAGE_MARGIN != 0) {
            int margin = Utils.dpToPx(getActivity(), IMAGE_MARGIN);
            // Margins are set only when IMAGE_MARGIN is non-zero; otherwise the layout's own
            // margins stay.
            layoutParams.setMargins(margin, margin, margin, margin);
        }
        if (IMAGE_SIZE != 0)
            layoutParams.height = Utils.dpToPx(getActivity(), IMAGE_SIZE);
        imageCard.setLayoutParams(layoutParams);
        imageCard.setRadius(Utils.dpToPx(getActivity(), IMAGE_CORNER_RADIUS));

        TextView vTitle = (TextView) itemView.findViewById(R.id.row_title);
        if (vTitle != null) {
            if (dataView.getTitle() != null)
                vTitle.setText(Html.fromHtml(dataView.getTitle()));
            if (LIST_FONT_TITLE != null)
                vTitle.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
            if (LIST_COLOR_TITLE != null)
                vTitle.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
            if (LIST_SIZE_TITLE != 0)
                vTitle.setTextSize(LIST_SIZE_TITLE);
        }

        TextView vSubtitle = (TextView) itemView.findViewById(R.id.row_subtitle);
        if (vTitle != null) {
            if (dataView.getSubtitle() != null) {
                String text = dataView.getSubtitle();
                vSubtitle.setText(Html.fromHtml(text.replace("\\n", System.getProperty("line.separator"))));
            }
            if (LIST_FONT_SUBTITLE != null)
                vSubtitle.setTypeface(assetManager.getTypeFace(LIST_FONT_SUBTITLE));
            if (LIST_COLOR_SUBTITLE != null)
                vSubtitle.setTextColor(Color.parseColor(LIST_COLOR_SUBTITLE));
            if (LIST_SIZE_SUBTITLE != 0)
                vSubtitle.setTextSize(LIST_SIZE_SUBTITLE);
        }

        ImageView vIcon = (ImageView) itemView.findViewById(R.id.row_icon);
        if (LIST_FILE_ICON != null) {
            if (Utils.assetExists(LIST_FILE_ICON.split("\\.")[0] + "_selected.png", assetManager))
                vIcon.setImageDrawable(assetManager.getStateListDrawable().pressed(LIST_FILE_ICON.split("\\.")[0] + "_selected.png").inverse(LIST_FILE_ICON));
            else
                vIcon.setImageDrawable(assetManager.getDrawable(LIST_FILE_ICON));
        }
    }

    /**
     * Menu rows load their image directly from the asset manager, without Glide or URL support,
     * and set only title text, font and colour.
     */
    private void bindMenu(final View itemView, final SMADataView dataView) {
        LinearLayout vContainer = (LinearLayout) itemView.findViewById(R.id.row_container);
        if (vContainer != null)
            setBackground(dataView.get("tourIdx"), dataView.get("idx"), vContainer);

        ImageView vImage = (ImageView) itemView.findViewById(R.id.row_image);
        if (dataView.getImage() != null && !dataView.getImage().equals("")) {
            vImage.setVisibility(View.VISIBLE);
            switch (IMAGE_SCALE_TYPE) {
                case 0:
                    vImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 1:
                    vImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case 2:
                    vImage.setScaleType(ImageView.ScaleType.FIT_START);
                    break;
                case 3:
                    vImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
            }
            // The image name is passed as is to getDrawable, so an http name is not loaded here.
            vImage.setImageDrawable(assetManager.getDrawable(dataView.getImage()));
        } else {
            vImage.setVisibility(View.GONE);
        }

        TextView vTitle = (TextView) itemView.findViewById(R.id.row_title);
        if (vTitle != null) {
            if (dataView.getTitle() != null)
                vTitle.setText(Html.fromHtml(dataView.getTitle()));
            if (LIST_FONT_TITLE != null)
                vTitle.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
            if (LIST_COLOR_TITLE != null)
                vTitle.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
        }
    }

    /**
     * Glossary rows use the plain card colour as their background instead of the pressed and
     * normal states from setBackground.
     */
    private void bindLexique(final View itemView, final SMADataView dataView) {
        LinearLayout vContainer = (LinearLayout) itemView.findViewById(R.id.row_container);
        if (vContainer != null)
            vContainer.setBackground(assetManager.getColorDrawable(LIST_GLOSSARY_COLOR_CARD));

        ImageView vImage = (ImageView) itemView.findViewById(R.id.row_image);
        if (dataView.getImage() != null && !dataView.getImage().equals("")) {
            vImage.setVisibility(View.VISIBLE);
            switch (IMAGE_SCALE_TYPE) {
                case 0:
                    vImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 1:
                    vImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case 2:
                    vImage.setScaleType(ImageView.ScaleType.FIT_START);
                    break;
                case 3:
                    vImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
            }
            // URL and asset handling match bindDefault, including the argument 0 to
            // getImageNameToLoad.
            if (dataView.getImage().startsWith("http")) {
                Glide.with(getActivity()).load(dataView.getImage()).into(vImage);
            } else {
                Glide.with(getActivity()).load(new SMAFile(Utils.getImageNameToLoad(dataView.getImage(), 0, assetManager), assetManager)).into(vImage);
            }
        } else {
            vImage.setVisibility(View.GONE);
        }

        // Title and subtitle get font and colour but no size, so the layout's text sizes stay.
        TextView vTitle = (TextView) itemView.findViewById(R.id.row_title);
        if (vTitle != null) {
            if (dataView.getTitle() != null)
                vTitle.setText(Html.fromHtml(dataView.getTitle()));
            if (LIST_FONT_TITLE != null)
                vTitle.setTypeface(assetManager.getTypeFace(LIST_FONT_TITLE));
            if (LIST_COLOR_TITLE != null)
                vTitle.setTextColor(Color.parseColor(LIST_COLOR_TITLE));
        }

        TextView vSubtitle = (TextView) itemView.findViewById(R.id.row_subtitle);
        if (vTitle != null) {
            if (dataView.getSubtitle() != null) {
                String text = dataView.getSubtitle();
                vSubtitle.setText(Html.fromHtml(text.replace("\\n", System.getProperty("line.separator"))));
            }
            if (LIST_FONT_SUBTITLE != null)
                vSubtitle.setTypeface(assetManager.getTypeFace(LIST_FONT_SUBTITLE));
            if (LIST_COLOR_SUBTITLE != null)
                vSubtitle.setTextColor(Color.parseColor(LIST_COLOR_SUBTITLE));
        }
    }

    /**
     * Grid cells show only the image; radius and padding are set only when an image is present.
     */
    private void bindDefaultGrid(final View itemView, final SMADataView dataView) {
        ImageView vImage = (ImageView) itemView.findViewById(R.id.row_image);
        CardView imageCard = (CardView) itemView.findViewById(R.id.image_card);
        if (dataView.getImage() != null && !dataView.getImage().equals("")) {
            vImage.setVisibility(View.VISIBLE);
            switch (IMAGE_SCALE_TYPE) {
                case 0:
                    vImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 1:
                    vImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case 2:
                    vImage.setScaleType(ImageView.ScaleType.FIT_START);
                    break;
                case 3:
                    vImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
            }
            // IMAGE_CORNER_RADIUS and IMAGE_MARGIN are used here as raw pixels, unlike the dp
            // conversion in list rows.
            imageCard.setRadius(IMAGE_CORNER_RADIUS);
            LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.grid_layout);
            linearLayout.setPadding(IMAGE_MARGIN, IMAGE_MARGIN, IMAGE_MARGIN, IMAGE_MARGIN);

            if (dataView.getImage().startsWith("http")) {
                Glide.with(getActivity()).load(dataView.getImage()).into(vImage);
            } else {
                Glide.with(getActivity()).load(new SMAFile(Utils.getImageNameToLoad(dataView.getImage(), 2, assetManager), assetManager)).into(vImage);
            }
        } else {
            vImage.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the shown rows and repeats the empty-state switch from initContentViews; it needs
     * listView and emptyState, which exist only when a view controller was found.
     */
    protected void reloadData(List<SMADataView> data) {
        if (data.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyState.setVisibility(View.VISIBLE);
        }
        // Passes the new rows to SMAListView, which binds them through the listener set in
        // initContentViews.
        listView.reloadData(data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Turning to landscape makes the activity request portrait, so the list is kept in
        // portrait.
        if (newConfig.orientation ==  Configuration.ORIENTATION_LANDSCAPE)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Returns the rows to show, each carrying its layout resource in resourceViewIdx for
     * onBindView to dispatch on; it is called once during onCreateView.
     */
    public abstract List<SMADataView> getDataView();
    /**
     * Called with the bound row's data whenever a row view is clicked.
     */
    public abstract void onItemClick(SMADataView dataView);
}
