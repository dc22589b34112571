package fr.solrivo.commonlib.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import fr.solrivo.commonlib.pager.transformer.BackToFrontTransformer;
import fr.solrivo.commonlib.pager.transformer.BaseTransformer;
import fr.solrivo.commonlib.pager.transformer.FlipHorizontalTransformer;
import fr.solrivo.commonlib.pager.transformer.FrontToBackTransformer;

/**
 * {@link ViewPager} of platform fragments, set up by chained calls ending with {@link #create()}
 * <p>
 * E.g. pager.fragmentManager(getFragmentManager()).setFragments(fragments).create();
 */
public class SMAViewPager extends ViewPager {

    private static final String TAG = "SMAViewPager";

    private FragmentManager fragmentManager;
    /**
     * Without setFragments, create gives an empty pager.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private BaseTransformer transformer;
    private boolean swipeable = true;

    public SMAViewPager(Context context) {
        super(context);
    }

    public SMAViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fragment manager that adds the pages
     */
    public SMAViewPager fragmentManager(final FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    /**
     * Fragments shown as pages, in order
     */
    public SMAViewPager setFragments(final List<Fragment> fragments) {
        this.fragments = fragments;
        return this;
    }

    /**
     * Animation of the pages while they scroll; {@link Transition#NULL} keeps the plain slide
     */
    public SMAViewPager transformer(final Transition transition) {
        switch (transition) {
            case BACK_TO_FRONT:
                transformer = new BackToFrontTransformer(this);
                break;
            case FRONT_TO_BACK:
                transformer = new FrontToBackTransformer(this);
                break;
            case FLIP_HORIZONTAL:
                transformer = new FlipHorizontalTransformer(this);
                break;
            case NULL:
                transformer = null;
                break;
            // Reached by a Transition with no case above.
            default:
                Log.w(TAG, "transformer : no transformer for " + transition + ", pages slide");
                transformer = null;
                break;
        }
        return this;
    }

    /**
     * Whether the user can change page by swiping; pages still change through setCurrentItem
     */
    public SMAViewPager swipeable(final boolean swipeable) {
        this.swipeable = swipeable;
        return this;
    }

    /**
     * Set the adapter of the given fragments and the transformer
     */
    public void create() {
        // fragmentManager must be set before this call. true reverses the drawing order of the
        // pages, and a null transformer leaves the plain slide. Each call builds a new adapter.
        setPageTransformer(true, transformer);
        setAdapter(new SMAFragmentPagerAdapter(fragmentManager, fragments));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without swiping the pager neither takes nor handles touches, so a swipe never changes
        // the page. The swipeable flag is read on every touch, so setting it after create still
        // applies.
        return swipeable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeable && super.onTouchEvent(ev);
    }
}
