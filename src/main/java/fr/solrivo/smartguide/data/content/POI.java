package fr.solrivo.smartguide.data.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class features the structure of a POI object. POIs refer to Media and Maps.
 */

public class POI implements Serializable {

    //POI properties
    public String cartel_number;
    public String extras;
    public int idx;
    public String title;
    public String subtitle;
    public String long_text;
    public String short_text;
    public int player_type;
    public List<Integer> related_pois_idx;
    public List<Media.MediaRole> medias_roles;
    public String sort_key;
    /** Pins of this POI on the maps */
    public List<MapPoint> map_points;
    public boolean isHidden;
    public String button_url;

    /**
     * Text fields default to "" and lists to empty, so getters avoid nulls unless JSON sets them
     * to null.
     */
    public POI() {
        this.cartel_number = "";
        this.title = "";
        this.subtitle = "";
        this.short_text = "";
        this.long_text = "";
        this.sort_key = "";
        this.button_url = "";
        this.isHidden = false;
        this.related_pois_idx = new ArrayList<Integer>();
        this.medias_roles = new ArrayList<Media.MediaRole>();
        this.map_points = new ArrayList<MapPoint>();
    }

    // medias accessors

    public List<Media> mediasWithRoleAndCategory(Media.MediaRoleType role, Media.MediaCategory category) {
        List<Media> medias = new ArrayList<Media>();
        for (Media.MediaRole mediaRole : this.medias_roles) {
            // Dereferences mediaRole.media. Roles keep the Media created by the MediaRole
            // constructor unless replaced, and that Media has a null category.
            if (mediaRole.role == role && mediaRole.media.media_category == category)
                medias.add(mediaRole.media);
        }
        return medias;
    }

    /** main media with a the specified role and category. */
    public Media mediaWithRoleAndCategory(Media.MediaRoleType role, Media.MediaCategory category) {
        List<Media> medias = mediasWithRoleAndCategory(role, category);
        // "Main" means the first match in medias_roles order.
        return medias.isEmpty() ? null : medias.get(0);
    }

    /**
     * This constructor leaves isHidden false and stores the caller's lists directly. Null lists
     * make the accessors throw.
     */
    public POI(String button_url, String cartel_number, String extras, int idx, String long_text, List<Media.MediaRole> medias_roles, int player_type, List<Integer> related_pois_idx,
               String short_text, String sort_key, String subtitle, String title, List<MapPoint> map_points) {
        this.cartel_number = cartel_number;
        this.extras = extras;
        this.idx = idx;
        this.long_text = long_text;
        this.medias_roles = medias_roles;
        this.player_type = player_type;
        this.related_pois_idx = related_pois_idx;
        this.short_text = short_text;
        this.sort_key = sort_key;
        this.subtitle = subtitle;
        this.title = title;
        this.map_points  = map_points ;
        this.button_url = button_url;
    }

    /**
     * The proper coverflow photo, if there is one. Otherwise the player photo.
     * @return A Media Object
     */
    public Media coverflowPhoto() {
        Media img = mediaWithRoleAndCategory(Media.MediaRoleType.MediaRoleCoverflow, Media.MediaCategory.MediaCategoryImage);
        // A coverflow image is preferred, with the player image as fallback. The result may still
        // be null.
        if (img == null)
            img = playerPhoto();
        return img;
    }

    /**
     * The proper list photo, if there is one. Otherwise the player photo.
     * @return A Media Object
     */
    public Media listPhoto() {
        Media img = mediaWithRoleAndCategory(Media.MediaRoleType.MediaRoleList, Media.MediaCategory.MediaCategoryImage);
        if (img == null)
            img = playerPhoto();
        return img;
    }

    /**
     * @return the proper player photo
     */
    public Media playerPhoto() {
        return mainPhoto();
    }

    /**
     * Returns (or nil) the main photo.
     * @return A Media Object
     */
    public Media mainPhoto() {
        return mediaWithRoleAndCategory(Media.MediaRoleType.MediaRolePlayer, Media.MediaCategory.MediaCategoryImage);
    }

    /**
     * Returns (or nil) the main audio.
     * @return A Media Object
     */
    public Media mainAudio() {
        return mediaWithRoleAndCategory(Media.MediaRoleType.MediaRolePlayer, Media.MediaCategory.MediaCategoryAudio); }

    /**
     * Returns (or nil) the main video.
     * @return The main video Media object
     */
    public Media mainVideo() {
        return mediaWithRoleAndCategory(Media.MediaRoleType.MediaRolePlayer, Media.MediaCategory.MediaCategoryVideo);
    }

    /**
     * Returns (or nil) the main HTML.
     * @return The main html Media object
     */
    public Media mainHTML() {

        return mediaWithRoleAndCategory(Media.MediaRoleType.MediaRolePlayer, Media.MediaCategory.MediaCategoryHTML);
    }

    /**
     * Returns the pin of this POI on the given map, taking the first match if the POI has several
     * on the same map.
     */
    public MapPoint mapPoint(int mapIdx) {
        for (MapPoint mp : map_points) {
            if (mp.map_idx == mapIdx)
                return mp;
        }
        return null;
    }

    /** returns the map_idx of the first MapPoint in POI.map_points */
    public Integer getMapIdx() {
        // Returns the map of the first pin, or null when there are no pins or the list is null.
        if (this.map_points != null) {
            for (MapPoint mp : this.map_points) {
                return mp.map_idx;
            }
        }
        return null;
    }

    /**
     * Counts only additional media that are images.
     */
    public int additionalMediasCount() {
        int count = 0;
        for (Media.MediaRole mediaRole : this.medias_roles) {
            if ( mediaRole.role == Media.MediaRoleType.MediaRoleAdditional && mediaRole.media.media_category == Media.MediaCategory.MediaCategoryImage )
                count++;
        }
        return count;
    }

    /**
     * @return Same as title unless there is a cartel number, in which case it's the concatenation "N. Title"
     */
    public String getTitleCartel() {
        // Example: cartel "12" and title "Venus" give "12. Venus".
        if(this.cartel_number != null && !this.cartel_number.isEmpty()) {
            return this.cartel_number + ". " + this.title;
        }
        return this.title;
    }

    public String toString() {
        String s = "=== POI idx = " + this.idx + " ===\n"
                + "player_type = " + this.player_type + "\n"
                + "cartel_number = " + this.cartel_number + "\n"
                + "title = " + this.title + "\n"
                + "subtitle = " + this.subtitle + "\n"
                + "short_text = " + this.short_text + "\n"
                + "long_text = " + this.long_text + "\n"
                + "sort_key = " + this.sort_key + "\n"
                + "extras = " + this.extras + "\n"
                + "button_url = " + this.button_url + "\n"
                + "medias_roles = " + this.medias_roles + "\n"
                + "related_pois_idx = " + this.related_pois_idx + "\n";

        return s;
    }
}
