/*
 * A glossary entry with a reference, optional image file name, title and description, read from
 * JSON through Gson.
 */
package fr.solrivo.smartguide.data.lexique;

import com.google.gson.annotations.SerializedName;

public class Lexique {

	@SerializedName("@ref")
	public String ref;
	public String imageFileName;
	public String description;
	public String title;

    /**
     * Leaves imageFileName null; use the four-argument constructor to set it.
     */
    public Lexique (String ref,String title,String description) {
        super();
        this.ref = ref;
        this.title = title;
        this.description = description;
    }

    public Lexique (String ref,String imageFileName,String title,String description ) {
		super();
		this.ref = ref;
		this.imageFileName = imageFileName;
		this.title = title;
		this.description = description;
	}

}
