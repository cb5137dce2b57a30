package org.renvimex.datamodule.trends;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class trendAdvTag {
	
	/**
	 * Every field except bar and translation must be non-null in other, or the copy throws.
	 */
	public void copy(trendAdvTag other)
	{
		this.tag=new String(other.tag);
		this.address=new String(other.address);
		this.desc=new String(other.desc);
		this.unit=new String(other.unit);
		this.color=new String(other.color);
		this.style=new String(other.style);
		this.secondAxis=new Integer(other.secondAxis);
		this.type=new String(other.type);
		this.thickness=new Double(other.thickness);
		this.fillAlpha=new String(other.fillAlpha);
		this.fill=new Boolean(other.fill);
		
		try {
			// A null bar keeps this tag's current value.
			this.bar=new Boolean(other.bar);
		} catch (Exception e) {}
		
		if(other.translation==null)
			this.translation=null;
		else
			this.translation = new HashMap<String,List<String>>(other.translation);
		
	}
	
	public String tag="";
	public String address="";
	public String desc="";
	public String unit="";
	public String color = "#EDC240";
	public String style="";
	public Integer secondAxis=-1;
	public String type="a";
	public Double thickness=1d;
	public Boolean fill=false;
	public String fillAlpha="";	
	public Boolean bar=false;	
	public Map<String,List<String>> translation = null;
}
