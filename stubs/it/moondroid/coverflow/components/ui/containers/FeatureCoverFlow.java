// Small replacement written for SmartGuide, not the real FeatureCoverFlow library: a horizontal
// strip of adapter views that centres one item, with only the members POICarouselFragment calls.
package it.moondroid.coverflow.components.ui.containers;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Lays the adapter's views in a row. When a scroll ends the nearest item slides to the centre and
 * the listener learns its position; items shrink as they move away from the centre. Reflections are
 * not drawn: the only opacity the app sets is 0, no reflection.
 */
public class FeatureCoverFlow extends HorizontalScrollView {

    public interface OnScrollPositionListener {
        void onScrolledToPosition(int position);

        void onScrolling();
    }

    /** Scale of an item one item-width or more away from the centre. */
    private static final float SIDE_SCALE = 0.7f;
    private static final long SETTLE_DELAY_MILLIS = 100;

    /**
     * The row stops at the first and last item, whereas the library's cover flow loops endlessly.
     */
    private final LinearLayout row;
    private Adapter adapter;
    private OnScrollPositionListener onScrollPositionListener;
    private int currentPosition = -1;
    private int pendingPosition = -1;
    private boolean touching;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }
    };

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (touching || row.getChildCount() == 0) {
                return;
            }
            int nearest = nearestPosition();
            int target = centredScrollX(nearest);
            if (getScrollX() != target) {
                smoothScrollTo(target, 0);
            } else if (nearest != currentPosition) {
                currentPosition = nearest;
                if (onScrollPositionListener != null) {
                    onScrollPositionListener.onScrolledToPosition(nearest);
                }
            }
        }
    };

    public FeatureCoverFlow(Context context) {
        this(context, null);
    }

    public FeatureCoverFlow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeatureCoverFlow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataSetObserver);
        fillRow();
    }

    /** This container draws no reflection. */
    public void setReflectionOpacity(int reflectionOpacity) {
    }

    public void setOnScrollPositionListener(OnScrollPositionListener listener) {
        onScrollPositionListener = listener;
    }

    /** Centres the item at once, without telling the listener; waits for the layout if needed. */
    public void scrollToPosition(int position) {
        currentPosition = position;
        if (getWidth() == 0 || position >= row.getChildCount() || row.getChildAt(position).getWidth() == 0) {
            pendingPosition = position;
        } else {
            scrollTo(centredScrollX(position), 0);
        }
    }

    private void fillRow() {
        row.removeAllViews();
        for (int position = 0; position < adapter.getCount(); position++) {
            // Every item view is built at once with no view to reuse; the library recycles item
            // views.
            View item = adapter.getView(position, null, row);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            row.addView(item);
        }
    }

    private int centredScrollX(int position) {
        View item = row.getChildAt(position);
        return item.getLeft() + item.getWidth() / 2 - getWidth() / 2;
    }

    private int nearestPosition() {
        int centre = getScrollX() + getWidth() / 2;
        int nearest = 0;
        for (int position = 1; position < row.getChildCount(); position++) {
            View item = row.getChildAt(position);
            View best = row.getChildAt(nearest);
            if (Math.abs(item.getLeft() + item.getWidth() / 2 - centre) < Math.abs(best.getLeft() + best.getWidth() / 2 - centre)) {
                nearest = position;
            }
        }
        return nearest;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Half a view of padding on each side lets the first and last items reach the centre.
        int half = MeasureSpec.getSize(widthMeasureSpec) / 2;
        if (row.getPaddingLeft() != half) {
            row.setPadding(half, 0, half, 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingPosition >= 0 && pendingPosition < row.getChildCount() && row.getChildAt(pendingPosition).getWidth() > 0) {
            scrollTo(centredScrollX(pendingPosition), 0);
            pendingPosition = -1;
        }
        updateScales();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateScales();
        if (onScrollPositionListener != null) {
            onScrollPositionListener.onScrolling();
        }
        removeCallbacks(settle);
        postDelayed(settle, SETTLE_DELAY_MILLIS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        if (!touching) {
            removeCallbacks(settle);
            postDelayed(settle, SETTLE_DELAY_MILLIS);
        }
        return super.onTouchEvent(event);
    }

    private void updateScales() {
        int centre = getScrollX() + getWidth() / 2;
        for (int position = 0; position < row.getChildCount(); position++) {
            View item = row.getChildAt(position);
            if (item.getWidth() == 0) {
                continue;
            }
            float distance = Math.abs(item.getLeft() + item.getWidth() / 2 - centre) / (float) item.getWidth();
            float scale = 1 - (1 - SIDE_SCALE) * Math.min(1f, distance);
            item.setScaleX(scale);
            item.setScaleY(scale);
        }
    }
}
