/*
 * Holds the package list and looks entries up by language or guid with linear scans in list order.
 */
package fr.solrivo.smartguide.data.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the content of the file "packageDescriptionList.json"(attribute "packages").
 */

public class PackageDescriptionList implements Serializable {

    public List<PackageDescription> packages;

    public PackageDescriptionList(){

        packages = new ArrayList<>();

    }

    /**
     * Returns the first package whose getLanguage equals lang, so with duplicates only the
     * earliest is found.
     */
    public PackageDescription getLanguagePackage(String lang) {
        if (this.packages != null) {
            for(PackageDescription tour : this.packages ) {
                if (tour.getLanguage() != null && tour.getLanguage().equals(lang)) {
                    return tour;
                }
            }
        }

        return null;
    }

    /**
     * Returns null, not an empty list, when packages is null; otherwise every match in list order,
     * possibly none.
     */
    public List<PackageDescription> getLanguagePackages(String lang) {
        List<PackageDescription> data = null;
        if (this.packages != null) {
            data = new ArrayList<>();
            for(PackageDescription tour : this.packages ) {
                if (tour.getLanguage() != null && tour.getLanguage().equals(lang)) {
                    data.add(tour);
                }
            }
        }

        return data;
    }

    /**
     * Entries with a null guid are skipped, so a null argument never matches and yields null.
     */
    public PackageDescription getTourPackage(String guid) {
        if (this.packages != null) {
            for(PackageDescription tour : this.packages ) {
                if (tour.guid != null && tour.guid.equals(guid)) {
                    return tour;
                }
            }
        }

        return null;
    }
}
