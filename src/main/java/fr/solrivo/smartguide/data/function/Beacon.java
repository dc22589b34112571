/*
 * A detectable beacon identified by its minor, linked to an optional tour, a map layer and a list
 * of POI indexes that it resolves through AppContent.
 */
package fr.solrivo.smartguide.data.function;

import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.POI;

import java.util.ArrayList;
import java.util.List;

public class Beacon {

    public Integer minor;
    public Integer tour_idx;
    public String map_layer_name;

    public List<Integer> pois_idx = new ArrayList<Integer>();

    /**
     * Returns null when no tour is set; otherwise it returns the map index of that tour.
     */
    public Integer getMapIdx(AppContent appContent){
        if (tour_idx != null){
            return appContent.getTour(tour_idx).map_idx;
        }
        return null;
    }

    /**
     * Resolves each index in order and skips those that AppContent cannot resolve, so the result
     * can be shorter than pois_idx.
     */
    public List<POI> getPOIs(AppContent appContent){
        List<POI> returnPOIsList = new ArrayList<POI>();
        for (int poi_idx : pois_idx){
            POI matchedPOI = appContent.getPOI(poi_idx);
            if (matchedPOI != null){
                returnPOIsList.add(matchedPOI);
            }
        }
        return returnPOIsList;
    }

}
