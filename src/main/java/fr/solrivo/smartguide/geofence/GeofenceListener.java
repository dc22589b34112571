package fr.solrivo.smartguide.geofence;

/**
 * Told when the device enters or leaves a geofence; details is the request id given to
 * GeofenceManager.addGeofenceEnter (e.g. "poi:12").
 */
public interface GeofenceListener {

    /**
     * Called once when a zone is entered, and not again until its exit has been reported.
     */
    void onLocationEnter(String details);

    /**
     * Only for a request id whose entry was reported before.
     */
    void onLocationExit(String details);
}
