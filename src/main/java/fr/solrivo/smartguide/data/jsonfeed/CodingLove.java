/*
 * Holds a list of Gif entries from a JSON feed and prints them in order.
 */
package fr.solrivo.smartguide.data.jsonfeed;

import java.util.List;


public class CodingLove {

    public List<Gif> gifs;

    public CodingLove(){

    }

    @Override
    public String toString(){
        // Opens with "gifs : [" and closes with "]", with each Gif's text placed between them.
        String ret = "gifs : [\n";
        for(Gif g : gifs){
            ret += g.toString();
        }
        ret += "]\n";
        return ret;
    }

}
