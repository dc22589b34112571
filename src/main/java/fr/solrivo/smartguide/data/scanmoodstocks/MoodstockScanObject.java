/*
 * A scan target that points to a POI index and a tour index, with its own idx and type strings.
 */
package fr.solrivo.smartguide.data.scanmoodstocks;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MoodstockScanObject implements Serializable {

    /**
     * Jackson maps the snake_case JSON names "poi_idx" and "tour_idx" to these camelCase fields;
     * idx and type keep their own names.
     */
    @JsonProperty("poi_idx")
    public int poiIdx;
    @JsonProperty("tour_idx")
    public int tourIdx;
    public String idx;
    public String type;

}
