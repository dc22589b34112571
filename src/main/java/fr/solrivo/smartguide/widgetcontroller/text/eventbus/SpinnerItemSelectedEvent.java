package fr.solrivo.smartguide.widgetcontroller.text.eventbus;

/**
 * Posted on the default EventBus when a title is picked in a
 * {@link fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView} dropdown
 */
public class SpinnerItemSelectedEvent {

    private static final String TAG = "SpinnerItemSelectedEvent";

    private final int idx;
    private final int currentItem;

    /**
     * @param idx         index of the view controller the dropdown belongs to
     * @param currentItem position of the picked title
     */
    public SpinnerItemSelectedEvent(final int idx, final int currentItem) {
        // Both fields are final and set only here, so one posted event can reach any number of
        // subscribers unchanged.
        this.idx = idx;
        this.currentItem = currentItem;
    }

    public int getIdx() {
        return idx;
    }

    public int getCurrentItem() {
        return currentItem;
    }
}
