package fr.solrivo.smartguide.data.content;

import java.io.Serializable;

/**
 * This class features the structure of a MapPoint object. MapPoints are geolocalisable pins.
 *
 */
public class MapPoint implements Serializable {

    /** The referenced map in AppContent.maps */
    public int map_idx;
    /** The referenced pin media in AppContent.medias */
    public int pin_media_idx;
    /** this is the radius in which the user can see the pin */
    public int geofencing_radius;
    /** The coordinates in the actual Map */
    public double map_x, map_y;
    /** GPS coordinates */
    public double map_lat, map_lng;
    /** should be null by default */
    public Media pinMedia = null;
    /** should be null by default */
    String title;

    public String toString() {
        // Only position and map idx are shown. %.2f formats in the default locale.
        return String.format("x:%.2f y:%.2f map idx:%d", this.map_x, this.map_y, this.map_idx);
    }
}
