package fr.solrivo.smartguide.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.fragment.base.POIBaseFragment;

/**
 * POI page of player type 1: the main photo over the whole page, with the audio bar.
 */
public class POIFullScreenFragment extends POIBaseFragment {
    private static final String TAG = "POIFullScreenFragment";

    /**
     * The platform needs a public no-argument constructor to recreate the fragment.
     */
    public POIFullScreenFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view must be set before initContentViews, which finds its child views in it. Content
        // comes before design so design styles the views found.
        view = inflater.inflate(R.layout.fragment_poi_full_screen, container, false);
        initContentViews();
        initDesign(getClass().getName());
        return view;
    }
}
