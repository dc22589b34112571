/*
 * POI list built from the list_tours description, whose entries are either strings or tour
 * indices. A string becomes a header row with cell layout 0, and an integer expands into one row
 * per existing POI of that tour, each row storing the POI index as its id and the tour index under
 * PARAM_TOUR_IDX. onItemClick reads both back to build a RestrictedTourPOI and opens the POI
 * screen in a BackNavBarActivity.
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
import fr.solrivo.smartguide.utils.StructureManager;

import java.util.ArrayList;
import java.util.List;

public class ListPOIFragment extends ListFragment {

    private String      TAG = "POIListFragment";

    /**
     * Mixed list: String entries are section titles, Integer entries are tour indices; entries of
     * any other type are skipped.
     */
    protected List<Object> toursIdx;
    /**
     * Key under which each row keeps its tour index for onItemClick.
     */
    protected String PARAM_TOUR_IDX = "tourIdx";
    protected String PARAM_POSITION = "position";

    /**
     * Stays 0 until the view controller supplies list_cell_type, so POI rows then use the same
     * layout as headers.
     */
    protected int cellType;

    public static ListPOIFragment newInstance() {
        return new ListPOIFragment();
    }

    @Override
    public List<SMADataView> getDataView() {
        List<SMADataView> result = new ArrayList<>();
        toursIdx = (List<Object>) viewController.getDescription(RString(R.string.list_tours));
        for (Object tourIdx : toursIdx){
            // Header rows get no id or tour index, only a title.
            if (tourIdx instanceof String){
                SMADataView dataView = new SMADataView(getCellLayout(0));
                dataView.setTitle((String) tourIdx);
                result.add(dataView);
            }
            if (tourIdx instanceof Integer) {
                Tour currentTour = appContent.getTour((int) tourIdx);
                // A missing tour or one without a POI list adds no rows, but a header placed
                // before it is still shown.
                if (currentTour != null && currentTour.pois_idx != null) {
                    for (int poiIdx : currentTour.pois_idx) {
                        POI poi = appContent.getPOI(poiIdx);
                        if (poi != null) {
                            // Re-read for every POI, though the value is the same for the whole
                            // list.
                            if (viewController.getDescription(RString(R.string.list_cell_type)) != null){
                                cellType = (int) viewController.getDescription(RString(R.string.list_cell_type));
                            }
                            SMADataView dataView = new SMADataView(getCellLayout(cellType));
                            // The POI index is the row id, which onItemClick passes to getPOI to
                            // find the POI again.
                            dataView.setId(poi.idx);
                            dataView.setTitle(poi.getTitleCartel());
                            dataView.setSubtitle(poi.subtitle);
                            // An empty file name is used when the POI has no list photo.
                            dataView.setImage(poi.listPhoto()!=null?poi.listPhoto().filename:"");
                            // A POI that appears in two tours gives two rows, each remembering its
                            // own tour.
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
    public void onItemClick(SMADataView dataView) {
        Bundle b = new Bundle();
        // The tour comes from the tapped row, not from the POI, so the screen opens in the context
        // of the section the row was listed under.
        RestrictedTourPOI restrictedTourPOI = new RestrictedTourPOI(appContent.getPOI(dataView.getId()),
                dataView.getInt(PARAM_TOUR_IDX));
        b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(),
                restrictedTourPOI.title,restrictedTourPOI.player_type,restrictedTourPOI.tour_idx,restrictedTourPOI.idx));
        startActivitySmartGuide(BackNavBarActivity.class, b);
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
