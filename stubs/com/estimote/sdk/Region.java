// Small replacement written for SmartGuide, not the real Estimote SDK: the Region AppSession ranges.
package com.estimote.sdk;

import java.util.UUID;

/**
 * A set of iBeacons: a null proximity UUID, major or minor matches any value.
 */
public class Region {

    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    boolean matches(Beacon beacon) {
        return (proximityUUID == null || proximityUUID.equals(beacon.proximityUUID))
                && (major == null || major == beacon.major)
                && (minor == null || minor == beacon.minor);
    }

    @Override
    public String toString() {
        return "Region[" + identifier + " " + proximityUUID + " " + major + " " + minor + "]";
    }
}
