package fr.solrivo.smartguide.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import fr.solrivo.commonlib.pager.SMAViewPager;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.HomeListActivity;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContainerFragmentsTest {

    /** Taps the home tile of view controller idx and starts the screen it opens. */
    private static BackNavBarActivity openTile(int idx) {
        HomeListActivity home = Robolectric.buildActivity(HomeListActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.home_list_recycler_view);
        RecyclerView.Adapter adapter = grid.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(grid, adapter.getItemViewType(idx - 1));
        adapter.onBindViewHolder(holder, idx - 1, Collections.emptyList());
        holder.itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        BackNavBarActivity screen = Robolectric.buildActivity(BackNavBarActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return screen;
    }

    private static int shownIdx(BackNavBarActivity screen, int containerId) {
        Fragment shown = screen.getFragmentManager().findFragmentById(containerId);
        return ((ViewControllerDescription) shown.getArguments().getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER)).idx;
    }

    private static String title(BackNavBarActivity screen) {
        return ((TextView) ((ViewGroup) screen.findViewById(R.id.title)).getChildAt(0)).getText().toString();
    }

    @Test
    public void flipActionButtonShowsTheNextChildAndItsTitleThenWrapsRound() {
        BackNavBarActivity screen = openTile(12);
        SMAViewPager pager = (SMAViewPager) screen.findViewById(12);
        assertEquals(0, pager.getCurrentItem());
        screen.findViewById(R.id.btn_action).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Opening hours", title(screen));
        screen.findViewById(R.id.btn_action).performClick();
        screen.findViewById(R.id.btn_action).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Welcome", title(screen));
    }

    @Test
    public void pickingATitleInTheDropdownShowsThatChild() {
        BackNavBarActivity screen = openTile(13);
        assertEquals(300, shownIdx(screen, 13));
        Fragment spinner = screen.getFragmentManager().findFragmentById(R.id.animate_layout);
        ViewGroup dropdownTitle = (ViewGroup) spinner.getView().findViewById(R.id.title);
        dropdownTitle.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        rows.getChildAt(4).performClick(); // third title (rows are separated by dividers)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(303, shownIdx(screen, 13));
        assertEquals("Access", ((TextView) dropdownTitle.getChildAt(0)).getText().toString());
    }

}
