/*
 * Describes the app's screen layout: its title, splash background and root action. It also holds
 * the indexes of its top-level view controllers and two description lists. One list covers view
 * controllers, looked up by index or action, and the other covers class styles, looked up by
 * action. ViewControllerDescription uses getViewControllerDescription to resolve child and
 * right-action indexes into these entries.
 */
package fr.solrivo.smartguide.data.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppStructure implements Serializable{

    private String TAG = "AppStructure";

    public int schemaVersion;
    public String title;
    public boolean introductionActivity;
    public String action;
    public String backgroundSplash;

    /**
     * Holds indexes that refer to the idx values of entries in viewControllerDescriptions.
     */
    public List<Integer> viewControllers;
    public List<ViewControllerDescription> viewControllerDescriptions;
    public List<ClassStyleDescription> classStyleDescriptions;

    /**
     * Scans in list order and returns the first style whose action equals the argument, or null
     * when none does.
     */
    public ClassStyleDescription getClassStyleDescription(String action){
        ClassStyleDescription classStyleDescription = null;
        for(ClassStyleDescription classDescription : classStyleDescriptions){
            if (classDescription.action.equals(action)){
                classStyleDescription = classDescription;
                break;
            }
        }
        return classStyleDescription;
    }

    /**
     * Returns the first description with a matching idx, or null; if two share an idx, only the
     * first is ever found.
     */
    public ViewControllerDescription getViewControllerDescription(int idx){
        ViewControllerDescription viewControllerDescription = null;
        for(ViewControllerDescription viewController : viewControllerDescriptions){
            if (viewController.idx == idx){
                viewControllerDescription = viewController;
                break;
            }
        }
        return viewControllerDescription;
    }

    /**
     * Unlike the single lookups, this collects every description with the action in list order,
     * and returns an empty list when none match.
     */
    public List<ViewControllerDescription> searchForViewControllerList(String action){
        List<ViewControllerDescription> matchingViewControllers = new ArrayList<>();
        for (ViewControllerDescription viewControllerDescription : this.viewControllerDescriptions){
            if (viewControllerDescription.action.equals(action)){
                matchingViewControllers.add(viewControllerDescription);
            }
        }
        return matchingViewControllers;
    }

    @Override
    public String toString(){
        String ret = "";
        ret += "schemaVersion = " + this.schemaVersion + "\n";
        ret += "title = " + this.title + "\n";
        ret += "action = " + this.action + "\n";
        ret += "viewControllers = " + this.viewControllers + "\n";
        ret += "backgroundSplash = " + this.backgroundSplash + "\n";
        ret += "======== DESCRIPTION =========\n";
        for(ViewControllerDescription desc : this.viewControllerDescriptions){
            ret += desc.toString();
        }
        ret += "======== CLASS STYLE DESCRIPTION ========\n";
        for(ClassStyleDescription desc : this.classStyleDescriptions){
            ret += desc.toString();
        }
        return ret;
    }

}
