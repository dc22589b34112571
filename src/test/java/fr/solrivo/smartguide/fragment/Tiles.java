package fr.solrivo.smartguide.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.HomeListActivity;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;

import static org.robolectric.Shadows.shadowOf;

/** Test steps shared by the list screens: open a home tile, read and tap the rows, follow the screen opened. */
public final class Tiles {

    /** Taps the home tile of view controller idx (position idx - 1) and opens the screen it starts. */
    static BackNavBarActivity open(int idx) {
        HomeListActivity home = Robolectric.buildActivity(HomeListActivity.class).setup().get();
        // View controller idx n sits at position n - 1. For example, open(20) taps position 19.
        row((RecyclerView) home.findViewById(R.id.home_list_recycler_view), idx - 1).performClick();
        return follow(home);
    }

    /** Opens the screen the activity started last. */
    static BackNavBarActivity follow(Activity activity) {
        // This takes the intent off the queue. If nothing was started, it is null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(BackNavBarActivity.class, intent).setup().get();
    }

    static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.list);
    }

    /** The row at position, bound as the list binds it. */
    public static View row(RecyclerView list, int position) {
        // Each call creates and binds a fresh holder instead of reading a laid-out child. This
        // works for rows off screen, but the view is not attached to the list.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        // The empty payload list asks for a full bind.
        adapter.onBindViewHolder(holder, position, Collections.emptyList());
        return holder.itemView;
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // This covers every adapter item, not only the visible rows.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.row_title)).getText().toString());
        }
        return titles;
    }

    /** The view controller of the screen the activity started last. */
    static ViewControllerDescription started(Activity activity) {
        // Reading the intent consumes it, so a second call will not see the same screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return (ViewControllerDescription) intent.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
    }

    /** Runs the main looper until the condition holds (work done on other threads posts back to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked up to 100 times, 50 ms apart, for about 5 s. The loop returns
        // quietly if the condition never holds, so the caller must assert afterwards.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            // The sleep gives other threads time to post their results before the looper runs
            // them.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
