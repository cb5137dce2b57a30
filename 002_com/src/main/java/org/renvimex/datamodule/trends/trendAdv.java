package org.renvimex.datamodule.trends;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.renvimex.datamodule.ProjectData;

public class trendAdv {
    
    /**
     * Deep copy: lists are new, and each axis and tag is copied through its own copy method, so
     * edits to this object never reach orig's lists or elements. Translation maps are new maps, or
     * null when orig's are null. Every other field of orig must be non-null, or a
     * NullPointerException is thrown.
     */
    public void copy(trendAdv orig)
    {
        this.name=new String(orig.name);
        this.desc=new String(orig.desc);
        this.refresh=new Integer(orig.refresh);
        this.number=new Integer(orig.number);
        this.viewAccess=new Integer(orig.viewAccess);
        this.smoothed=new Integer(orig.smoothed);
        this.autoscale=new Boolean(orig.autoscale);
        this.min=new Double(orig.min);
        this.max=new Double(orig.max);
        this.json=new String(orig.json);
        
        this.secondAxes=new ArrayList<>();
        this.groupIDs=new LinkedList<>(orig.groupIDs);
        for(ProjectData.trendAdvDlgAxis a:orig.secondAxes)
        {
            ProjectData.trendAdvDlgAxis ax=new ProjectData.trendAdvDlgAxis();
            ax.copy(a);
            this.secondAxes.add(ax);
        }
        
        this.tags=new ArrayList<>();
        for(trendAdvTag a:orig.tags)
        {
            trendAdvTag t=new trendAdvTag();
            t.copy(a);
            this.tags.add(t);
        }
        
        if(orig.translationName == null)
        {
            this.translationName = null;
        }
        else
        {
            this.translationName = new HashMap<>(orig.translationName);
        }
        
        if(orig.translationDesc == null)
        {
            this.translationDesc = null;
        }
        else
        {
            this.translationDesc = new HashMap<>(orig.translationDesc);
        }
    }
    
    public String name="";
    public String desc="";
    public Integer refresh=1000;
    public Integer number=100;
    public Integer viewAccess=-1;
    public Integer smoothed=0;
    public Boolean autoscale=true;
    public Double min=0.0;
    public Double max=100.0;
    public List<ProjectData.trendAdvDlgAxis> secondAxes=new ArrayList<>();
    public List<trendAdvTag> tags=new ArrayList<>();
    
    public String json="";
    
    public LinkedList <String> groupIDs = new LinkedList <>();
    
    public Map<String,String> translationName = null;
    public Map<String,String> translationDesc = null;
    
}
