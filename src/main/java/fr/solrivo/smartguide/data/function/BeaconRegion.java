/*
 * A beacon region defined by a proximity UUID and major, holding its beacons and a flag for hiding
 * undetected POIs.
 */
package fr.solrivo.smartguide.data.function;

import java.util.ArrayList;
import java.util.List;

public class BeaconRegion {

    public String proximity_uuid;
    public Integer major;
    public boolean hide_poi_not_detected;

    public List<Beacon> beacons = new ArrayList<Beacon>();

    public String toString(){
        String ret = "Beacons minor: ";
        for(Beacon b : beacons){
            // Each minor is preceded by ", ", so minors 3 and 5 give "Beacons minor: , 3, 5".
            ret += ", " + b.minor;
        }
        return ret;
    }

}
