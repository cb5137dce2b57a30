/*
 * Holds the settings of one advanced trend chart as public mutable fields with defaults, and
 * builds independent copies of it. copy takes scalar values directly, but rebuilds the group ID
 * list, the second axes, the tags and both translation maps as new collections, so adding to or
 * removing from a copy's collections leaves the original untouched. Each axis and each tag is
 * duplicated through its own copy logic. A null translation map stays null. The fields read after
 * the maps are wrapped in try blocks that keep the current value, or reset to defaults, if reading
 * them throws.
 */
package org.renvimex.datamodule.trends;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.renvimex.datamodule.ProjectData;

public class trendAdv{

    public String name = "";
    public String desc = "";
    public Integer refresh = 1000;
    public Integer number = 100;
    public Integer chartType = 0;
    public Boolean ganttBinary = true;
    public Boolean ganttStacked = false;
    public String ganttLabels = "";    
    public Integer viewAccess = -1;
    public Integer smoothed = 0;
    public Boolean autoscale = true;
    public Double min = 0.0;
    public Double max = 100.0;
    /**
     * Replaced by a fresh list in copy, filled with per-axis copies, so two trends never share one
     * axis list.
     */
    public List<ProjectData.trendAdvDlgAxis> secondAxes = new ArrayList<>();
    public List<trendAdvTag> tags = new LinkedList<trendAdvTag>(); 
    


    public String json = "";

    public LinkedList<String> groupIDs = new LinkedList<String>();
    /**
     * Null means no translations; copy keeps null and an empty map apart instead of turning one
     * into the other.
     */
    public Map<String,String> translationName = null;
    public Map<String,String> translationDesc = null;
    
    public String background = "#FFFFFF";  
    public ProjectData.advTrendVisual visuals = new ProjectData.advTrendVisual();
    public Boolean boxChart = false;

    public trendAdv(){

    }

    /**
     * The new object's field defaults are all overwritten by copy; orig must be non-null or the
     * first assignment throws NullPointerException.
     */
    public trendAdv(trendAdv orig){
        copy(orig);
    }
    
    /**
     * Final so the constructor's call cannot dispatch to an override in a subclass whose own
     * fields are not yet initialised.
     */
    public final void copy(trendAdv orig){
        this.name = orig.name;
        this.desc = orig.desc;
        this.refresh = orig.refresh;
        this.number = orig.number; 
        this.viewAccess = orig.viewAccess;
        this.smoothed = orig.smoothed;  
        this.autoscale = orig.autoscale;  
        this.min = orig.min;
        this.max = orig.max;
        this.json = orig.json;
            
        // Fresh lists come before the loops, so the copy is filled from empty and never appends to
        // the original's lists.
        this.secondAxes =  new ArrayList<ProjectData.trendAdvDlgAxis>();
        this.groupIDs = new LinkedList<String>();
        for (String groupID : orig.groupIDs){
            this.groupIDs.add(groupID);
        }
        for (ProjectData.trendAdvDlgAxis axis : orig.secondAxes){
            ProjectData.trendAdvDlgAxis axisCopy = new ProjectData.trendAdvDlgAxis();
            axisCopy.copy(axis);
            this.secondAxes.add(axisCopy);
        }   
        
        // Each tag goes through the trendAdvTag copy constructor, so tag fields and its
        // translation lists are duplicated too.
        this.tags =  new LinkedList<trendAdvTag>(); 
        for (trendAdvTag tag : orig.tags){
            this.tags.add(new trendAdvTag(tag));
        }
        
        // Entries are copied one by one into a new HashMap; keys and values are Strings, so
        // sharing them cannot leak changes.
        if (orig.translationName==null)
            this.translationName = null;
        else{
            this.translationName = new HashMap<String,String>();
            for (Map.Entry<String,String> pair : orig.translationName.entrySet()) {
                this.translationName.put(pair.getKey(), pair.getValue());
            }
        } 

        if (orig.translationDesc==null)
            this.translationDesc = null;
        else{
            this.translationDesc = new HashMap<String,String>();
            for (Map.Entry<String,String> pair : orig.translationDesc.entrySet()) {
                this.translationDesc.put(pair.getKey(), pair.getValue());
            }
        }     
        
        // On failure background keeps its current value, which is "#FFFFFF" for a freshly
        // constructed object.
        try{
            this.background = orig.background;
        }catch(Exception ex){            
        }
        
        // If the advTrendVisual copy throws, visuals keeps the object it already had, a default
        // one for a new trendAdv.
        try{
            this.visuals = new ProjectData.advTrendVisual(orig.visuals);
        }catch(Exception ex){            
        }
        
        // All four Gantt and chart-type values are handled together: if any assignment throws, all
        // four revert to the field defaults, including those already copied.
        try{
            this.chartType = orig.chartType;
            this.ganttBinary = orig.ganttBinary;
            this.ganttStacked = orig.ganttStacked;
            this.ganttLabels = orig.ganttLabels;
        }catch(Exception ex){ 
            this.chartType=0;  
            this.ganttBinary=true;  
            this.ganttStacked=false;  
            this.ganttLabels=""; 
        }      
        // On failure boxChart keeps its current value, false for a new object.
        try{
            this.boxChart = orig.boxChart;
        }catch(Exception ex){      
        }        
    }  
}
