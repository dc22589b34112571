/*
 * Describes one screen: an index, an action and a map of untyped properties. The property key
 * names are read from string resources. Title, tab title and icons are looked up in the map as
 * strings. A right-action index, and a list of child indexes, are looked up as well. Both are
 * resolved into other descriptions through the AppStructure passed in. The description can also be
 * printed or serialized to JSON with Jackson.
 */
package fr.solrivo.smartguide.data.structure;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.solrivo.smartguide.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ViewControllerDescription implements Serializable{

    private String TAG = "ViewControllerDescription";

    public int idx;
    public String action;
    public HashMap<String, Object> descriptions;

    /**
     * Matches by key equality; if no key matches, the loop ends with desc reset to null.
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

    /**
     * The cast needs a String value; any other non-null value type makes it throw
     * ClassCastException. The same applies to the three tab getters below.
     */
    public String getTitle(Context context){
        return (String)getDescription(context.getResources().getString(R.string.default_title));
    }

    public String getTabTitle(Context context){
        return (String)getDescription(context.getResources().getString(R.string.default_tab_title));
    }

    public String getIconFile(Context context){
        return (String)getDescription(context.getResources().getString(R.string.default_tab_icon));
    }

    public String getSelectedIconFile(Context context){
        return (String) getDescription(context.getResources().getString(R.string.selected_tab_icon));
    }

    public String getAction(){
        return this.action;
    }

    public int getIdx(){
        return this.idx;
    }

    /**
     * Returns null when the key is absent, and also when no description in appStructure has the
     * stored index.
     */
    public ViewControllerDescription getRightActionViewController(Context context, AppStructure appStructure){
        ViewControllerDescription right = null;
        if (this.getDescription(context.getResources().getString(R.string.default_right_action_id)) != null){
            // The stored value must be an Integer; a missing value has already been excluded
            // above.
            int rightActionIdx = (Integer)this.getDescription(context.getResources().getString(R.string.default_right_action_id));
            right = appStructure.getViewControllerDescription(rightActionIdx);
        }
        return right;
    }

    /**
     * Keeps the order of the child index list, not the order of appStructure. For example,
     * children [4, 2] give the descriptions for 4 then 2. An index with no matching description is
     * skipped. Returns an empty list when the key is absent.
     */
    public List<ViewControllerDescription> getOrderedViewControllerChildren(Context context, AppStructure appStructure){
        List<ViewControllerDescription> orderedViewControllerChildren = new ArrayList<>();
        List<Integer> viewControllerChildrenIdx = (List<Integer>)this.getDescription(context.getResources().getString(R.string.default_view_controllers));
        if (viewControllerChildrenIdx != null) {
            for (int idx : viewControllerChildrenIdx) {
                for (ViewControllerDescription viewControllerChild : appStructure.viewControllerDescriptions) {
                    if (viewControllerChild.getIdx() == idx) {
                        // This adds the first description with that idx once for every matching
                        // entry, so duplicate idx values add the same entry more than once.
                        orderedViewControllerChildren.add(appStructure.getViewControllerDescription(idx));
                    }
                }
            }
        }
        return orderedViewControllerChildren;
    }

    /**
     * Gives one icon per ordered child in the same order, and an entry is null when a child has no
     * icon key.
     */
    public List<String> getChildrenIcons(Context context, AppStructure appStructure){
        List<String> childrenIcons = new ArrayList<>();
        List<ViewControllerDescription> viewControllerChildren = this.getOrderedViewControllerChildren(context, appStructure);
        if (viewControllerChildren != null) {
            for (ViewControllerDescription children : viewControllerChildren) {
                childrenIcons.add(children.getIconFile(context));
            }
        }
        return childrenIcons;
    }

    @Override
    public String toString(){
        String ret = "";
        ret += "idx = " + this.idx + "\n";
        ret += "action = " + this.action + "\n";
        Set set = this.descriptions.keySet();
        Iterator it = set.iterator();
        while(it.hasNext()){
            String cle = (String)it.next();
            Object val = descriptions.get(cle);
            ret += "descriptions : K = " + cle + " / V = " + val + "\n";
        }
        return ret;
    }

    /**
     * Jackson writes the public fields plus the getters that take no arguments, such as getAction
     * and getIdx; returns null if serialization fails.
     */
    public String toJson(){
        String jsonContent = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            jsonContent = mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return jsonContent;
    }

}
