/*
 * Each fluent call appends one state entry to the StateListDrawable, with either a drawable given
 * directly or one the asset manager builds from a colour or image name, and returns this so calls
 * chain until inverse adds the catch-all entry.
 */
package fr.solrivo.lib;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * StateListDrawable built fluently from colours ("#...") or image names read by the asset
 * manager, or from drawables. States match in the order they are added, so inverse (the
 * default, any state) is given last.
 */
public class SMAStateListDrawable extends StateListDrawable {

    private static final String TAG = "SMAStateListDrawable";

    private final SMAAssetManager assetManager;

    /**
     * Package-private, so only classes of fr.solrivo.lib create it, handing over the asset manager
     * that resolves the names.
     */
    SMAStateListDrawable(SMAAssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public SMAStateListDrawable pressed(String colorOrName) {
        return pressed(assetManager.getColorOrDrawable(colorOrName));
    }

    /**
     * Entries are tried in the order they were added, so with pressed(...).inverse(...) a pressed
     * view gets the first drawable; added after inverse, pressed would never be reached.
     */
    public SMAStateListDrawable pressed(Drawable drawable) {
        addState(new int[]{android.R.attr.state_pressed}, drawable);
        return this;
    }

    public SMAStateListDrawable focused(String colorOrName) {
        return focused(assetManager.getColorOrDrawable(colorOrName));
    }

    public SMAStateListDrawable focused(Drawable drawable) {
        addState(new int[]{android.R.attr.state_focused}, drawable);
        return this;
    }

    public SMAStateListDrawable selected(String colorOrName) {
        addState(new int[]{android.R.attr.state_selected}, assetManager.getColorOrDrawable(colorOrName));
        return this;
    }

    public SMAStateListDrawable checked(String colorOrName) {
        addState(new int[]{android.R.attr.state_checked}, assetManager.getColorOrDrawable(colorOrName));
        return this;
    }

    public SMAStateListDrawable inverse(String colorOrName) {
        return inverse(assetManager.getColorOrDrawable(colorOrName));
    }

    public SMAStateListDrawable inverse(Drawable drawable) {
        addState(new int[]{}, drawable);
        return this;
    }
}
