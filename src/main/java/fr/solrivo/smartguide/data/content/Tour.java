package fr.solrivo.smartguide.data.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class features the structure of a Tour ("parcours", "visite"): the POIs it visits, in order,
 * and the map they are shown on.
 */
public class Tour implements Serializable {

    /** Index of the tour. */
    public int idx;
    /** The referenced map in AppContent.maps. */
    public int map_idx;
    /** The referenced POIs in AppContent.pois, in visit order. */
    public List<Integer> pois_idx = new ArrayList<Integer>();

    /**
     * The text is for logs. For example, POIs 4 and 7 print as "pois_idx = [4, 7]", as indices,
     * not POIs.
     */
    public String toString() {
        return "=== Tour idx = " + this.idx + " ===\n"
                + "map_idx = " + this.map_idx + "\n"
                + "pois_idx = " + this.pois_idx + "\n";
    }
}
