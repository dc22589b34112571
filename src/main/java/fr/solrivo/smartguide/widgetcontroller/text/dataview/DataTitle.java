package fr.solrivo.smartguide.widgetcontroller.text.dataview;

import java.util.List;

/**
 * Title shown by a {@link fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView}
 * <p>
 * Either one title (a String), or the titles of a dropdown (a List of String) of which the one
 * at {@link #position} is selected.
 */
public class DataTitle {

    /**
     * Either a String or a List of String; code reading it has to check which one it holds.
     */
    private static final String TAG = "DataTitle";

    /**
     * String, or List of String for a dropdown
     */
    public Object title;

    /**
     * Index of the view controller the title belongs to; a dropdown's picks are posted with it
     */
    public int idx;

    /**
     * Selected title of a dropdown
     */
    public int position;

    public DataTitle(final String title, final int idx, final int position) {
        this.title = title;
        this.idx = idx;
        this.position = position;
    }

    /**
     * position indexes titles. Neither it nor the list's size is checked here, and the list is
     * stored as passed, not copied.
     */
    public DataTitle(final List<String> titles, final int idx, final int position) {
        this.title = titles;
        this.idx = idx;
        this.position = position;
    }
}
