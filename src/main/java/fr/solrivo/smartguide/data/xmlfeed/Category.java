/*
 * Gson model of a category, reading its term from the "@term" key.
 */
package fr.solrivo.smartguide.data.xmlfeed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category implements Serializable {
    @SerializedName("@term")
    public String term;

}
