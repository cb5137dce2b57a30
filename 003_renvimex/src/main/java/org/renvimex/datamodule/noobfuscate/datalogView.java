package org.renvimex.datamodule.noobfuscate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class datalogView {

	public datalogView () {}
	
	public datalogView(datalogView src) {
		copy(src);
	}
	
	/**
	 * The given dlgTags list is stored as it is, not copied. Fields not passed in keep their
	 * defaults.
	 */
	public datalogView(String name, String desc, String datalog, List<dlgTagsData> dlgTags, Boolean showInMenu, Boolean hideID, Boolean hideDate)
	{
		this.name = name;
		this.desc = desc;
		this.datalog = datalog;
		this.dlgTags = dlgTags;
		this.showInMenu = showInMenu;
		this.hideID = hideID;
		this.hideDate = hideDate;
	}
	
	/**
	 * Deep copy. Every String, Boolean, Integer, map and list field of src must be non-null: new
	 * String(null), unboxing a null Boolean or Integer, and the collection copy constructors all
	 * throw NullPointerException. datalogTags is not copied and keeps this object's value.
	 */
	public final void copy(datalogView src) {//this is object to be filled, src is original
		this.name = new String(src.name);
		this.desc = new String(src.desc);
		this.datalog = new String(src.datalog);

		this.dlgTags = new ArrayList<dlgTagsData>();
		for (dlgTagsData dlgTag: src.dlgTags) {
			this.dlgTags.add(new dlgTagsData(dlgTag));
		}

		this.colsWidth = new String (src.colsWidth);//Column widths
		this.hiddenCols = new String (src.hiddenCols);//Hidden columns
		// textScale defaults to null, so it is the only field here checked before copying.
		this.textScale = (src.textScale == null ? null : new Integer(src.textScale));//Text scale
		
		this.showInMenu = new Boolean(src.showInMenu);//Show in menu
		this.hideID = new Boolean(src.hideID);//Hide ID
		this.hideDate = new Boolean(src.hideDate);//Hide date/time
	
		// The maps hold String values, so a new HashMap over the same entries shares nothing
		// mutable with src.
		this.nameLangs = new HashMap<String,String>(src.nameLangs);//Translation of Name/Title into more languages
		this.descLangs = new HashMap<String,String>(src.descLangs);//Translation of Description into more languages
		
		this.viewAcess = new Integer(src.viewAcess);//Permissions for view
		this.writeAcess = new Integer(src.writeAcess);//Permissions for write
		this.AccessWriteGroupIDs = new LinkedList<String>(src.AccessWriteGroupIDs);//ID-s of groups
		this.AccessReadGroupIDs = new LinkedList<String>(src.AccessReadGroupIDs);//ID-s of groups
	}
	
	public String name = "";//Name (Title) of data-log view in primary app language 
	public String desc = "";//Description of view in primary app language
	public String datalog = "";//Name of datalog
	public Boolean showInMenu = true;//Show this view in menu
	public Boolean hideID = false;//Hide ID in the view
	public Boolean hideDate = false;//Hide Date/time in the view
	public List<String> datalogTags = null;//Attributed display tags of logging
	public List<dlgTagsData> dlgTags = new ArrayList<dlgTagsData>();//Attributed display tags of logging
	
	public String colsWidth = "";//Force width for every column in table in % of table width (/%/%/%/.../%/). Order and number must be the same as columns in data-logging.
	public String hiddenCols = "";//Hidden columns in table (/i1/i2/.../in/)
	public Integer textScale = null;//Text percentage scale of whole table, relative to other elements in view
	
	public Map<String,String> nameLangs = new HashMap<String,String>();//Translation of Name/Title into more languages
	public Map<String,String> descLangs = new HashMap<String,String>();//Translation of Description into more languages
	
	public Integer viewAcess = -1;//Permissions for view
	public Integer writeAcess = -1;//Permissions for write
	public LinkedList<String> AccessReadGroupIDs = new LinkedList<String>();//ID-s of groups with read access
	public LinkedList<String> AccessWriteGroupIDs = new LinkedList<String>();//ID-s of groups with write access
	
}
