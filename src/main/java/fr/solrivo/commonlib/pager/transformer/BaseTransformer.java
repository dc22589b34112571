package fr.solrivo.commonlib.pager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

import fr.solrivo.commonlib.pager.SMAViewPager;

/**
 * Base of the {@link SMAViewPager} page transformers
 * <p>
 * Hands each page to {@link #onTransform} with its size. Nothing is reset between calls, so a
 * page keeps whatever a subclass set last.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    private static final String TAG = "BaseTransformer";

    /**
     * Pager whose pages are transformed
     */
    protected final SMAViewPager viewPager;

    public BaseTransformer(final SMAViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(View page, float position) {
        onTransform(page, position, page.getWidth(), page.getHeight());
    }

    /**
     * Transform one page
     * <p>
     * @param position page position from the centre: 0 shown, -1 one page left, 1 one page right
     */
    protected abstract void onTransform(View view, float position, int pageWidth, int pageHeight);
}
