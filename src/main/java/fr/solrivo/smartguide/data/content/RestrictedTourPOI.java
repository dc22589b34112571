/*
 * A POI tied to a tour index, serializable along with its POI data.
 */
package fr.solrivo.smartguide.data.content;

import java.io.Serializable;

public class RestrictedTourPOI extends POI implements Serializable {

    public int tour_idx;

    /**
     * Copies every field of the given POI into the superclass constructor, then stores the tour
     * index.
     */
    public RestrictedTourPOI(POI poi, int tour_idx){
        super(poi.button_url, poi.cartel_number, poi.extras, poi.idx, poi.long_text, poi.medias_roles, poi.player_type, poi.related_pois_idx, poi.short_text, poi.sort_key, poi.subtitle, poi.title, poi.map_points);
        this.tour_idx = tour_idx;
    }

    public String toString(){
        String poiString = super.toString();
        // Adds the tour index as a final line after the POI's own text.
        poiString += "tour_idx = " + tour_idx + "\n";
        return poiString;
    }

}
