/*
 * POI page that adds nothing to the base class: it inflates its layout, then runs the base's
 * content and style setup.
 */
package fr.solrivo.smartguide.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.fragment.base.POIBaseFragment;

/**
 * POI page of player type 0: main photo, short text and audio bar.
 */
public class POIShortTextFragment extends POIBaseFragment {
    private static final String TAG = "POIShortTextFragment";

    public POIShortTextFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The full class name is the class path whose style initDesign looks up.
        view = inflater.inflate(R.layout.fragment_poi_short_text, container, false);
        initContentViews();
        initDesign(getClass().getName());
        return view;
    }
}
