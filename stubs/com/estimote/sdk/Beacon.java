// Small replacement written for SmartGuide, not the real Estimote SDK: one ranged iBeacon.
package com.estimote.sdk;

import java.util.UUID;

/**
 * An iBeacon seen during one scan period, with its smoothed signal strength.
 */
public class Beacon {

    final UUID proximityUUID;
    final int major;
    final int minor;
    /** Calibrated RSSI at 1 m, from the advertisement. */
    final int measuredPower;
    /** RSSI smoothed over the scans. */
    final int rssi;

    Beacon(UUID proximityUUID, int major, int minor, int measuredPower, int rssi) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public String toString() {
        return "Beacon[" + proximityUUID + " " + major + "/" + minor + " rssi " + rssi + " power " + measuredPower + "]";
    }
}
