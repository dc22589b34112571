package fr.solrivo.commonlib.list;

import android.view.View;

/**
 * {@link android.support.v7.widget.RecyclerView} listener
 */
public interface SMAListListener {

    /**
     * Method call on {@link android.support.v7.widget.RecyclerView} onBindViewHolder
     * <p>
     * Provide view from view holder and data amount from root class
     */
    void onBindViewHolder(final View view, final SMADataView data);
}
