package org.renvimex.datamodule.trends;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class trendAdvTag {
    
    /**
     * Translation gets a new map that shares its lists with orig. Every other field of orig must
     * be non-null, or a NullPointerException is thrown.
     */
    public void copy(trendAdvTag orig)
    {
        this.tag=new String(orig.tag);
        this.address=new String(orig.address);
        this.desc=new String(orig.desc);
        this.unit=new String(orig.unit);
        this.color=new String(orig.color);
        this.style=new String(orig.style);
        this.secondAxis=new Integer(orig.secondAxis);
        this.type=new String(orig.type);
        if(orig.translation == null)
        {
            this.translation = null;
        }
        else
        {
            this.translation = new HashMap<>(orig.translation);
        }
    }

    public String tag="";
    public String address="";
    public String desc="";
    public String unit="";
    public String color="#EDC240";
    public String style="";
    public Integer secondAxis=-1;
    public String type="a";
    public Map<String,List<String>> translation = null;
}
