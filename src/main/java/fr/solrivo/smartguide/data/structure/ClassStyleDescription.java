/*
 * Couples an action name with a free-form map of style properties. The map is read as untyped
 * values by key and can be printed for debugging.
 */
package fr.solrivo.smartguide.data.structure;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ClassStyleDescription implements Serializable{

    public String action;
    public HashMap<String, Object> descriptions;

    /**
     * Walks the keys and returns the value of the key equal to the argument. desc is reset after
     * each non-matching key, so the result is null when no key matches. A key stored with a null
     * value also gives null.
     */
    public Object getDescription(String description){
        Object desc = null;
        Set set = this.descriptions.keySet();
        Iterator it = set.iterator();
        while(it.hasNext()){
            String cle = (String)it.next();
            desc = descriptions.get(cle);
            if (cle.equals(description)){
                break;
            }
            desc = null;
        }
        return desc;
    }

    @Override
    public String toString(){
        String ret = "";
        ret += "action = " + this.action + "\n";
        // The line order follows HashMap iteration, so it is not fixed.
        Set set = this.descriptions.keySet();
        Iterator it = set.iterator();
        while(it.hasNext()){
            String cle = (String)it.next();
            Object val = descriptions.get(cle);
            ret += "descriptions : K = " + cle + " / V = " + val + "\n";
        }
        return ret;
    }
}
