package fr.solrivo.commonlib.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import fr.solrivo.commonlib.pager.SMAViewPager;

/**
 * {@link TabLayout} set up by chained calls ending with {@link #create(SMATabMode)}
 * <p>
 * E.g. tab.titles(titles).icons(icons).viewPager(pager).textSize(15).create(SMATabMode.VERTICAL);
 * Each tab shows its icon (when there is one) and its title; both follow the tab's selected
 * state.
 */
public class SMATabLayout extends TabLayout {

    private static final String TAG = "SMATabLayout";

    private static final int ICON_SIZE_DP = 24;

    private List<String> titles;
    private List<Drawable> icons;
    private ColorStateList stateListColorTitle;
    private SMAViewPager viewPager;
    private int textSize = 0;
    private Typeface typeFace;

    public SMATabLayout(Context context) {
        super(context);
    }

    public SMATabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMATabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Tab titles, one tab each
     */
    public SMATabLayout titles(final List<String> titles) {
        this.titles = titles;
        return this;
    }

    /**
     * Tab icons, by tab position; a null entry shows no icon
     */
    public SMATabLayout icons(final List<Drawable> icons) {
        this.icons = icons;
        return this;
    }

    /**
     * Title colours by state (e.g. selected / other)
     */
    public SMATabLayout stateListColorTitle(final ColorStateList stateListColorTitle) {
        this.stateListColorTitle = stateListColorTitle;
        return this;
    }

    /**
     * Pager that follows the selected tab and selects the tab of its page
     */
    public SMATabLayout viewPager(final SMAViewPager viewPager) {
        this.viewPager = viewPager;
        return this;
    }

    /**
     * Title size, in sp
     */
    public SMATabLayout textSize(final int textSize) {
        this.textSize = textSize;
        return this;
    }

    /**
     * Title font; applies to tabs already created too
     */
    public SMATabLayout typeFace(final Typeface typeFace) {
        this.typeFace = typeFace;
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab != null && tab.getCustomView() != null) {
                TextView title = tab.getCustomView().findViewWithTag(TAG);
                title.setTypeface(typeFace);
            }
        }
        return this;
    }

    /**
     * Build the tabs: VERTICAL puts each icon above its title, HORIZONTAL beside it
     */
    public void create(final SMATabMode mode) {
        if (viewPager != null) {
            // One tab per page, kept in step with the pager; the tabs are then given their views.
            setupWithViewPager(viewPager);
        } else {
            removeAllTabs();
            for (int i = 0; i < titles.size(); i++) {
                addTab(newTab());
            }
        }

        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i, mode));
                tab.getCustomView().setSelected(tab.isSelected());
            }
        }
    }

    private LinearLayout createTabView(final int position, final SMATabMode mode) {
        final Context context = getContext();

        LinearLayout tabView = new LinearLayout(context);
        tabView.setOrientation(mode == SMATabMode.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        tabView.setGravity(Gravity.CENTER);
        tabView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Drawable icon = icons != null ? icons.get(position) : null;
        if (icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE_DP,
                    getResources().getDisplayMetrics());
            tabView.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        }

        TextView titleView = new TextView(context);
        titleView.setTag(TAG);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxLines(2);
        if (titles != null) {
            titleView.setText(titles.get(position));
        }
        if (stateListColorTitle != null) {
            titleView.setTextColor(stateListColorTitle);
        }
        if (textSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        if (typeFace != null) {
            titleView.setTypeface(typeFace);
        }
        tabView.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return tabView;
    }
}
