/*
 * Supplies the pages of a view pager from a fixed fragment list, collecting the adds, attaches and
 * detaches of one pager update into a single fragment transaction. instantiateItem and destroyItem
 * open that shared transaction lazily, and finishUpdate commits and runs it at once.
 * setPrimaryItem moves the menu and user-visible flags from the previous current fragment to the
 * new one.
 */
package fr.solrivo.commonlib.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * {@link PagerAdapter} of platform fragments for {@link SMAViewPager}
 * <p>
 * Each page fragment is added once to the pager, then detached when it leaves the offscreen limit
 * and attached again when it comes back, so it keeps its state. Only the current page is marked
 * visible to the user.
 */
class SMAFragmentPagerAdapter extends PagerAdapter {

    private static final String TAG = "SMAFragmentPagerAdapter";

    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments;

    /**
     * Shared by every instantiateItem and destroyItem call between startUpdate and finishUpdate;
     * null when no change is pending.
     */
    private FragmentTransaction currentTransaction = null;
    /**
     * Fragment whose menu and user-visible hint are on; null before the first setPrimaryItem call.
     */
    private Fragment currentPrimaryItem = null;

    SMAFragmentPagerAdapter(final FragmentManager fragmentManager, final List<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Fragments are added into the container by its id, and that id is part of each tag, so a
        // pager without an id cannot hold them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // The tag names the pager and the page, so a fragment already added there is reattached.
        final String tag = makeFragmentName(container.getId(), position);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            // The list is read only for a page never added; once a tag exists, the fragment found
            // by that tag is used even if the list holds another fragment at that position.
            fragment = fragments.get(position);
            currentTransaction.add(container.getId(), fragment, tag);
        }
        if (fragment != currentPrimaryItem) {
            // A page built ahead of time stays hidden from the user until setPrimaryItem picks it.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detach rather than remove keeps the fragment in the manager under its tag, with its
        // state, so instantiateItem finds it again.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        final Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            // Runs the commit now so the fragment views exist before isViewFromObject compares
            // them.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    private static String makeFragmentName(final int viewId, final int position) {
        // E.g. pager id 5 and page 2 give "android:switcher:5:2".
        return "android:switcher:" + viewId + ":" + position;
    }
}
