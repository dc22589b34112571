package fr.solrivo.commonlib.list;

import java.util.HashMap;
import java.util.Map;

/**
 * Data of one {@link SMAListView} row
 * <p>
 * The row is inflated from {@link #resourceViewIdx}; title, subtitle and image are the common
 * contents, any other value is kept by key.
 */
public class SMADataView {

    private static final String TAG = "SMADataView";

    /**
     * Key under which the row id is kept with the other values
     */
    private static final String KEY_IDX = "idx";

    /**
     * Layout resource of the row
     */
    public int resourceViewIdx;

    private String title;
    private String subtitle;
    private String image;
    /**
     * Ids and any other row values share this map, so set("idx", ...) also changes the row id.
     */
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Data view constructor
     */
    public SMADataView(final int resourceViewIdx) {
        this.resourceViewIdx = resourceViewIdx;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(final String image) {
        this.image = image;
    }

    /**
     * Row id, also readable as the value "idx"
     */
    public int getId() {
        // Throws NullPointerException before setId has been called, since "idx" then holds
        // nothing.
        return getInt(KEY_IDX);
    }

    public void setId(final int id) {
        setInt(KEY_IDX, id);
    }

    /**
     * Value kept under key, null when none
     */
    public Object get(final String key) {
        return values.get(key);
    }

    public void set(final String key, final Object value) {
        values.put(key, value);
    }

    /**
     * Integer value kept under key; the key must hold one
     */
    public int getInt(final String key) {
        // Unboxing throws NullPointerException for an absent key and ClassCastException for a
        // value that is not an Integer.
        return (Integer) values.get(key);
    }

    public void setInt(final String key, final int value) {
        values.put(key, value);
    }
}
