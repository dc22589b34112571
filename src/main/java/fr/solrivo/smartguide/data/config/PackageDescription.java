package fr.solrivo.smartguide.data.config;

import java.io.Serializable;
import java.util.Date;

/**
 * Contains items to be exposed in the Menu View. A package can be downloaded and played,
 or one of its additional actions can be performed.
 */

public class PackageDescription implements Serializable {

    public int package_id;
    /** Pour la version des packages locaux (extraits de l'APK) */
    public int version;
    public int packaging;
    /** PUF ou Unique ID du package. */
    public String package_unique_id;
    /** (+) Lien vers l'archive distante. */
    public String package_url;
    /** PUF du package. */
    public String package_title;
    public String app_icon_name;
    /** (+) Date de mise à jour de ce package sur le serveur distant */
    public Date package_date;
    public String locale;
    public String content_language;
    /**
     * A separate locales array that getLanguage does not consult.
     */
    public String[] locales;
    /** (+) Guid du contenu du package */
    public String guid;
    /** (+) Résumé du contenu du package */
    public String summary;
    /** (+) Url de l'image liée à ce package lisible dès l'écran des packages dispos à télécharger. */
    public String summary_image_url;
    /** (+) Taille du fichier archive .zip (à l'état compressé) */
    public String package_filesize;
    public String icon_url;
    /** (+/avancé) Groupe d'id (pour le paiement in-app) du package, au Play Store. */
    public String in_app_id;
    public String framework;
    public String extras;

    /**
     * content_language takes precedence over locale. This returns null only when both are null,
     * and such a package never matches a language lookup.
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
