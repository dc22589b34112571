package fr.solrivo.commonlib.map.listener;

import android.graphics.drawable.Drawable;

/**
 * Provide listener for map callouts
 */
public interface MapCalloutClickListener {

    /**
     * When click on callout return marker index
     */
    void onCalloutClick(final int index);

    /**
     * Get drawable for callout click
     * <p>
     * @return Drawable
     */
    Drawable getCalloutDisclosureDrawable();
}
