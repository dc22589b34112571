package fr.solrivo.smartguide.data.content;

import android.graphics.PointF;

/**
 * This class is used to calibrate maps to be geolocalizeable.
 */

public class CalibrationPoint {

    /**
     * Latitude
     */
    public float lat;
    /**
     * Longitude
     */
    public float lng;
    /**
     * X position
     */
    public float x;
    /**
     * Y position
     */
    public float y;

    /**
     * The returned PointF stores lat in x and lng in y.
     */
    public PointF coordinate(){
        return new PointF(lat,lng);
    }

    public PointF point(){
        return new PointF(x,y);
    }


}
