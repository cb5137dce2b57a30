package org.renvimex.datamodule.tagdb;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * se cuva za Data
 * za sekoj komponent koj ja ima ovaa klasa ke ima po eden HashMap so ID od tagovite so reference
 */
public class TagReferencesForViews implements Serializable {
    /**
     * View ID to a map of tag ID to reference count. Inner maps are raw but hold Integer counts.
     */
    private HashMap<String,HashMap> views;
    
    public TagReferencesForViews(){
        views= new HashMap<String,HashMap>();        
    }
    
    public void Copy(TagReferencesForViews data){
       views.clear();
       
       // This local shadows the field. The target is reached only through this.views.
       HashMap <String,HashMap> views=data.getViews();
       
       for(String key:views.keySet()){
          try{
              // A view whose map fails to copy is skipped without affecting the others.
              HashMap <String,Integer> view=(HashMap <String,Integer>)views.get(key);
              HashMap view_copy=new HashMap <String,Integer>();
              
              for(String id:view.keySet())
                  view_copy.put(new String(id),new Integer(view.get(id)));
              
              this.views.put(key, view_copy);
          }
          catch (Exception err){
          }
       }      
    }
    
    /**
     * Replaces only this view. If data lacks it, the view is removed here. The clone is shallow,
     * but Integer counts cannot change in place.
     */
    public void CopyForView(TagReferencesForViews data, String viewID){
       HashMap <String,HashMap> views=data.getViews();
       
       HashMap view=views.get(viewID);
       
       this.views.remove(viewID);
       
       if(view!=null){
          HashMap view_copy=(HashMap)view.clone();
          this.views.put(viewID, view_copy);
       }
    }
    
    /**
     * Creates the view map if it is absent, or if it is present but null. A new tag starts at 1.
     */
    public void increaseReference(String viewID,String tagID){
        if(views.containsKey(viewID)==false){
           HashMap <String,Integer> m=new HashMap <String,Integer>();      
           views.put(viewID, m);
        }        
        HashMap <String,Integer> map=views.get(viewID);
        
        if(map==null){
           map=new HashMap <String,Integer>();
           views.remove(viewID);
           views.put(viewID, map);           
        }
        
        String key=tagID;
        
        if(map.containsKey(key)==true){
           Integer intger=map.get(key);
           
           Integer integer=new Integer(intger.intValue()+1);
           
           map.remove(key);           
           map.put(key, integer);
        }
        else
           map.put(key,1);
    }

    public void decreaseReference(String viewID,String tagID){
        if(views.containsKey(viewID)==false){
           HashMap <String,Integer> m=new HashMap <String,Integer>();      
           views.put(viewID, m);
        }        
        HashMap <String,Integer> map=views.get(viewID);
        
        if(map==null){
           map=new HashMap <String,Integer>();
           views.remove(viewID);
           views.put(viewID, map);           
        }        
        
        String key=tagID;
        
        if(map.containsKey(key)==true){
           Integer intger=(Integer)map.get(key);
           
           Integer new_int=new Integer(intger.intValue()-1);           
           
           // Entries are removed at zero, so stored counts stay positive. An unknown tag changes
           // nothing, but the view map is still created.
           if(new_int.intValue()==0)
              map.remove(key);
           else{
              map.remove(key);
              map.put(key, new_int);
           }
        }        
    }
    
    public void changeView(String oldViewID,String newViewID){
        if(this.views.containsKey(oldViewID)){            
            HashMap view=this.views.get(oldViewID);
            // Any map already under newViewID is replaced.
            this.views.put(newViewID, view);
            this.views.remove(oldViewID);
        }
    }
  
    public void changeID(String viewID,String oldTagID,String newTagID){
        if(views.containsKey(viewID)==false){
           HashMap <String,Integer> m=new HashMap <String,Integer>();      
           views.put(viewID, m);
        }        
        HashMap <String,Integer> map=views.get(viewID);
        
        if(map==null){
           map=new HashMap <String,Integer>();
           views.remove(viewID);
           views.put(viewID, map);           
        }
        
        String old_key=oldTagID;
        String new_key=newTagID;

        if(map.containsKey(old_key)==true){
           Integer reference_test=(Integer)map.get(old_key);
           
           map.remove(old_key);
           // Overwrites any count already under newTagID instead of adding to it.
           map.put(new_key, reference_test);               
        }        
    }

    public void removeView(String viewID){
        if(this.views.containsKey(viewID)){            
            this.views.remove(viewID);
        }
    }
    
    /**
     * Drops the tag whatever its count.
     */
    public void removeID(String viewID,String tagID){

        if(views.containsKey(viewID)==false){
           HashMap <String,Integer> m=new HashMap <String,Integer>();      
           views.put(viewID, m);
        }        
        HashMap <String,Integer> map=views.get(viewID);
        
        if(map==null){
           map=new HashMap <String,Integer>();
           views.remove(viewID);
           views.put(viewID, map);           
        }        
        
        String key=tagID;
        
        if(map.containsKey(key)==true)
           map.remove(key);
    }
    
    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String,HashMap> getViews() {
        return views;
    }

    public void setViews(HashMap<String,HashMap> views) {
        this.views = views;
    }
}
