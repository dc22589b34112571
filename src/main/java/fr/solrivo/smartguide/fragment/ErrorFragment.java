package fr.solrivo.smartguide.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.fragment.base.BaseFragment;

/**
 * Page shown for a POI whose player type has no screen: a message saying it cannot be shown.
 */
public class ErrorFragment extends BaseFragment {
    private static final String TAG = "ErrorFragment";

    /**
     * The platform needs a public no-argument constructor to recreate the fragment.
     */
    public ErrorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_error, container, false);
    }

    /**
     * Nothing to fill: the layout is static and no POI is read.
     */
    @Override
    protected void initContentViews() {
    }

    /**
     * The error page takes no class style.
     */
    @Override
    protected void initDesign(String classPath) {
    }
}
