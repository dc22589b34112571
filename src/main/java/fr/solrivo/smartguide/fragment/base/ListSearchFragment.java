/*
 * Adds a SearchView on top of the list fragment so the list is rebuilt from the subclass's
 * getDataView(query) each time the query text changes or is submitted. initContentViews wires the
 * search listeners and loads the list once with an empty query, and initDesign then colours the
 * bar from options in the ViewControllerDescription. Subclasses supply the filtered items and
 * react to item clicks.
 */
package fr.solrivo.smartguide.fragment.base;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import fr.solrivo.commonlib.list.SMADataView;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.ListFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment de liste filtrée par une barre de recherche
 */
abstract public class ListSearchFragment extends ListFragment {


    /**
     * Null when the layout has no R.id.searchView; both setup methods then skip every search-bar
     * step.
     */
    protected SearchView searchView;

    /**
     * Returns the layout resource that is expected to hold the searchView looked up in
     * initContentViews.
     */
    @Override
    protected int getLayout() {
        return R.layout.fragment_list_search;
    }

    protected void initContentViews() {
        // The parent runs first so that view and the list are ready before the search bar is
        // looked up and data is loaded.
        super.initContentViews();

        // Récupération des paramètres envoyés par l'activité parent
        Bundle b = getArguments();
        if (b != null) {
            viewController = (ViewControllerDescription) b.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        searchView = (SearchView) view.findViewById(R.id.searchView);

        if (searchView != null) {

            // Starts collapsed to its icon; the click listener below expands it when any part of
            // the bar is tapped, not only the icon.
            searchView.setIconifiedByDefault(true);
            // Both callbacks rebuild the list from getDataView, so filtering happens on every
            // keystroke as well as on submit; returning false lets the SearchView also run its
            // default handling.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    reloadData(getDataView(s));
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    reloadData(getDataView(s));
                    return false;
                }
            });

            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.onActionViewExpanded();
                }
            });
        }

        // Fills the list once with an empty query, even when there is no search bar, so the screen
        // is not blank before the first search.
        reloadData(getDataView(""));
    }

    /**
     * Colours the SearchView's inner parts; each colour is applied only when the view controller
     * holds that option.
     */
    protected void initDesign(final String classPath) {
        super.initDesign(classPath);

        // Récupération des paramètres envoyés par l'activité parent
        Bundle b = getArguments();
        if (b != null) {
            viewController = (ViewControllerDescription) b.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        // The inner views belong to the platform's own SearchView layout, so their ids are
        // resolved by name at runtime rather than through R.
        if (searchView != null) {

            // Initialisation de la searchBar
            EditText searchEditText = (EditText) searchView.findViewById(getResources().getIdentifier("android:id/search_src_text", null, null));
            LinearLayout searchPlate = (LinearLayout) searchView.findViewById(getResources().getIdentifier("android:id/search_plate", null, null));
            ImageView closeButton = (ImageView) searchView.findViewById(getResources().getIdentifier("android:id/search_close_btn", null, null));
            ImageView searchButton = (ImageView) searchView.findViewById(getResources().getIdentifier("android:id/search_button", null, null));

            // Backgroud
            if (viewController.getDescription(RString(R.string.lexique_color_search_bar_background)) != null) {
                searchView.setBackgroundColor(Color.parseColor((String) viewController.getDescription(RString(R.string.lexique_color_search_bar_background))));
            }

            // Search Bar
            if (viewController.getDescription(RString(R.string.lexique_color_search_bar_textcolor)) != null) {
                searchEditText.setTextColor(Color.parseColor((String) viewController.getDescription(RString(R.string.lexique_color_search_bar_textcolor))));
            }

            if (viewController.getDescription(RString(R.string.lexique_font_search_bar)) != null) {
                searchEditText.setTypeface(assetManager.getTypeFace((String) viewController.getDescription(RString(R.string.lexique_font_search_bar))));
            }
            if (viewController.getDescription(RString(R.string.lexique_color_search_bar_underline)) != null) {
                // SRC_ATOP tints only the drawn pixels of the plate background, keeping its
                // transparent parts, so only the underline takes the colour.
                searchPlate.getBackground().setColorFilter(Color.parseColor((String) viewController.getDescription(RString(R.string.lexique_color_search_bar_underline))), PorterDuff.Mode.SRC_ATOP);
            }

            if (viewController.getDescription(RString(R.string.lexique_color_search_bar_search_button)) != null) {
                // MULTIPLY combines the colour with the icon pixels, so the icon shape and shading
                // are kept.
                searchButton.setColorFilter(Color.parseColor((String) viewController.getDescription(RString(R.string.lexique_color_search_bar_search_button))), PorterDuff.Mode.MULTIPLY);
            }

            if (viewController.getDescription(RString(R.string.lexique_color_search_bar_close_button)) != null) {
                closeButton.setColorFilter(Color.parseColor((String) viewController.getDescription(RString(R.string.lexique_color_search_bar_close_button))), PorterDuff.Mode.MULTIPLY);
            }

            if (viewController.getDescription(RString(R.string.lexique_color_search_bar_cursor)) != null) {

                // Cursor : recoloration par réflexion des drawables internes du curseur
                int colorSearchBarCursor = Color.parseColor((String) viewController.getDescription(RString(R.string.lexique_color_search_bar_cursor)));

                // The cursor colour has no public setter here, so the private cursor fields of
                // TextView and its editor are changed by reflection; any failure is swallowed and
                // the cursor keeps its default look.
                try {

                    // Resource id of the drawable the text field uses for its cursor.
                    Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                    f.setAccessible(true);
                    int mDrawableResId = f.getInt(searchEditText);

                    f = TextView.class.getDeclaredField("mEditor");
                    f.setAccessible(true);
                    Object editor = f.get(searchEditText);

                    // The editor keeps its cursor drawables in an array, which is replaced below
                    // with tinted copies.
                    Field f2 = editor.getClass().getDeclaredField("mCursorDrawable");
                    f2.setAccessible(true);

                    // Each drawable is loaded on its own so both array entries can be tinted
                    // independently of each other.
                    Drawable[] drawables = new Drawable[2];
                    drawables[0] = searchEditText.getContext().getResources().getDrawable(mDrawableResId);
                    drawables[1] = searchEditText.getContext().getResources().getDrawable(mDrawableResId);

                    drawables[0].setColorFilter(colorSearchBarCursor, PorterDuff.Mode.SRC_IN);
                    drawables[1].setColorFilter(colorSearchBarCursor, PorterDuff.Mode.SRC_IN);

                    f2.set(editor, drawables);

                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Returns a new, empty list on each call.
     */
    public List<SMADataView> getDataView() {
        return new ArrayList<SMADataView>();
    }

    /**
     * Must return the items matching query; it is called with "" for the first load and with the
     * full current text on each change or submit.
     */
    abstract public List<SMADataView> getDataView(final String query);

    /**
     * Called with the item the user selected from the list.
     */
    abstract public void onItemClick(SMADataView item);
}
