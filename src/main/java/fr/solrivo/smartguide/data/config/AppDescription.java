/*
 * Holds the fields of a parsed app description, accepted only when its schema_version equals the
 * expected schema number. Helpers derive the content language, the two-step mode and the last
 * segment of directory_path. They read fields and compute on demand, so the fields must be filled
 * before they are called.
 */
package fr.solrivo.smartguide.data.config;

import java.util.Date;

/**
 * This class features the structure of the appDescription configuration object (appDescription.json).
 */
public class AppDescription {

    /**
     * Instance field rather than a constant, so it is part of each object; isValid compares
     * schema_version against it.
     */
    public int SCHEMA_VERSION_APP_DESCRIPTION = 2;

    public int idx;
    public int schema_version;
    public String cms_version ;
    public Date package_date ;
    public String guid ;
    public String title ;
    public String app_icon_name ;
    public String locale ;
    public boolean hd_mode ;
    /**
     * Boxed, so it stays null when absent, unlike the boolean fields which default to false.
     */
    public Integer image_hd_tile_size;
    public boolean bkg_audio_enabled;
    public boolean disable_ken_burns;
    public String content_language;
    public String git_hash_cms;
    public String platform;
    public String framework;
    public String two_steps_url;
    public String analytics_provider;
    public String analytics_key;
    public String directory_path;
    public String push_id;
    public String store_app_id;
    public String extras;


    public String toString() {
        return "idx: " + idx + "\n"
                + "schema_version: " + schema_version + "\n"
                + "cmsVersion: " + cms_version + "\n"
                + "packageDate: " + package_date + "\n"
                + "guid: " + guid + "\n"
                + "title: " + title + "\n"
                + "appIconName: " + app_icon_name + "\n"
                + "locale: " + locale + "\n"
                + "hdMode: " +  hd_mode + "\n"
                + "imageHdTileSize: " +  image_hd_tile_size + "\n"
                + "bkg_audio_enabled: " + bkg_audio_enabled + "\n"
                + "disableKenBurns: " + disable_ken_burns + "\n"
                + "contentLanguage: " + content_language + "\n"
                +  "git_hash_cms: " + git_hash_cms + "\n"
                + "platform: " + platform + "\n"
                + "framework: " + framework + "\n"
                + "two_steps_url: " + (two_steps_url != null ? two_steps_url : "null")  + "\n"
                + "analytics_provider: " +  (analytics_provider != null ? analytics_provider : "null") + "\n"
                + "analytics_key: " +  (analytics_key != null ? analytics_key : "null") + "\n"
                + "directoryPath: " + (directory_path != null ? directory_path : "null") + "\n"
                + "pushId: " + (push_id != null ? push_id : "null")  + "\n"
                + "storeAppId: " + (store_app_id != null ? store_app_id : "null") + "\n"
                + "extras: " + (extras != null ? extras : "null") + "\n";
    }

    /**
     * Only an exact match counts: schema_version 1 or 3 are both rejected.
     */
    public boolean isValid() {
        return schema_version == SCHEMA_VERSION_APP_DESCRIPTION;
    }

    /**
     * Null and empty URLs both mean not two-step.
     */
    public boolean isTwoSteps() {
        return two_steps_url != null && two_steps_url.length() >0;
    }

    /**
     * Takes the last "/"-separated segment: "a/b/c" gives "c", and "a/b/" gives "b" because split
     * drops trailing empty strings; a null directory_path throws NullPointerException.
     */
    public String directoryName() {
        String[] splitString = directory_path.split("/");
        return splitString[splitString.length - 1];
    }

    /**
     * Same computation as directoryName, so both return the same segment.
     */
    public String packageUid() {
        String[] splitString = directory_path.split("/");
        return splitString[splitString.length - 1];
    }

    /**
     * content_language wins over locale; null only when both are null.
     */
    public String getLanguage() {
        if (content_language != null) {
            return content_language;
        }
        else if (locale != null) {
            return locale; // fallback
        }

        return null;
    }
}
