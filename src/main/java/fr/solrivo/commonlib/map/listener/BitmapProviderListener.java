package fr.solrivo.commonlib.map.listener;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Bitmap provider listener
 */
public interface BitmapProviderListener {

    /**
     * Get drawable for callout
     * <p>
     * @return Drawable resources
     */
    Drawable getDrawable(final String title, final Context context);
}
