/*
 * Plain holder pairing a title and subtitle, set once through the constructor.
 */
package fr.solrivo.smartguide.events;

public class GeofenceEvent {
    public String subtitle;
    public String title;

    public GeofenceEvent(String subtitle, String title) {
        this.subtitle = subtitle;
        this.title = title;
    }
}
