/*
 * Holder for one RecyclerView row that also stores the row view in a public field of its own.
 */
package fr.solrivo.commonlib.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * {@link android.support.v7.widget.RecyclerView} View holder
 */
public class SMAViewHolder extends RecyclerView.ViewHolder {

    /**
     * Shadows the superclass field of the same name; the constructor sets both to the same view.
     */
    public View itemView;

    /**
     * ViewHolder constructor
     */
    public SMAViewHolder(final View itemView) {
        super(itemView);

        this.itemView = itemView;
    }
}
