package fr.solrivo.commonlib.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * {@link ImageView} fitted to its bounds that zooms with a pinch and pans with a drag
 * <p>
 * The zoom goes from 1 (image fitted) to {@link #setMaxZoom(int)}. A single tap is reported to
 * the click listener.
 */
public class SMAZoomableImageView extends ImageView {

    private static final String TAG = "SMAZoomableImageView";

    /**
     * One matrix holds the fit, zoom and pan together; fitImage resets it.
     */
    private final Matrix matrix = new Matrix();
    private final RectF imageRect = new RectF();

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    /**
     * Both values are relative to the fitted image, so zoom 1 is the fit, not the drawable's own
     * size.
     */
    private float maxZoom = 3f;
    private float zoom = 1f;

    public SMAZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public SMAZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SMAZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        setScaleType(ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to the range 1 to maxZoom; factor is the step actually applied. For
                // example, zoom 2.5 with maxZoom 3 and a scale factor of 1.5 gives newZoom 3 and
                // factor 1.2.
                float newZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                // Scaling around the pinch focus keeps the point under the fingers still.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Without true on down, the detector reports no later scroll or tap.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At zoom 1 the image fits the view, so there is nothing to pan.
                if (zoom > 1f) {
                    // The distances are the old position minus the new one, so they are negated to
                    // follow the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed taps wait out the double-tap delay, so the first tap of a double tap
                // is not a click.
                return performClick();
            }
        });
    }

    /**
     * Highest zoom, 1 meaning no zoom; a zoom already past it is brought back to the fitted image
     */
    public void setMaxZoom(final int maxZoom) {
        this.maxZoom = maxZoom;
        if (zoom > maxZoom) {
            fitImage();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image drops any zoom and pan.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size drops any zoom and pan.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the drags pan the image instead of scrolling a parent such as a pager.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        }
        // Always consumed, so both detectors see the whole gesture.
        return true;
    }

    /**
     * Whole image centred in the view, zoom 1
     */
    private void fitImage() {
        // The matrix is kept for the gestures only; the constructor of ImageView sets a drawable
        // before this class's fields exist.
        if (matrix == null) {
            return;
        }
        zoom = 1f;
        matrix.reset();

        Drawable drawable = getDrawable();
        // This is the content area inside the padding, which the image matrix is relative to.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Without a sized drawable or a laid-out view, the matrix stays the identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            // min keeps the whole image visible: a 2000x1000 image in a 1000x1000 view gets scale
            // 0.5 and is shifted 250 down to centre it.
            float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
                    (float) viewHeight / drawable.getIntrinsicHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f,
                    (viewHeight - drawable.getIntrinsicHeight() * scale) / 2f);
        }
        setImageMatrix(matrix);
    }

    /**
     * Keep the image over the view (centred on an axis where it is smaller) and show the matrix
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // imageRect now holds the image's bounds in the view after zoom and pan.
            matrix.mapRect(imageRect);
            matrix.postTranslate(correction(imageRect.left, imageRect.right, viewWidth),
                    correction(imageRect.top, imageRect.bottom, viewHeight));
        }
        setImageMatrix(matrix);
    }

    /**
     * Gives the shift along one axis. An image no larger than the view is centred; otherwise any
     * gap at either edge is closed. For example, start -50 and end 150 in a view of 300: size 200
     * fits, so the shift is 50 + 50 = 100.
     */
    private static float correction(final float start, final float end, final int viewSize) {
        final float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        // Gap at the start edge: move back so the image starts at 0.
        if (start > 0) {
            return -start;
        }
        // Gap at the end edge: move so the image ends at viewSize.
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0f;
    }
}
