package fr.solrivo.smartguide.data.content;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * This class is used to calibrate maps to be geolocalizeable.
 */

public class CalibrationPoint implements Serializable {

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
