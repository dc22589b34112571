/*
 * Holds scan configuration: two key strings and the list of scan objects that Jackson reads.
 */
package fr.solrivo.smartguide.data.scanmoodstocks;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class MoodstockScan {

    public String MS_API_KEY = "";
    public String MS_API_SECRET = "";

    /**
     * Jackson fills this list from the JSON property "MoodstockScanObjects".
     */
    @JsonProperty("MoodstockScanObjects")
    public List<MoodstockScanObject> moodstockScanObjects;

    public MoodstockScan() {
    }

}
