package fr.solrivo.smartguide.data.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class features the structure of a package content (appContent.json).
 * It features all the medias, maps, pois, and tours.
 */
public class AppContent implements Serializable {
    /** Les POIs de l'application (lieux territoriaux comme par exemple "la Tour Eiffel" ou "le Louvre"). */
    public List<POI> pois;
    /** Les Tours de l'application (implémentation technique de ce qui est appelé en pratique les "parcours", "visites"). */
    public List<Tour> tours;
    /** Les Médias de l'application (concrétisation technique des fichier image audio video exploitables). */
    public List<Media> medias;
    /** Les Cartes de l'application (geolocalisées pour y afficher des POIS ou non). */
    public List<Map> maps;
    /** Index du content. */
    public int idx;
    /** Nom de content **/
    public String name;
    /** the current version of the content (to check validity). */
    public int SCHEMA_VERSION_APP_CONTENT = 3;
    /** Schema Version of the content. */
    public int schema_version;


    /**
     * Starts with empty lists so the lookups and toString work on content that sets no fields.
     */
    public AppContent(){
        this.pois = new ArrayList<POI>();
        this.tours = new ArrayList<Tour>();
        this.medias = new ArrayList<Media>();
        this.maps = new ArrayList<Map>();
    }

    /**
     * fetches a Point Of Interest by its ID.
     * @param idx id of the POI
     * @return A Point Of Interest object if the idx matches. Else null.
     */
    public POI getPOI(int idx) {
        // Linear scan that returns the first POI with a matching idx. Duplicates after it are
        // unreachable, and a null list throws.
        for (POI poi : pois) {
            if (poi.idx == idx) {
                return poi;
            }
        }
        return null;
    }

    /**
     * fetches a Tour by its ID.
     * @param idx id of the tour
     * @return A Tour object if the idx matches. Else null.
     */
    public Tour getTour(int idx) {
        for (Tour tour : tours) {
            if (tour.idx == idx) {
                return tour;
            }
        }
        return null;
    }

    /**
     * fetches a Media by its ID.
     * @param idx id of the media
     * @return A Media object if the idx matches. Else null.
     */
    public Media getMedia(int idx){
        for (Media media : medias) {
            if (media.idx == idx) {
                return media;
            }
        }
        return null;
    }

    /**
     * fetches a Map by its ID.
     * @param idx id of the Map
     * @return A Map object if the idx matches. Else null.
     */
    public Map getMap(int idx){
        for (Map map : maps) {
            if (map.idx == idx) {
                return map;
            }
        }
        return null;
    }

    /**
     * Builds the text by repeated concatenation, which is quadratic in the number of entries, and
     * calls each element's toString.
     */
    public String toString() {
        String s = "";
        s +=
            "schema_version : " + schema_version + "\n"
            + "idx : " + idx + "\n"
            + "name : " + name + "\n";

        s += "======== POI ========\n";
        for ( POI poi : pois ) {
            s += poi.toString();
        }

        s += "======== TOUR ========\n";
        for ( Tour tour : tours ) {
            s += tour.toString();
        }

        s += "======== MEDIA ========\n";
        for ( Media media : medias ) {
            s += media.toString();
        }

        s += "======== MAP ========\n";
        for ( Map map : maps ) {
            s += map.toString();
        }

        return s;
    }

    /**
     * True only on an exact match with version 3.
     */
    public boolean isValid() {
        return schema_version == SCHEMA_VERSION_APP_CONTENT;
    }
}
