package fr.solrivo.smartguide.widgetcontroller.layout;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;

/**
 * Layout showing one fragment at a time, replaced with an animation
 * <p>
 * initData gives the fragments and the id the container takes; the fragments are then shown
 * with replaceCurrentFragment, by position or directly.
 */
public class FragmentContainer extends FrameLayout {

    private static final String TAG = "FragmentContainer";

    /**
     * This value is in dp; onViewAdded scales it by density, so it becomes 16000 px at density
     * 2.0.
     */
    private static final float CAMERA_DISTANCE = 8000f;

    private List<Fragment> fragments = new ArrayList<>();

    public FragmentContainer(Context context) {
        super(context);
    }

    public FragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Container of a single fragment
     * <p>
     * @param containerId id given to this view, which the fragment transactions target
     */
    public void initData(final Fragment fragment, final int containerId) {
        // A fresh list, so a list passed to an earlier initData is left untouched.
        fragments = new ArrayList<>();
        fragments.add(fragment);
        // Transactions find the container through this id. It must be set before the first replace
        // and must not clash with another view in the activity.
        setId(containerId);
    }

    /**
     * Container of fragments shown by position
     * <p>
     * @param containerId id given to this view, which the fragment transactions target; it must
     *                    be unique in the screen
     */
    public void initData(final List<Fragment> fragments, final int containerId) {
        // Kept by reference, not copied.
        this.fragments = fragments;
        setId(containerId);
    }

    /**
     * Show the fragment at position in the list given to initData
     */
    public void replaceCurrentFragment(final int position, final FragmentAnimation animation) {
        // position must lie within the list given to initData.
        replaceCurrentFragment(fragments.get(position), animation);
    }

    /**
     * Show fragment in place of the current one
     */
    public void replaceCurrentFragment(final Fragment fragment, final FragmentAnimation animation) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // animation must not be null, since a switch on null throws.
        switch (animation) {
            case FADE:
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                break;
            case FLIP:
                transaction.setCustomAnimations(R.animator.fragment_container_flip_in, R.animator.fragment_container_flip_out);
                break;
            case NULL:
                break;
        }
        // Removes whatever fragment the container with this id currently holds.
        transaction.replace(getId(), fragment);
        // commit is asynchronous, so the fragment appears on a later pass of the main loop. It
        // throws once the activity has saved its state.
        transaction.commit();
    }

    @Override
    public void onViewAdded(View child) {
        // Runs for each child, including the fragment views that transactions add.
        super.onViewAdded(child);
        // Keeps the camera far enough that a flipping fragment is not cut by the screen plane.
        child.setCameraDistance(CAMERA_DISTANCE * getResources().getDisplayMetrics().density);
    }

    /**
     * Fragment manager of the activity showing this view
     */
    private FragmentManager getFragmentManager() {
        Context context = getContext();
        // Unwraps ContextThemeWrapper and similar until an Activity is found. The view must be
        // created from an Activity context, otherwise the cast below fails.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return ((Activity) context).getFragmentManager();
    }
}
