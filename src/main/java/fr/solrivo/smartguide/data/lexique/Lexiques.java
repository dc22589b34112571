/*
 * Wraps the list of glossary entries that Gson reads from a JSON document.
 */
package fr.solrivo.smartguide.data.lexique;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Lexiques {
    /**
     * Filled from the JSON array named "Lexique".
     */
    @SerializedName("Lexique")
    public List<Lexique> lexiqueList;

    public List<Lexique> getLexiqueList() {
        return lexiqueList;
    }

}
