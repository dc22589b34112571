package fr.solrivo.smartguide.data.content;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import fr.solrivo.smartguide.R;

import java.io.Serializable;

/**
 * This class features the structure of a Media.
 * It also has the enums MediaRoleType and MediaCategory.
 */

public class Media implements Serializable {

    /** Index of the media */
    public int idx;
    /** The name of the file without extension. */
    public String filename;
    /** The summary. */
    public String summary;
    /** Width. */
    public int full_width;
    /** Height. */
    public int full_height;
    /** Number of pixels of everytile.  */
    public int tile_size;
    /** The type of media. */
    public MediaCategory media_category;
    /** if the maximal zoom level is too big for the graphics card */
    public boolean no_zoom;

    /**
     * Counts how many halvings bring the larger side under R.integer.map_size. With 4000 px and a
     * map_size of 1024, 4000→2000→1000 gives 3 levels.
     */
    public int getZoomLevels(Context context) {
        int count;
        int W = full_width, H = full_height;
        count = 1;
        // Integer division rounds down at each halving.
        while ( H > context.getResources().getInteger(R.integer.map_size)) { H /= 2; count++; }
        int countWidth = 1;
        while ( W > context.getResources().getInteger(R.integer.map_size)) { W /= 2; countWidth++; }
        count = Math.max(count, countWidth);
        return count;
    }

    public static class MediaRole implements Serializable {
        /** Index of the media. */
        public int media_idx;
        /** The role of the media. */
        public MediaRoleType role;
        /** Linked media. */
        public Media media;

        public MediaRole() {
            media = new Media();
        }

        public String toString() {
            // This throws NullPointerException when role is null.
            return String.format("<MediaRole %s/%s>", this.media_idx, this.role.toString());
        }
    }

    public enum MediaRoleType { //pour la déserialisation

        /**
         * Codes are not in declaration order. Deserialization uses fromValue, so only the numbers
         * matter.
         */
        MediaRoleNone(-1), // Unused
        MediaRoleCoverflow(10),  // Image for the coverflow
        MediaRoleList(14),
        MediaRolePlayer(15),  // Image, audio, video for the media player
        MediaRoleAdditional(25),
        MediaRoleMap(18), // Map background
        MediaRolePanorama360(26), // Panorama 360
        ;

        private final int value;

        private MediaRoleType(int value) { this.value = value; }

        public String toString(){
            return "<MediaRoleType " + this.value + ">";
        }

        @JsonValue
        public int value() {
            return value;
        }

        @JsonCreator
        public static MediaRoleType fromValue(int value) {
            for (MediaRoleType c : MediaRoleType.values()) {
                if (c.value == value) {
                    return c;
                }
            }
            // Any unknown code fails deserialization instead of being mapped to MediaRoleNone.
            throw new IllegalArgumentException("Invalid Status type code: " + value);
        }
    }

    public enum MediaCategory {

        /**
         * MediaCategoryNone uses 14, not 0 or -1.
         */
        MediaCategoryNone(14),
        MediaCategoryImage(1),
        MediaCategoryMap(18),
        MediaCategoryAudio(5),
        MediaCategoryVideo(6),
        MediaCategoryHTMLZip(3),
        MediaCategoryHTML(9)
        ;

        private final int value;

        private MediaCategory(int value) { this.value = value; }

        @JsonValue
        public int value() {
            return value;
        }

        @JsonCreator
        public static MediaCategory fromValue(int value) {
            for (MediaCategory c : MediaCategory.values()) {
                if (c.value == value) {
                    return c;
                }
            }
            // Any unknown code fails deserialization.
            throw new IllegalArgumentException("Invalid Status type code: " + value);
        }
    }

    //constructor
    public Media() {}

    public String toString() {
        String s = "=== Media idx = " + this.idx + " ===\n"
                + "filename = " + this.filename + "\n"
                + "summary = " + this.summary + "\n"
                + "mediaCategory = " + this.media_category + "\n";

        return s;
    }
}
