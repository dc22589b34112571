/*
 * Describes a map image and its geolocation settings. Three calibration points tie map corners to
 * GPS coordinates. A space-separated extras string of key=value tokens is split lazily into
 * tabExtras the first time a getter needs it. Getters for engine, start zoom, start centre and
 * style scan those tokens in order and return the first matching one.
 */
package fr.solrivo.smartguide.data.content;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class features the structure of a Map content.
 * Every map has MediaRoles.
 */

public class Map implements Serializable {

    public Media.MediaRole media_role;
    public List<CalibrationPoint> calibration_points;
    /**
     * Fixed prefix that getUrlMapboxSkinning joins with the style token value.
     */
    private final String startUrlMapbox;
    public String extras;
    public int idx;
    public String title;
    public Boolean geo_localized;
    public String[] tabExtras;


    public Map() {
        this.media_role = new Media.MediaRole();
        this.calibration_points = new ArrayList<CalibrationPoint>();
        startUrlMapbox = "mapbox://styles/example-user/";
    }

    public String toString() {
        String s = "=== Map idx = " + this.idx + " ===\n"
                + "title = " + title + "\n"
                + "geo_localized = " + geo_localized + "\n"
                + "media_role = " + this.media_role + "\n";

        return s;
    }

    /**
     * Returns the first tour whose map_idx equals this map's idx, or null.
     */
    public Tour getTour(AppContent content) {

        for ( Tour tour : content.tours ) {
            if (tour.map_idx == this.idx )
                return tour;
        }

        return null;
    }

    //Geolocalisation

    public List<CalibrationPoint> getCalibration_points() {
        // Calibration data is used only when exactly three points exist; any other count yields
        // null here and 0.0 from the coordinate getters below.
        return calibration_points.size() !=3 ? null : calibration_points;
    }

    /**
     * Point 0 is read as north-west, point 1 as north-east and point 2 as south-east.
     */
    public double getNorthWestLatitude(){
        return calibration_points.size() !=3 ? 0.0 : this.calibration_points.get(0).lat;
    }

    public double getNorthWestLongitude(){
        return calibration_points.size() !=3 ? 0.0 : this.calibration_points.get(0).lng;
    }

    public double getNorthEastLatitude(){
        return calibration_points.size() !=3 ? 0.0 : this.calibration_points.get(1).lat;
    }

    public double getNorthEastLongitude(){

        return calibration_points.size() !=3 ? 0.0 : this.calibration_points.get(1).lng;
    }

    public double getSouthEastLatitude(){

        return calibration_points.size() !=3 ? 0.0 : this.calibration_points.get(2).lat;
    }

    public double getSouthEastLongitude(){

        return calibration_points.size() !=3 ? 0.0 : this.calibration_points.get(2).lng;
    }

    public String getEngine() {
        if (tabExtras == null){
            parseExtras();
        }
        if (tabExtras != null) {
            for (int i = 0; i < tabExtras.length ; i++) {
                // Matching uses contains, so any token holding the word matches; the value is the
                // text after the first "=" up to a second one.
                if (tabExtras[i].contains("engine")){
                    return tabExtras[i].split("=")[1];

                }
            }
        }
        return null;
    }

    public int getStartZoom() {

        // -1 is returned when no start_zoom token exists or its value is not an integer, e.g.
        // "start_zoom=abc".
        int retInt = -1;
        if (tabExtras == null) {
            parseExtras();
        }

        if (tabExtras != null) {
            try {
                for (int i = 0; i < tabExtras.length; i++) {
                    if (tabExtras[i].contains("start_zoom")) {
                        retInt = Integer.parseInt(tabExtras[i].split("=")[1]);
                        return retInt;
                    }
                }
            } catch (NumberFormatException nfe) {
                return retInt;
            }
        }

        return retInt;
    }

    public LatLng getStartLocation() {


        if (tabExtras == null) {
            parseExtras();
        }

        LatLng retLoc = null;

        if (tabExtras != null) {

            try {
                String[]locationStringCoord;
                for (int i = 0; i < tabExtras.length ; i++) {

                    if (tabExtras[i].contains("start_center")){

                        // Example: "start_center=48.85,2.35" gives LatLng(48.85, 2.35); a
                        // non-numeric part ends the search with null.
                        locationStringCoord = tabExtras[i].split("=")[1].split(",");

                        return new LatLng(Double.parseDouble(locationStringCoord[0]), Double.parseDouble(locationStringCoord[1]));
                    }

                }
            } catch (NumberFormatException nfe) {

                return retLoc;

            }
        }

        return null;
    }


    public String getUrlMapboxSkinning(){

        if (tabExtras == null){
            parseExtras();
        }
        if (tabExtras != null) {

            for (int i = 0; i < tabExtras.length; i++) {
                if (tabExtras[i].contains("style")) {
                    // Example: "style=abc123" gives the prefix followed by abc123.
                    return startUrlMapbox + tabExtras[i].split("=")[1];
                }
            }
        }
        return null;
    }

    public void parseExtras() {
        // With null extras tabExtras stays null, so each getter retries the split; once set, later
        // edits to extras are not re-read.
        if (extras != null) {
            tabExtras = extras.split(" ");
        }
    }
}
