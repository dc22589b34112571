/*
 * Search variant of the POI list: the same walk over list_tours as ListPOIFragment, keeping only
 * the POIs that match the search reference. String entries still become header rows, and integer
 * entries expand into the matching POIs of that tour. A tapped row rebuilds a RestrictedTourPOI
 * from its id and stored tour index and opens the POI screen in a BackNavBarActivity.
 */
package fr.solrivo.smartguide.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import fr.solrivo.commonlib.list.SMADataView;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.fragment.base.ListSearchFragment;
import fr.solrivo.smartguide.utils.StructureManager;

import java.util.ArrayList;
import java.util.List;

public class ListPOISearchFragment extends ListSearchFragment {

    /**
     * Mixed list of String section titles and Integer tour indices read from list_tours on every
     * search.
     */
    protected List<Object> toursIdx;

    /**
     * Key under which each row keeps its tour index for onItemClick.
     */
    protected String PARAM_TOUR_IDX = "tourIdx";

    /**
     * Stays 0 until list_cell_type is supplied, giving POI rows the header layout.
     */
    protected int cellType;

    @Override
    public void onItemClick(SMADataView dataView) {
        Bundle b = new Bundle();
        // The row's own tour index is used, so a POI found in two tours opens in the context of
        // the row that was tapped.
        RestrictedTourPOI restrictedTourPOI = new RestrictedTourPOI(appContent.getPOI(dataView.getId()),
                dataView.getInt(PARAM_TOUR_IDX));
        b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(),
                restrictedTourPOI.title,restrictedTourPOI.player_type,restrictedTourPOI.tour_idx,restrictedTourPOI.idx));
        startActivitySmartGuide(BackNavBarActivity.class, b);
    }

    @Override
    public List<SMADataView> getDataView(String reference) {
        List<SMADataView> result = new ArrayList<>();
        toursIdx = (List<Object>) viewController.getDescription(RString(R.string.list_tours));
        for (Object tourIdx : toursIdx){
            // Headers are added whatever the reference, so a section title still shows when none
            // of its POIs match.
            if (tourIdx instanceof String){
                SMADataView dataView = new SMADataView(getCellLayout(0));
                dataView.setTitle((String) tourIdx);
                result.add(dataView);
            }
            if (tourIdx instanceof Integer) {
                // A missing tour or one without a POI list adds no rows.
                Tour currentTour = appContent.getTour((int) tourIdx);
                if (currentTour != null && currentTour.pois_idx != null) {
                    for (int poiIdx : currentTour.pois_idx) {
                        // Example: the reference "12" keeps a POI titled "Salle 12" and one with
                        // cartel "12.1", but not cartel "1 2" because spaces are not stripped
                        // here.
                        POI poi = appContent.getPOI(poiIdx);
                        // Matches the title ignoring case or the cartel number case-sensitively
                        // and unstripped; a POI without cartel is matched by its title alone.
                        if (poi != null && (poi.title.toLowerCase().contains(reference.toLowerCase()) || (poi.cartel_number != null && poi.cartel_number.contains(reference)))) {
                            if (viewController.getDescription(RString(R.string.list_cell_type)) != null){
                                cellType = (int) viewController.getDescription(RString(R.string.list_cell_type));
                            }
                            SMADataView dataView = new SMADataView(getCellLayout(cellType));
                            dataView.setId(poi.idx);
                            dataView.setTitle(poi.getTitleCartel());
                            dataView.setSubtitle(poi.subtitle);
                            dataView.setImage(poi.listPhoto()!=null?poi.listPhoto().filename:"");
                            dataView.setInt(PARAM_TOUR_IDX, (Integer) tourIdx);
                            result.add(dataView);
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape is turned back to portrait.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
