package fr.solrivo.commonlib.pager.transformer;

import android.view.View;

import fr.solrivo.commonlib.pager.SMAViewPager;

/**
 * Pages turn around their vertical axis in place, like the two faces of a card
 */
public class FlipHorizontalTransformer extends BaseTransformer {

    private static final float CAMERA_DISTANCE = 8000f;

    public FlipHorizontalTransformer(final SMAViewPager viewPager) {
        super(viewPager);
    }

    @Override
    protected void onTransform(View view, float position, int pageWidth, int pageHeight) {
        // The scroll is cancelled so both pages stay over the same place while they turn.
        view.setTranslationX(-position * pageWidth);

        // Half a turn per page: the shown page goes from 0 to 180 degrees, its neighbour from
        // -180 to 0. Only the face turned towards the user (within 90 degrees) is visible.
        final float rotation = 180f * position;
        view.setVisibility(rotation > 90f || rotation < -90f ? View.INVISIBLE : View.VISIBLE);
        view.setCameraDistance(CAMERA_DISTANCE * view.getResources().getDisplayMetrics().density);
        view.setPivotX(pageWidth * 0.5f);
        view.setPivotY(pageHeight * 0.5f);
        view.setRotationY(rotation);
    }
}
