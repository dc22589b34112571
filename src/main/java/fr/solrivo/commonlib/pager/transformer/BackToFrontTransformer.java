/*
 * Shrinks pages at position 0 or above toward MIN_SCALE and shifts them sideways; pages at
 * negative positions get no changes here.
 */
package fr.solrivo.commonlib.pager.transformer;

import android.view.View;

import fr.solrivo.commonlib.pager.SMAViewPager;

public class BackToFrontTransformer extends BaseTransformer {

    private static final float MIN_SCALE = 0.7f;

    public BackToFrontTransformer(final SMAViewPager viewPager) {
        super(viewPager);
    }

    @Override
    protected void onTransform(View view, float position, int pageWidth, int pageHeight) {
        if (position >= 0) {
            // Position 0.2 gives scale 0.8; any position of 0.3 or more is held at 0.7.
            float scaleFactor = Math.max(MIN_SCALE, 1 - position);
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;

            // Width 1000, height 2000 and scale 0.8 give margins 100 and 200, so translation is
            // -100 + 200 = 100.
            final float translation = -horzMargin + vertMargin;
            view.setTranslationX(translation);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }
}
