package fr.solrivo.smartguide.data.GPS;

/**
 * Helper class that allows mapping GPS points to 2d points with a 3 points plane conversion model.
 */
public class GpsConverter {
    private PointD originPosition;
    private GpsPoint originGps;
    private PointD firstPosition;
    private GpsPoint firstGps;
    private PointD secondPosition;
    private GpsPoint secondGps;

    /**
     * Inits GpsConverter with calibration points
     * @param position0 Position origin in 2d referential
     * @param gpsPoint0 GPS origin in GPS referential
     * @param position1 Position X in 2d referential
     * @param gpsPointX GPS X in GPS referential
     * @param position2 Position Y in 2d referential
     * @param gpsPointY GPS Y in GPS referential
     */
    public GpsConverter(PointD position0, GpsPoint gpsPoint0, PointD position1, GpsPoint gpsPointX, PointD position2, GpsPoint gpsPointY)
    {
        this.originPosition = position0;
        this.originGps = gpsPoint0;
        this.firstPosition = position1;
        this.firstGps = gpsPointX;
        this.secondPosition = position2;
        this.secondGps = gpsPointY;
    }

    /**
     * Converts GPS point to 2d point in the plane referential
     * @param gpsPoint GPS point
     * @return 2d point
     */
    public PointD gpsToPosition(GpsPoint gpsPoint) {
        // kX and kY solve gps - origin = kX*(first - origin) + kY*(second - origin) by Cramer's
        // rule, with longitude as the first axis and latitude as the second.
        double kX = ((gpsPoint.longitude-originGps.longitude)*(secondGps.latitude-originGps.latitude)
                -(secondGps.longitude-originGps.longitude)*(gpsPoint.latitude-originGps.latitude))
                /((firstGps.longitude-originGps.longitude)*(secondGps.latitude-originGps.latitude)
                -(secondGps.longitude-originGps.longitude)*(firstGps.latitude-originGps.latitude));

        double kY = ((gpsPoint.latitude-originGps.latitude)*(firstGps.longitude-originGps.longitude)
                -(firstGps.latitude-originGps.latitude)*(gpsPoint.longitude-originGps.longitude))
                /((firstGps.longitude-originGps.longitude)*(secondGps.latitude-originGps.latitude)
                -(secondGps.longitude-originGps.longitude)*(firstGps.latitude-originGps.latitude));

        // The same weights applied to the 2d calibration points give the position, so the map is
        // affine. With kX=0.5 and kY=0 the result is halfway between origin and first.
        double x = originPosition.x+( firstPosition.x-originPosition.x)*kX+( secondPosition.x-originPosition.x)*kY;
        double y = originPosition.y+( firstPosition.y-originPosition.y)*kX+( secondPosition.y-originPosition.y)*kY;

        return new PointD(x,y);
    }
}
