package fr.solrivo.commonlib.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qozix.tileview.widgets.ZoomPanLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import fr.solrivo.commonlib.map.listener.BitmapProviderListener;
import fr.solrivo.commonlib.map.listener.MapCalloutClickListener;

/**
 * Zoomable tiled map. The map image (full size fullWidth x fullHeight) is cut into square tiles of
 * TILE_SIZE pixels for each detail level: level 100 is the full size, 50 half of it, 25 a quarter.
 * A tile is named <base>_<percent>_<NN><ext>, NN counting the tiles of the level from 01, row
 * after row (so at 25% a small map is the single tile <base>_25_01). The level drawn is the
 * smallest one still at least as detailed as the current scale.
 * Pins and the user's pin are placed by coordinates in the bounds given to defineBounds (left/top
 * is the top-left corner of the map, right/bottom the bottom-right one: 0,0,1,1 for relative
 * positions, or longitude/latitude of the calibration points). A tile overlay (addTileView)
 * covers the whole map above the tiles and under the pins.
 */
public class SMAMapView extends ZoomPanLayout {

    private static final String TAG = "SMAMapView";

    /** Callout colours and disclosure image file, set from the class and view controller styles. */
    public static String BACKGROUND_MAP_CALLOUT = "#FFFFFF";
    public static String COLOR_MAP_CALLOUT_TEXT = "#000000";
    public static String FILE_MAP_CALLOUT_DISCLOSURE = null;

    public static final int TILE_SIZE = 256;
    /**
     * Most detailed first. levelFor and detailLevels depend on this descending order.
     */
    private static final int[] LEVEL_PERCENTS = {100, 50, 25};

    /** The user's pin, null until setPinUser. */
    public ImageView pinUser;

    private int fullWidth;
    private int fullHeight;
    private BitmapProviderListener bitmapProvider;
    private MapCalloutClickListener calloutClickListener;

    /**
     * The defaults make coordinates fractions of the map: 0.5, 0.5 is its centre.
     */
    private double boundLeft = 0, boundTop = 0, boundRight = 1, boundBottom = 1;

    private String tileBase;
    private String tileExtension;
    /** Percent values of the detail levels whose first tile exists, most detailed first. */
    private final List<Integer> detailLevels = new ArrayList<>();

    private final TileLayer tileLayer;
    private final ImageView overlayView;
    private final MarkerLayer markerLayer;

    private final List<Pin> pins = new ArrayList<>();
    private View callout;

    private static class Pin {
        int idx;
        View view;
    }

    /** Position of a child of the marker layer: map coordinates and anchor as fractions of its size. */
    private static class MarkerParams extends ViewGroup.LayoutParams {
        double x, y;
        float anchorX, anchorY;

        MarkerParams(double x, double y, float anchorX, float anchorY) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }

    public SMAMapView(Context context) {
        this(context, null);
    }

    public SMAMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Child order is drawing order: tiles, then overlay, then markers. This keeps the overlay
        // above the tiles and the pins on top.
        tileLayer = new TileLayer(context);
        addView(tileLayer);
        overlayView = new ImageView(context);
        overlayView.setScaleType(ImageView.ScaleType.FIT_XY);
        overlayView.setVisibility(GONE);
        addView(overlayView);
        markerLayer = new MarkerLayer(context);
        addView(markerLayer);
    }

    public void init(int fullWidth, int fullHeight, BitmapProviderListener bitmapProvider, MapCalloutClickListener calloutClickListener) {
        this.fullWidth = fullWidth;
        this.fullHeight = fullHeight;
        this.bitmapProvider = bitmapProvider;
        this.calloutClickListener = calloutClickListener;
        // The layout's base size is the 100% level, so scale 1 draws the map at full size.
        setSize(fullWidth, fullHeight);
    }

    /** Keeps each level (100, 50, 25) whose first tile <base>_<percent>_01<ext> exists. */
    public void addDetailLevels(String base, String extension) {
        tileBase = base;
        tileExtension = extension;
        detailLevels.clear();
        for (int percent : LEVEL_PERCENTS) {
            // Needs init first for bitmapProvider. Only tile 01 is probed, so a level without it
            // is skipped even if other tiles exist.
            if (isImage(bitmapProvider.getDrawable(tileName(percent, 1), getContext()))) {
                detailLevels.add(percent);
            }
        }
        Log.d(TAG, "detail levels of " + base + " : " + detailLevels);
        tileLayer.invalidate();
    }

    public void defineBounds(double left, double top, double right, double bottom) {
        boundLeft = left;
        boundTop = top;
        boundRight = right;
        boundBottom = bottom;
        // Markers get their pixel position at layout time, so they must be laid out again with the
        // new bounds.
        markerLayer.requestLayout();
    }

    /** Pin drawn with its bottom centre on (x, y); a tap opens its callout. */
    public void addPin(final double x, final double y, Drawable drawable, final String title, final int idx) {
        Pin pin = new Pin();
        pin.idx = idx;
        ImageView view = new ImageView(getContext());
        view.setImageDrawable(drawable);
        view.setContentDescription(title);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallout(idx, getContext(), new double[]{x, y}, title, true);
            }
        });
        pin.view = view;
        pins.add(pin);
        // Anchor 0.5, 1 puts the bottom centre of the pin on the point.
        markerLayer.addView(view, new MarkerParams(x, y, 0.5f, 1f));
    }

    /**
     * Shows the only callout, above the pin at point (x, y), with the title and the disclosure
     * image; a tap on it gives idx to the MapCalloutClickListener. The map is centred on the point,
     * gliding when animated, at once otherwise.
     */
    public void showCallout(final int idx, Context context, double[] point, String title, boolean animated) {
        // Only one callout exists at a time, so the previous one is removed first.
        if (callout != null) {
            markerLayer.removeView(callout);
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp in pixels, e.g. 16 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.parseColor(BACKGROUND_MAP_CALLOUT));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor(COLOR_MAP_CALLOUT_TEXT));
        layout.addView(titleView);

        // A configured file comes before the listener's drawable. Without a file,
        // calloutClickListener must not be null.
        Drawable disclosure = FILE_MAP_CALLOUT_DISCLOSURE != null
                ? bitmapProvider.getDrawable(FILE_MAP_CALLOUT_DISCLOSURE, context)
                : calloutClickListener.getCalloutDisclosureDrawable();
        if (disclosure != null) {
            ImageView disclosureView = new ImageView(context);
            disclosureView.setImageDrawable(disclosure);
            disclosureView.setPadding(padding, 0, 0, 0);
            layout.addView(disclosureView);
        }

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calloutClickListener.onCalloutClick(idx);
            }
        });

        // Above the pin: raised by the height of the pin of that index, when it is shown.
        int pinHeight = 0;
        for (Pin pin : pins) {
            // With several shown pins of one index, the last one in the list sets the height. A
            // negative intrinsic height, meaning none, counts as 0.
            if (pin.idx == idx && pin.view.getVisibility() == VISIBLE) {
                Drawable pinDrawable = ((ImageView) pin.view).getDrawable();
                pinHeight = pinDrawable != null ? Math.max(0, pinDrawable.getIntrinsicHeight()) : 0;
            }
        }
        // Translation leaves the layout unchanged: MarkerLayer still places the callout by its
        // params, and it is only drawn pinHeight pixels higher.
        layout.setTranslationY(-pinHeight);
        callout = layout;
        markerLayer.addView(layout, new MarkerParams(point[0], point[1], 0.5f, 1f));

        centerOn(point[0], point[1], animated);
    }

    /** Drops the tile overlay. */
    public void removeTilesView() {
        overlayView.setImageDrawable(null);
        overlayView.setVisibility(GONE);
    }

    /** Covers the whole map with the drawable, above the tiles and under the pins. */
    public void addTileView(Drawable drawable) {
        overlayView.setImageDrawable(drawable);
        overlayView.setVisibility(VISIBLE);
    }

    public void showAllPins() {
        for (Pin pin : pins) {
            pin.view.setVisibility(VISIBLE);
        }
    }

    /** Shows the pins whose index is in the list and hides the others. */
    public void showSomePinsOnly(List<Integer> idxs) {
        for (Pin pin : pins) {
            // A null list hides every pin. Hidden pins are GONE, so MarkerLayer skips them.
            pin.view.setVisibility(idxs != null && idxs.contains(pin.idx) ? VISIBLE : GONE);
        }
    }

    /** Places the user's pin, centred on (x, y) so it turns around its middle. */
    public void setPinUser(double x, double y, Drawable drawable) {
        if (pinUser != null) {
            markerLayer.removeView(pinUser);
        }
        pinUser = new ImageView(getContext());
        pinUser.setImageDrawable(drawable);
        // Anchor 0.5, 0.5 puts the middle of the drawable on the point.
        markerLayer.addView(pinUser, new MarkerParams(x, y, 0.5f, 0.5f));
    }

    public void movePinUser(double x, double y) {
        // setPinUser must come first, since pinUser is null until then.
        MarkerParams params = (MarkerParams) pinUser.getLayoutParams();
        params.x = x;
        params.y = y;
        markerLayer.requestLayout();
    }

    /** Horizontal position in pixels on the map at the current scale of the coordinate x. */
    public int getPixelX(double x) {
        // Left and right bounds must differ. E.g. bounds 0..1, fullWidth 2000, scale 0.5: x 0.25
        // gives 0.25 * 2000 * 0.5 = 250.
        return (int) Math.round((x - boundLeft) / (boundRight - boundLeft) * fullWidth * getScale());
    }

    /** Vertical position in pixels on the map at the current scale of the coordinate y. */
    public int getPixelY(double y) {
        // Top may be greater than bottom, as with latitudes. y = top still gives 0 and y = bottom
        // gives fullHeight * scale.
        return (int) Math.round((y - boundTop) / (boundBottom - boundTop) * fullHeight * getScale());
    }

    private double pendingCenterX, pendingCenterY;
    private boolean centerPending;

    private void centerOn(double x, double y, boolean animated) {
        // Before layout the view has no size, so the centre could not be computed. Only the last
        // pending point is kept.
        if (getWidth() == 0 || getHeight() == 0) {
            // Not laid out yet: centred once the size is known.
            pendingCenterX = x;
            pendingCenterY = y;
            centerPending = true;
        } else if (animated) {
            slideToAndCenter(getPixelX(x), getPixelY(y));
        } else {
            scrollToAndCenter(getPixelX(x), getPixelY(y));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A pending centre is always applied at once, even if animation was asked for.
        if (centerPending && getWidth() > 0 && getHeight() > 0) {
            centerPending = false;
            scrollToAndCenter(getPixelX(pendingCenterX), getPixelY(pendingCenterY));
        }
    }

    private String tileName(int percent, int number) {
        // Locale.US keeps the digits ASCII. %02d pads: 7 gives "07", 123 stays "123".
        return tileBase + "_" + percent + "_" + String.format(Locale.US, "%02d", number) + tileExtension;
    }

    private static boolean isImage(Drawable drawable) {
        // A drawable with no intrinsic width, reported as -1, counts as no tile.
        return drawable != null && drawable.getIntrinsicWidth() > 0;
    }

    /** Draws the visible tiles of the detail level fitting the scale. */
    private class TileLayer extends View {

        private final HashMap<String, Drawable> tiles = new HashMap<>();
        private int cachedPercent;
        private final Rect visible = new Rect();

        TileLayer(Context context) {
            super(context);
        }

        private int levelFor(float scale) {
            // The most detailed level is the fallback when no level reaches the scale. With levels
            // 100, 50, 25: scale 1.5 gives 100, 0.4 gives 50, 0.2 gives 25.
            int chosen = detailLevels.get(0);
            for (int percent : detailLevels) {
                // Levels go from most to least detailed, so the last match is the least detailed
                // one still at or above the scale.
                if (percent / 100f >= scale) {
                    chosen = percent;
                }
            }
            return chosen;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float scale = getScale();
            // levelFor needs at least one level. getClipBounds returns false for an empty clip,
            // and then there is nothing to draw.
            if (detailLevels.isEmpty() || scale <= 0 || !canvas.getClipBounds(visible)) {
                return;
            }
            int percent = levelFor(scale);
            // The cache holds tiles of one level only, so changing level drops them all.
            if (percent != cachedPercent) {
                tiles.clear();
                cachedPercent = percent;
            }
            float level = percent / 100f;
            int levelWidth = (int) Math.ceil(fullWidth * level);
            int levelHeight = (int) Math.ceil(fullHeight * level);
            // Rounded-up division counts a partial last tile. E.g. fullWidth 1000 at 50% gives
            // levelWidth 500, so 2 columns.
            int columns = (levelWidth + TILE_SIZE - 1) / TILE_SIZE;
            int rows = (levelHeight + TILE_SIZE - 1) / TILE_SIZE;
            // Level pixels to view pixels.
            float factor = scale / level;
            // Visible view pixels are turned into level pixels, then into tile indexes, clamped to
            // the level's grid.
            int firstColumn = Math.max(0, (int) (visible.left / factor) / TILE_SIZE);
            int lastColumn = Math.min(columns - 1, (int) (visible.right / factor) / TILE_SIZE);
            int firstRow = Math.max(0, (int) (visible.top / factor) / TILE_SIZE);
            int lastRow = Math.min(rows - 1, (int) (visible.bottom / factor) / TILE_SIZE);
            for (int row = firstRow; row <= lastRow; row++) {
                for (int column = firstColumn; column <= lastColumn; column++) {
                    // Tiles are numbered row after row from 1. With 2 columns, row 1 column 0 is
                    // tile 3.
                    String name = tileName(percent, row * columns + column + 1);
                    Drawable tile = tiles.get(name);
                    // A null result is cached too, so a missing tile is requested only once per
                    // level.
                    if (tile == null && !tiles.containsKey(name)) {
                        tile = bitmapProvider.getDrawable(name, getContext());
                        tiles.put(name, tile);
                    }
                    if (isImage(tile)) {
                        tile.setBounds(Math.round(column * TILE_SIZE * factor),
                                Math.round(row * TILE_SIZE * factor),
                                Math.round(Math.min((column + 1) * TILE_SIZE, levelWidth) * factor),
                                Math.round(Math.min((row + 1) * TILE_SIZE, levelHeight) * factor));
                        tile.draw(canvas);
                    }
                }
            }
        }
    }

    /** Lays out each child at its map coordinates, shifted by its anchor. */
    private class MarkerLayer extends ViewGroup {

        MarkerLayer(Context context) {
            super(context);
            // Children may draw outside their layout box, like a raised callout, and must not be
            // cut off.
            setClipChildren(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Children are measured unconstrained, at their own wanted size.
            measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarkerParams params = (MarkerParams) child.getLayoutParams();
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                // The anchor shifts the child by a fraction of its size. E.g. width 40 with
                // anchorX 0.5 moves it 20 px left.
                int left = getPixelX(params.x) - Math.round(width * params.anchorX);
                int top = getPixelY(params.y) - Math.round(height * params.anchorY);
                child.layout(left, top, left + width, top + height);
            }
        }
    }
}
