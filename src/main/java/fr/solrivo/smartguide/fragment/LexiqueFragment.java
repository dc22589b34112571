/*
 * Searchable glossary list built from the lexique.xml asset. getDataView keeps the entries that
 * match the search reference and turns each into a card row with its title, description and image.
 * The file is parsed again on every search, and tapping a row does nothing.
 */
package fr.solrivo.smartguide.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import fr.solrivo.commonlib.list.SMADataView;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.lexique.Lexique;
import fr.solrivo.smartguide.data.lexique.Lexiques;
import fr.solrivo.smartguide.fragment.base.ListSearchFragment;
import fr.solrivo.smartguide.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LexiqueFragment extends ListSearchFragment {

    /**
     * Rows are display only; a tap opens nothing.
     */
    @Override
    public void onItemClick(SMADataView dataView) {
    }

    @Override
    public List<SMADataView> getDataView(String reference) {

        List<Lexique> lexiqueList = new ArrayList<>();
        for (Lexique lexique : getLexique().getLexiqueList()) {
            String text = lexique.title.toLowerCase();
            // Titles match as a case-insensitive substring, refs only on exact, case-sensitive
            // equality. "art" matches the title "Art nouveau", and an empty reference matches
            // every entry because every title contains "".
            if (text.contains(reference.toLowerCase()) || lexique.ref.equals(reference)) {
                lexiqueList.add(lexique);
            }
        }

        List<SMADataView> dataViews = new ArrayList<>();
        for (Lexique lexique : lexiqueList) {
            SMADataView dataView = new SMADataView(R.layout.list_row_card_lexique);
            dataView.setTitle(lexique.title);
            dataView.setSubtitle(lexique.description);
            dataView.setImage(lexique.imageFileName);
            dataViews.add(dataView);
        }
        return dataViews;
    }

    /**
     * Parses the asset on each call with no cache, so every search reads lexique.xml again.
     */
    protected Lexiques getLexique(){
        return Utils.parseXml("lexique.xml", Lexiques.class,assetManager);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is turned back to portrait, as in the other list screens.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
