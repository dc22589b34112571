/*
 * Keeps two colour strings from its fluent setters and turns them in getLayer into a two-layer
 * drawable, the background colour under the progress colour.
 */
package fr.solrivo.lib;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

/**
 * Builds the progress drawable of a progress bar or seek bar: a background colour and a
 * progress colour clipped to the progress level.
 */
public class SMALayerDrawableBuilder {

    private static final String TAG = "SMALayerDrawableBuilder";

    private String backgroundProgressColor;
    private String progressColor;

    public SMALayerDrawableBuilder backgroundProgressColor(String color) {
        backgroundProgressColor = color;
        return this;
    }

    public SMALayerDrawableBuilder progressColor(String color) {
        progressColor = color;
        return this;
    }

    /**
     * Call only after both colours are set, since Color.parseColor throws on a null or malformed
     * string.
     */
    public Drawable getLayer() {
        Drawable background = new ColorDrawable(Color.parseColor(backgroundProgressColor));
        Drawable progress = new ClipDrawable(new ColorDrawable(Color.parseColor(progressColor)), Gravity.START, ClipDrawable.HORIZONTAL);

        LayerDrawable layer = new LayerDrawable(new Drawable[]{background, progress});
        // The progress bar finds its layers by these ids and sets the progress layer's level from
        // its value: progress 30 of max 120 gives level 2500, so the clip shows the first quarter
        // of the width from the start side.
        layer.setId(0, android.R.id.background);
        layer.setId(1, android.R.id.progress);
        return layer;
    }
}
