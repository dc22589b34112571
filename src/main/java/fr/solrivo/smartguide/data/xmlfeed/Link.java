/*
 * Gson model of a link whose text comes from the "$" key and whose target comes from the "@href"
 * key.
 */
package fr.solrivo.smartguide.data.xmlfeed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Link implements Serializable {
    @SerializedName("$")
    public String description;


    @SerializedName("@href")
    public String href;
}
