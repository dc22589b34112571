package fr.solrivo.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

/**
 * Image read by SMAAssetManager, with fluent settings. A missing file gives an empty drawable
 * (no bitmap) that draws nothing; density() then returns null.
 */
public class SMADrawable extends BitmapDrawable {

    private static final String TAG = "SMADrawable";

    // Density buckets by index: 0 ldpi, 1 mdpi, 2 hdpi, 3 xhdpi, 4 xxhdpi, 5 xxxhdpi.
    private static final int[] DENSITIES = {
            DisplayMetrics.DENSITY_LOW,
            DisplayMetrics.DENSITY_MEDIUM,
            DisplayMetrics.DENSITY_HIGH,
            DisplayMetrics.DENSITY_XHIGH,
            DisplayMetrics.DENSITY_XXHIGH,
            DisplayMetrics.DENSITY_XXXHIGH
    };

    private final Resources resources;

    public SMADrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
        this.resources = resources;
    }

    /**
     * The image taken as drawn for the density bucket of that index (1 mdpi, 3 xhdpi,
     * 5 xxxhdpi) and scaled to the screen; null when there is no image.
     */
    public SMADrawable density(int densityIndex) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return null;
        }
        // densityIndex must be 0 to 5, or the array access throws. The density is set on the
        // bitmap itself, which this drawable shares, so its own bitmap changes too.
        bitmap.setDensity(DENSITIES[densityIndex]);
        // A new drawable sizes itself from the bitmap's density and the screen density. For
        // example, a 96 px image at xhdpi (320) on a 480 dpi screen becomes 96 × 480 / 320 = 144
        // px.
        SMADrawable drawable = new SMADrawable(resources, bitmap);
        // Tint and opacity set before density() carry over to the new drawable.
        drawable.setColorFilter(getColorFilter());
        drawable.setAlpha(getAlpha());
        return drawable;
    }

    /** Tints the image with the colour ("#rrggbb" or "#aarrggbb"). */
    public SMADrawable filter(String color) {
        // SRC_IN keeps the image's alpha shape and paints it all in the colour. parseColor throws
        // on a string it cannot read.
        setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        return this;
    }

    /** Opacity from 0 to 255. */
    public SMADrawable alpha(int alpha) {
        setAlpha(alpha);
        return this;
    }
}
