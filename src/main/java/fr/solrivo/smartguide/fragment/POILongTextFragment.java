/*
 * Adds a long text to the base POI page, filled from the POI and coloured like the short text.
 */
package fr.solrivo.smartguide.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.fragment.base.POIBaseFragment;

/**
 * POI page of player type 2: main photo, short text, then the long text, with the audio bar.
 */
public class POILongTextFragment extends POIBaseFragment {
    private static final String TAG = "POILongTextFragment";

    protected TextView longTextPOI;

    public POILongTextFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout goes into view first because both setup calls look their views up in it.
        view = inflater.inflate(R.layout.fragment_poi_long_text, container, false);
        initContentViews();
        initDesign(getClass().getName());
        return view;
    }

    @Override
    protected void initContentViews() {
        // The base reads restrictedTourPOI, so it must run before the long text is filled.
        super.initContentViews();
        longTextPOI = (TextView) view.findViewById(R.id.poi_long_text);
        if (restrictedTourPOI != null && restrictedTourPOI.long_text != null)
            longTextPOI.setText(Html.fromHtml(restrictedTourPOI.long_text));
    }

    @Override
    protected void initDesign(String classPath) {
        // The base first sets COLOR_SHORT_TEXT from the class style, so the long text gets the
        // styled colour.
        super.initDesign(classPath);
        longTextPOI.setTextColor(Color.parseColor(COLOR_SHORT_TEXT));
    }
}
