/*
 * A feed item holding a numeric id, a server id, a URL and a title.
 */
package fr.solrivo.smartguide.data.jsonfeed;


public class Gif{

    public int id;
    public String id_serveur;
    public String url;
    public String title;

    public Gif(){

    }

    @Override
    public String toString(){
        // Prints id_serveur, url and title on separate lines inside braces; the numeric id is left
        // out.
        String ret = "Gif : {\n";
        ret += "id_serveur : " + this.id_serveur + "\n";
        ret += "url : " + this.url + "\n";
        ret += "title : " + this.title + "\n";
        ret += "}\n";
        return ret;
    }

}
