/*
 * Feeds a carousel with one image per file name, loading each drawable from the asset manager by
 * the name at that position. The list is kept as passed in, so its size and order give the item
 * count and positions.
 */
package fr.solrivo.smartguide.widgetcontroller.coverflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import fr.solrivo.lib.SMAAssetManager;

import java.util.List;

/**
 * Images of the carousel, one per file name of the asset manager's storage.
 */
public class CoverFlowAdapter extends BaseAdapter {
    private static final String TAG = "CoverFlowAdapter";

    private final Context context;
    private final SMAAssetManager assetManager;
    private final List<String> filenames;

    public CoverFlowAdapter(Context context, SMAAssetManager assetManager, List<String> filenames) {
        this.context = context;
        this.assetManager = assetManager;
        this.filenames = filenames;
    }

    @Override
    public int getCount() {
        return filenames.size();
    }

    @Override
    public Object getItem(int position) {
        return filenames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is an ImageView; the settings below are reapplied
        // either way.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageDrawable(assetManager.getDrawable(filenames.get(position)));
        return imageView;
    }
}
