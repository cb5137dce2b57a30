/*
 * Keeps a reference count for each object ID within each view, stored as a map from view ID to an
 * inner map from object ID to an Integer count. increaseReference and decreaseReference move
 * counts up and down, and an entry is dropped when its count reaches zero. changeID and changeView
 * rename keys while keeping the counts, and Copy and CopyForView replace contents from another
 * instance. Several mutators first add an empty inner map for an unknown view, so calling them
 * also registers that view.
 */
package org.renvimex.datamodule.tagdb;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class TagReferencesForViews implements Serializable
{
    /**
     * Inner maps are raw; the code treats their keys as object IDs and their values as Integer
     * counts.
     */
    private HashMap<String, HashMap> views = new HashMap<String,HashMap>();
    
    /**
     * Clears this instance, then builds a new inner map for each source view entry by entry. Any
     * exception for one view is swallowed, so that view is left out and copying goes on.
     */
    public void Copy(TagReferencesForViews ref)
    {
        getViews().clear();
        HashMap<String,HashMap> viewsTmp = ref.getViews();
        for(String key : viewsTmp.keySet() )
        {
            try
            {
                HashMap obj1 = viewsTmp.get(key);
                HashMap obj2 = new HashMap();
                for(String key2 : (Set<String>)obj1.keySet() )
                {
                    obj2.put(key2, obj1.get(key2));
                }
                views.put(key, obj2);
            }
            catch(Exception e)
            {}
        }
    }
    
    /**
     * Only viewID is replaced; if the source has no such view, the view is removed here too. clone
     * gives a shallow copy of the inner map.
     */
    public void CopyForView(TagReferencesForViews ref, String viewID)
    {
        HashMap objTmp = ref.getViews().get(viewID);
        views.remove(viewID);
        if(objTmp != null)
        {
            views.put(viewID, (HashMap)objTmp.clone() );
        }
    }

    public TagReferencesForViews() {}

    /*
    * Increase reference of specified object ID on given view
    *
    */
    public void increaseReference(String viewID, String objID)
    {
        if (!views.containsKey(viewID))
        {
            HashMap newMap = new HashMap();
            getViews().put(viewID, newMap);
        }
        HashMap v = getViews().get(viewID);

        // Covers a view key that is present but mapped to null.
        if (v == null)
        {
            v = new HashMap();
            getViews().remove(viewID);
            getViews().put(viewID, v);
        }

        // A count of 2 becomes 3, and an unseen ID starts at 1.
        if (v.containsKey(objID))
        {
            Integer i = (Integer) v.get(objID);
            i = i + 1;
            v.remove(objID);
            v.put(objID, i);
        }
        else
        {
            v.put(objID, 1);
        }
    }
    
    /**
     * If viewNewID already exists, its references are overwritten by those of viewOldID. The same
     * ID for both changes nothing.
     */
    public void changeView(String viewOldID, String viewNewID)
    {
        // Also skips the work when viewOldID is absent, so no view is created under viewNewID.
        if (views.containsKey(viewOldID) && !viewOldID.equals(viewNewID))
        {
            HashMap v = views.get(viewOldID);
            views.put(viewNewID, v);
            views.remove(viewOldID);
        }
    }

    public void changeID(String viewID, String objOldID, String objNewID)
    {
        if (!views.containsKey(viewID))
        {
            HashMap newMap = new HashMap();
            getViews().put(viewID, newMap);
        }
        HashMap v = getViews().get(viewID);

        if (v == null)
        {
            v = new HashMap();
            getViews().remove(viewID);
            getViews().put(viewID, v);
        }

        // If objNewID already has a count, it is overwritten rather than added to: old 2 and new 5
        // leave new at 2.
        if (v.containsKey(objOldID))
        {
            Integer i = (Integer) v.get(objOldID);
            v.remove(objOldID);
            v.put(objNewID, i);
        }
    }

    public void removeView(String viewID)
    {
        if (views.containsKey(viewID))
        {
            views.remove(viewID);
        }
    }

    public void removeID(String viewID, String objID)
    {
        if (!views.containsKey(viewID))
        {
            HashMap newMap = new HashMap();
            getViews().put(viewID, newMap);
        }
        HashMap v = getViews().get(viewID);

        if (v == null)
        {
            v = new HashMap();
            getViews().remove(viewID);
            getViews().put(viewID, v);
        }

        // Drops the entry whatever its count, unlike decreaseReference.
        if (v.containsKey(objID))
        {
            v.remove(objID);
        }
    }

    /*
    * Decrease reference of specified object ID on given view
    *
    */
    public void decreaseReference(String viewID, String objID)
    {
        if (!views.containsKey(viewID))
        {
            HashMap newMap = new HashMap();
            getViews().put(viewID, newMap);
        }
        HashMap v = getViews().get(viewID);

        if (v == null)
        {
            v = new HashMap();
            getViews().remove(viewID);
            getViews().put(viewID, v);
        }

        if (v.containsKey(objID))
        {
            Integer i = (Integer) v.get(objID);
            i = i - 1;
            // A count of 1 reaches 0 and is removed, while 3 becomes 2; an absent ID is left
            // unchanged.
            if (i == 0)
            {
                v.remove(objID);
            }
            else
            {
                v.remove(objID);
                v.put(objID, i);
            }

        }
    }

    /**
     * @return the views
     */
    public HashMap<String,HashMap> getViews() {
        // Returns the live map, so changes made by callers act on this instance.
        return views;
    }

    /**
     * @param views the views to set
     */
    public void setViews(HashMap<String,HashMap> views) {
        // Stores the given map itself, not a copy.
        this.views = views;
    }

}
