package fr.solrivo.commonlib.list;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView} showing {@link SMADataView} rows
 * <p>
 * Each row is inflated from its data view layout and handed to the {@link SMAListListener} to be
 * filled. One column gives a vertical list, more columns a grid.
 */
public class SMAListView extends RecyclerView {

    private static final String TAG = "SMAListView";

    private List<SMADataView> data = new ArrayList<>();
    private SMAListListener listener;

    public SMAListView(Context context) {
        super(context);
    }

    public SMAListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMAListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set the rows, the number of columns and the listener that binds each row
     */
    public void initData(final int columns, final List<SMADataView> data, final SMAListListener listener) {
        // The list is kept by reference. Later changes to it are drawn only after reloadData or an
        // adapter notification.
        this.data = data;
        this.listener = listener;

        // Zero or a negative count gives the vertical list, the same as one column.
        if (columns > 1) {
            setLayoutManager(new GridLayoutManager(getContext(), columns));
        } else {
            setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }
        setAdapter(new SMAListAdapter());
    }

    /**
     * Replace the rows and redraw the list
     */
    public void reloadData(final List<SMADataView> data) {
        this.data = data;
        // Before initData there is no adapter, so the list is only stored and is shown once
        // initData sets one.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    private class SMAListAdapter extends RecyclerView.Adapter<SMAViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // The row layout is the view type, so rows of one layout share their views.
            return data.get(position).resourceViewIdx;
        }

        @Override
        public SMAViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the row layout resource from getItemViewType. Inflating with the parent
            // but without attaching gives the RecyclerView layout params, and the RecyclerView
            // adds the view itself.
            return new SMAViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        }

        @Override
        public void onBindViewHolder(SMAViewHolder holder, int position) {
            // Without a listener a row keeps the layout's own content.
            if (listener != null) {
                listener.onBindViewHolder(holder.itemView, data.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
