/*
 * Collects states and colours in two parallel lists, one entry per fluent call, and inverse closes
 * them into a ColorStateList.
 */
package fr.solrivo.lib;

import android.content.res.ColorStateList;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a ColorStateList from colours ("#..."); inverse gives the default colour and ends the
 * list.
 */
public class SMAStateListColorBuilder {

    private static final String TAG = "SMAStateListColorBuilder";

    private final List<int[]> states = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();

    public SMAStateListColorBuilder selected(String color) {
        return add(android.R.attr.state_selected, color);
    }

    public SMAStateListColorBuilder checked(String color) {
        return add(android.R.attr.state_checked, color);
    }

    /**
     * The empty state set matches every state and a ColorStateList uses its first matching entry,
     * so this default must come last: selected("#ff0000").inverse("#000000") gives red when
     * selected and black otherwise.
     */
    public ColorStateList inverse(String color) {
        states.add(new int[]{});
        colors.add(Color.parseColor(color));

        // ColorStateList needs a primitive array, so the boxed colours are copied out one by one.
        int[] colorArray = new int[colors.size()];
        for (int i = 0; i < colorArray.length; i++) {
            colorArray[i] = colors.get(i);
        }
        return new ColorStateList(states.toArray(new int[states.size()][]), colorArray);
    }

    private SMAStateListColorBuilder add(int state, String color) {
        states.add(new int[]{state});
        colors.add(Color.parseColor(color));
        return this;
    }
}
