/*
 * Gson model of a summary holding its text under "$" and its type under "@type".
 */
package fr.solrivo.smartguide.data.xmlfeed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Summary implements Serializable{
    @SerializedName("$")
    public String description;

    @SerializedName("@type")
    public String type;


}
