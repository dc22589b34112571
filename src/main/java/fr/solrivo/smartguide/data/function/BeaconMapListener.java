/*
 * Callbacks for a map screen when a beacon is found with a proximity value, or when none is found.
 */
package fr.solrivo.smartguide.data.function;

public interface BeaconMapListener {
    void onBeaconDetected(Beacon beaconDetected, int beaconProximity);
    void noBeaconDetected();
}
