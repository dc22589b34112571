package fr.solrivo.smartguide.widgetcontroller.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import fr.solrivo.lib.SMAAssetManager;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;
import fr.solrivo.smartguide.widgetcontroller.text.eventbus.SpinnerItemSelectedEvent;

/**
 * Title of a screen, switched to the title of the page shown
 * <p>
 * A {@link DataTitle} holding one String is shown as is. One holding a List of String is a
 * dropdown: its selected title is shown with an arrow, a tap lists all the titles, and picking
 * one posts a {@link SpinnerItemSelectedEvent} (the DataTitle idx and the picked position) on the
 * default EventBus. The style fields are read each time a title is shown.
 */
public class SwitchTitleView extends LinearLayout {

    private static final String TAG = "SwitchTitleView";

    private static final String ARROW_CLOSED = "\u25BC";
    private static final String ARROW_OPEN = "\u25B2";
    private static final String CHECK_MARK = "\u2713";

    // Style
    public String TITLE_SWITCH_TEXT_COLOR = "#000000";
    /**
     * Each colour field must be something Color.parseColor accepts ("#RRGGBB", "#AARRGGBB" or a
     * colour name). Any other value throws when a title or the dropdown is drawn.
     */
    public String TITLE_SWITCH_TEXT_FONT = "";
    public String DROP_DOWN_TITLE_COLOR = "#000000";
    public String BACKGROUND_DROPDOWN_COLOR = "#FFFFFF";
    public String DROP_DOWN_COLOR_DIVIDER = "#555555";
    public String DROP_DOWN_COLOR_VALIDATE = "#555555";
    public String COLOR_SPINNER_ON_OFF = "#555555";

    /**
     * Position in the list given to initData of the title shown first
     */
    public int TITLE_SWITCH_FIRST_TITLE_SELECTED = 0;

    /**
     * Index of the view controller this view belongs to, given to the titles it builds from a
     * String
     */
    public int eventIdx = 0;

    private TextView titleView;
    private TextView arrowView;

    private SMAAssetManager assetManager;
    private List<DataTitle> dataTitles = new ArrayList<>();
    private DataTitle currentDataTitle;

    public SwitchTitleView(Context context) {
        super(context);
        init(context);
    }

    public SwitchTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        titleView = new TextView(context);
        // Sizes in sp follow the user's font scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        arrowView = new TextView(context);
        arrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        arrowView.setText(ARROW_CLOSED);
        arrowView.setPadding(dp(6), 0, 0, 0);
        // Hidden until a list title is shown, so a single title takes no room for it.
        arrowView.setVisibility(GONE);
        addView(arrowView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Show a single title
     */
    public void initData(final String title, final SMAAssetManager assetManager) {
        this.assetManager = assetManager;
        dataTitles = new ArrayList<>();
        dataTitles.add(new DataTitle(title, eventIdx, 0));
        setTitle(dataTitles.get(0));
    }

    /**
     * Titles of the pages; the one at TITLE_SWITCH_FIRST_TITLE_SELECTED is shown, an empty list
     * shows nothing
     */
    public void initData(final List<DataTitle> dataTitles, final SMAAssetManager assetManager) {
        this.assetManager = assetManager;
        // Kept by reference, so replaceDataTitleAtPosition and a dropdown pick write into the
        // caller's list.
        this.dataTitles = dataTitles;
        if (dataTitles.isEmpty()) {
            setText("");
        } else {
            // TITLE_SWITCH_FIRST_TITLE_SELECTED must be within the list.
            setTitle(dataTitles.get(TITLE_SWITCH_FIRST_TITLE_SELECTED));
        }
    }

    /**
     * Show a title, or a dropdown when it holds several
     */
    public void setTitle(final DataTitle dataTitle) {
        currentDataTitle = dataTitle;
        // Styles are read at each call, so values set since the last title take effect now.
        applyStyle();

        if (dataTitle.title instanceof List) {
            final List<String> titles = (List<String>) dataTitle.title;
            // position indexes the titles list and must be in range.
            titleView.setText(titles.get(dataTitle.position));
            arrowView.setText(ARROW_CLOSED);
            arrowView.setVisibility(VISIBLE);
            // Each call replaces the previous listener, which held the former DataTitle.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDropDown(dataTitle);
                }
            });
        } else {
            titleView.setText((String) dataTitle.title);
            arrowView.setVisibility(GONE);
            setOnClickListener(null);
            // setOnClickListener makes the view clickable even when passed null, so this must come
            // after it or the view would still take taps.
            setClickable(false);
        }
    }

    /**
     * Show a single title in place of the current one
     */
    public void setText(final String text) {
        setTitle(new DataTitle(text, eventIdx, 0));
    }

    /**
     * Put dataTitle in place of the title of the same idx (e.g. a dropdown with another selected
     * position), and show it if that title is the one shown
     */
    public void replaceDataTitleAtPosition(final DataTitle dataTitle) {
        for (int i = 0; i < dataTitles.size(); i++) {
            DataTitle old = dataTitles.get(i);
            // Every entry with that idx is replaced. The shown title is compared by reference, so
            // only the object on screen triggers a redraw.
            if (old.idx == dataTitle.idx) {
                dataTitles.set(i, dataTitle);
                if (old == currentDataTitle) {
                    setTitle(dataTitle);
                }
            }
        }
    }

    /**
     * The screens set the style fields after initData, so the style is applied again once the view is shown
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyStyle();
    }

    private void applyStyle() {
        titleView.setTextColor(Color.parseColor(TITLE_SWITCH_TEXT_COLOR));
        arrowView.setTextColor(Color.parseColor(COLOR_SPINNER_ON_OFF));
        // Before initData sets the asset manager, the default typeface stays.
        if (assetManager != null) {
            titleView.setTypeface(assetManager.getTypeFace(TITLE_SWITCH_TEXT_FONT));
        }
    }

    /**
     * List the titles of a dropdown under this view; the selected one is checked
     */
    private void showDropDown(final DataTitle dataTitle) {
        final Context context = getContext();
        final List<String> titles = (List<String>) dataTitle.title;
        // Looked up once for all rows.
        final Typeface typeface = assetManager != null ? assetManager.getTypeFace(TITLE_SWITCH_TEXT_FONT) : null;

        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);

        ScrollView content = new ScrollView(context);
        content.addView(rows);

        // Same width as the title bar. Focusable, so outside taps and back dismiss it.
        final PopupWindow popup = new PopupWindow(content, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        for (int i = 0; i < titles.size(); i++) {
            // Dividers go between rows only, none above the first.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.parseColor(DROP_DOWN_COLOR_DIVIDER));
                rows.addView(divider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), dp(12), dp(16), dp(12));

            TextView rowTitle = new TextView(context);
            rowTitle.setText(titles.get(i));
            rowTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            rowTitle.setTextColor(Color.parseColor(DROP_DOWN_TITLE_COLOR));
            if (typeface != null) {
                rowTitle.setTypeface(typeface);
            }
            // Zero width with weight 1 lets the title take the remaining width and keeps the check
            // mark at the right end.
            row.addView(rowTitle, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            TextView check = new TextView(context);
            check.setText(CHECK_MARK);
            check.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            check.setTextColor(Color.parseColor(DROP_DOWN_COLOR_VALIDATE));
            // INVISIBLE rather than GONE keeps the check's space, so all titles line up.
            check.setVisibility(i == dataTitle.position ? VISIBLE : INVISIBLE);
            row.addView(check, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            final int position = i;
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first resets the arrow via onDismiss. The shared DataTitle is
                    // then updated and redrawn before the event is posted, so subscribers find the
                    // new title already shown.
                    popup.dismiss();
                    dataTitle.position = position;
                    setTitle(dataTitle);
                    EventBus.getDefault().post(new SpinnerItemSelectedEvent(dataTitle.idx, position));
                }
            });
            rows.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Older Android versions need a background drawable before outside taps dismiss a
        // PopupWindow.
        popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor(BACKGROUND_DROPDOWN_COLOR)));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowView.setText(ARROW_CLOSED);
            }
        });
        // Points up while open; onDismiss turns it back.
        arrowView.setText(ARROW_OPEN);
        popup.showAsDropDown(this);
    }

    private int dp(final int value) {
        // The cast truncates: dp(6) is 9 px at density 1.5, but 4 px at 0.75, not 4.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
