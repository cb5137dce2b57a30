package org.renvimex.datamodule.trends;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class trendAdvTag
{
    /**
     * Copies every field of t. A null String, Integer or Double field in t throws
     * NullPointerException. The translation map is new, but its lists are shared with t.
     */
    public void copy(trendAdvTag t)
    {
        this.tag=new String(t.tag);
        this.address=new String(t.address);
        this.desc=new String(t.desc);
        this.unit=new String(t.unit);
        this.color=new String(t.color);
        this.style=new String(t.style);
        this.secondAxis=new Integer(t.secondAxis);
        this.type=new String(t.type);
        this.thickness = new Double( t.thickness );
        if (t.translation==null)
        this.translation=null;
        else
        this.translation=new HashMap<>(t.translation);
    }
    
    public String tag="";
    public String address="";
    public String desc="";
    public String unit="";
    public String color="#EDC240";
    public String style="";
    public Integer secondAxis=-1;
    public String type="a";
    public Double thickness = 1.0;
    public Map<String, List<String>> translation = null;
}
