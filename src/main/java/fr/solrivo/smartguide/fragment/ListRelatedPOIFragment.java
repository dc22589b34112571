/*
 * List of POIs related to the current one, taken from the list_pois description, with every row
 * tied to the single tour given by poi_tour_idx. initDesign first swaps in a view controller built
 * from the class style description, so these keys come from the style when one exists. A tapped
 * row opens that POI with the shared tour index in a BackNavBarActivity.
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
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.StructureManager;

import java.util.ArrayList;
import java.util.List;

public class ListRelatedPOIFragment extends ListFragment {

    private String      TAG = "RelatedPOIListFragment";

    /**
     * POI indices from list_pois; entries with no matching POI are skipped.
     */
    protected List<Integer> poisIdx;
    protected String PARAM_TOUR_IDX = "tourIdx";

    protected int cellType;

    public static ListRelatedPOIFragment newInstance() {
        return new ListRelatedPOIFragment();
    }

    @Override
    public List<SMADataView> getDataView() {
        List<SMADataView> result = new ArrayList<>();
        // Unboxed directly, so poi_tour_idx must be present and an Integer before the list is
        // built.
        int tourIdx = (int) viewController.getDescription(RString(R.string.poi_tour_idx));
        poisIdx = (List<Integer>) viewController.getDescription(RString(R.string.list_pois));
        for (int poiIdx : poisIdx){
            POI poi = appContent.getPOI(poiIdx);
            if (poi != null) {
                // A missing list_cell_type leaves cellType at its previous value, 0 at first.
                if (viewController.getDescription(RString(R.string.list_cell_type)) != null){
                    cellType = (int) viewController.getDescription(RString(R.string.list_cell_type));
                }
                SMADataView dataView = new SMADataView(getCellLayout(cellType));
                dataView.setId(poi.idx);
                dataView.setTitle(poi.getTitleCartel());
                dataView.setSubtitle(poi.subtitle);
                dataView.setImage(poi.listPhoto()!=null?poi.listPhoto().filename:"");
                // Every row gets the same tour index, so each related POI opens in the context of
                // the current tour.
                dataView.setInt(PARAM_TOUR_IDX, tourIdx);
                result.add(dataView);
            }
        }
        return result;
    }

    @Override
    protected void initDesign(String classPath) {
        // With no style description for the class path, the existing view controller is kept
        // unchanged.
        ClassStyleDescription classStyleDescription = appStructure.getClassStyleDescription(classPath);
        if (classStyleDescription != null) {
            viewController = new ViewControllerDescription();
            // Only the descriptions are copied from the style; the new controller holds nothing
            // else.
            viewController.descriptions = classStyleDescription.descriptions;
        }
        // Runs after the replacement, so anything the base initialisation reads from
        // viewController comes from the style-based controller.
        super.initDesign(classPath);
    }

    @Override
    public void onItemClick(SMADataView dataView) {
        Bundle b = new Bundle();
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
