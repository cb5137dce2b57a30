/*
 * Describes one plotted series of an advanced trend, with its tag, address, unit, color, line
 * style, axis index and fill settings, and duplicates it on request. copy takes the scalar fields
 * directly and rebuilds the translation map with a new LinkedList for every key, so the copy
 * shares no list with the original. A null map stays null.
 */
package org.renvimex.datamodule.trends;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class trendAdvTag{
    public String tag = "";
    public String address = "";
    public String desc = "";
    public String unit = "";
    public String color = "#EDC240";
    public String style = "";
    public Integer secondAxis = -1;
    public String type = "a";
    public Double thickness = 1.0;
    public Boolean fill = false;
    public String fillAlpha = "";
    public Boolean bar = false;
    
    public Map<String,List<String>> translation = null;  
    
    public trendAdvTag(){

    }
    
    /**
     * orig must be non-null; the first field read in copy would throw NullPointerException
     * otherwise.
     */
    public trendAdvTag(trendAdvTag orig){
        copy(orig);
    }
    
    public final void copy(trendAdvTag orig){
        this.tag = orig.tag;
        this.address = orig.address;
        this.desc = orig.desc;
        this.unit = orig.unit;
        this.color = orig.color;
        this.style = orig.style;
        this.secondAxis = orig.secondAxis;
        this.type = orig.type;
        this.thickness = orig.thickness;
        this.fill = orig.fill;
        this.fillAlpha = orig.fillAlpha;
        // If reading bar throws, bar keeps its current value, false for a new object.
        try{
            this.bar = orig.bar;
        }catch(Exception ex){
        }
        
        if (orig.translation==null)
            this.translation = null;
        else{
            // Keys keep their order only as far as HashMap allows; the per-key lists keep the
            // original element order.
            this.translation = new HashMap<String,List<String>>();
            for (Map.Entry<String,List<String>> pair : orig.translation.entrySet()) {
                List<String> values = pair.getValue();
                List<String> valuesCopy = new LinkedList<>();
                // Copying String references is enough here, since Strings are immutable and only
                // the list objects need to be separate.
                for(String str: values){
                    valuesCopy.add(str);
                }
                this.translation.put(pair.getKey(),valuesCopy);
            }
        }
        
        
    }
}
