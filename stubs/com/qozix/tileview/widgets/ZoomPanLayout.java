// Small replacement written for SmartGuide, not the real TileView library: a pan and pinch-zoom
// container for SMAMapView, with the members the map fragments call and SMAMapView needs.
package com.qozix.tileview.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Shows content of a base size (setSize) at a scale: every child is laid out at the scaled size
 * from the top-left corner, and the view scrolls over it. Drag pans, fling glides, pinch zooms
 * around the fingers. The smallest scale is the larger of the minimum limit and, in FILL or FIT
 * mode, the scale at which the content fills or fits the view.
 */
public class ZoomPanLayout extends ViewGroup {

    public enum MinimumScaleMode {
        /** The content always covers the whole view. */
        FILL,
        /** The content can shrink until all of it shows. */
        FIT,
        /** Only the minimum limit applies. */
        NONE
    }

    private int baseWidth;
    private int baseHeight;
    private int scaledWidth;
    private int scaledHeight;
    private float scale = 1;
    private float minScale = 0;
    private float maxScale = 1;
    private MinimumScaleMode minimumScaleMode = MinimumScaleMode.FILL;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    public ZoomPanLayout(Context context) {
        this(context, null);
    }

    public ZoomPanLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomPanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        scroller = new Scroller(context);
        // The real ZoomPanLayout also zooms on a double tap; this listener has no double-tap
        // handling, so a double tap only pans.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollBy((int) distanceX, (int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY,
                        0, getScrollLimitX(), 0, getScrollLimitY());
                postInvalidateOnAnimation();
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScaleFromPosition(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** The size of the content at scale 1. */
    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        setScale(scale);
        updateScaledSize();
    }

    public void setScaleLimits(float min, float max) {
        minScale = min;
        maxScale = max;
        setScale(scale);
    }

    public void setMinimumScaleMode(MinimumScaleMode mode) {
        minimumScaleMode = mode;
        setScale(scale);
    }

    public float getScale() {
        return scale;
    }

    /** Sets the scale within the limits, keeping the top-left corner in place. */
    public void setScale(float scale) {
        float clamped = Math.max(getEffectiveMinScale(), Math.min(maxScale, scale));
        if (clamped != this.scale) {
            this.scale = clamped;
            updateScaledSize();
        }
    }

    /** Scrolls at once so that the scaled content point (x, y) is in the middle of the view. */
    public void scrollToAndCenter(int x, int y) {
        scrollTo(x - getWidth() / 2, y - getHeight() / 2);
    }

    /** Glides so that the scaled content point (x, y) comes to the middle of the view. */
    public void slideToAndCenter(int x, int y) {
        int targetX = clampX(x - getWidth() / 2);
        int targetY = clampY(y - getHeight() / 2);
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), getScrollY(), targetX - getScrollX(), targetY - getScrollY());
        postInvalidateOnAnimation();
    }

    private float getEffectiveMinScale() {
        if (getWidth() == 0 || getHeight() == 0 || baseWidth == 0 || baseHeight == 0) {
            return minScale;
        }
        float widthRatio = (float) getWidth() / baseWidth;
        float heightRatio = (float) getHeight() / baseHeight;
        switch (minimumScaleMode) {
            case FILL:
                return Math.max(minScale, Math.max(widthRatio, heightRatio));
            case FIT:
                return Math.max(minScale, Math.min(widthRatio, heightRatio));
            default:
                return minScale;
        }
    }

    /** Zooms while the content point under (focusX, focusY) on the view stays there. */
    private void setScaleFromPosition(float newScale, float focusX, float focusY) {
        float contentX = (getScrollX() + focusX) / scale;
        float contentY = (getScrollY() + focusY) / scale;
        setScale(newScale);
        scrollTo((int) (contentX * scale - focusX), (int) (contentY * scale - focusY));
    }

    private void updateScaledSize() {
        scaledWidth = (int) (baseWidth * scale);
        scaledHeight = (int) (baseHeight * scale);
        requestLayout();
        scrollTo(getScrollX(), getScrollY());
    }

    private int getScrollLimitX() {
        return Math.max(0, scaledWidth - getWidth());
    }

    private int getScrollLimitY() {
        return Math.max(0, scaledHeight - getHeight());
    }

    private int clampX(int x) {
        return Math.max(0, Math.min(getScrollLimitX(), x));
    }

    private int clampY(int y) {
        return Math.max(0, Math.min(getScrollLimitY(), y));
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(clampX(x), clampY(y));
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The FILL or FIT minimum depends on the view size, so the scale is checked again.
        setScale(scale);
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childWidthSpec = MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(resolveSize(scaledWidth, widthMeasureSpec), resolveSize(scaledHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(0, 0, scaledWidth, scaledHeight);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        if (!scaleGestureDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
