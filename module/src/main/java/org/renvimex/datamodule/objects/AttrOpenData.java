package org.renvimex.datamodule.objects;

import java.util.ArrayList;
import java.util.List;

import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.data;

/**
 * Describes what to open and how. getOptions renders it as JavaScript for renvimex.openCommand.
 */
public class AttrOpenData {

	public AttrOpenData() {}
	
	public AttrOpenData(AttrOpenData src) {
		copy(src);
	}
	
	/**
	 * Each scalar copy sits in its own try. A null src field, or a null src, makes new String/new
	 * Boolean/new Integer throw, and this field keeps its current value. For example, lockEnable
	 * stays false. Lists and nested objects are set to null instead when src or the field is null.
	 * tableData is never copied.
	 */
	public void copy(AttrOpenData src) {
		try{this.type = new String(src.type);}catch(Exception ex){};//Type of element to be opened
		try{this.screen = new String(src.screen);}catch(Exception ex){};//File name to be opened
		// A null element of indexes throws inside the loop, and the list then keeps only the
		// elements before it. Null items of connections and connectionsPar become empty strings, so
		// the two index-paired lists keep their length and positions.
		if (src != null && src.indexes!= null)
			try {this.indexes = new ArrayList<String>(); for (String temp: src.indexes) { this.indexes.add(new String(temp)); }} catch(Exception ex){data.printStackTrace(ex);}
		else this.indexes = null;
		if (src != null && src.connections!= null)
			try {this.connections = new ArrayList<String>(); for (String temp: src.connections) { this.connections.add(temp != null ? new String(temp) : new String()); }} catch(Exception ex){}
		else this.connections = null;
		if (src != null && src.connectionsPar!= null)
			try {this.connectionsPar = new ArrayList<String>(); for (String temp: src.connectionsPar) { this.connectionsPar.add(temp != null ? new String(temp) : new String()); }} catch(Exception ex){}
		else this.connectionsPar = null;

		try{this.topToolbar = new Boolean(src.topToolbar);}catch(Exception ex){};//True for open with top toolbar
		try{this.bottomToolbar = new Boolean(src.bottomToolbar);}catch(Exception ex){};//True for open with bottom toolbar
		try{this.scaleTime = new Integer(src.scaleTime);}catch(Exception ex){};//Time in seconds when to reopen view (closed and open with refresh)
		try{this.colorTransparent = new Boolean(src.colorTransparent);}catch(Exception ex){};//True if transparent color
		try{this.color = new String(src.color);}catch(Exception ex){};//Color of opened screen if not transparent
		try{this.page = new Integer(src.page);}catch(Exception ex){};//Page number to be opened in reference (0 for every start)
		try{this.onlineAlarms = new Boolean(src.onlineAlarms);}catch(Exception ex){};//Online alarms
		// Nested objects are rebuilt through their own copy methods or copy constructors, so no
		// nested instance is shared with src.
		if (src != null && src.newWindow!= null) { this.newWindow = new NewWindowData(); this.newWindow.copy(src.newWindow); }
		else this.newWindow = null;
		try{this.target = new Integer(src.target);}catch(Exception ex){};//Window target to which to open
		try{this.targetThisView = new Boolean(src.targetThisView);}catch(Exception ex){};//Open the target inside this view/screen
		try{this.lockEnable = new Boolean(src.lockEnable);}catch(Exception ex){};//True if lock is enabled
		try{this.htmlCode = new String(src.htmlCode);}catch(Exception ex){};//HTML code of element
		try{this.sqlTableConn = new String(src.sqlTableConn);}catch(Exception ex){};//SQL table connection
		try{this.sqlTableTrq = new Integer(src.sqlTableTrq);}catch(Exception ex){};//SQL table requested refresh cycle
		try{this.sqlTableHeaderShow = new Boolean(src.sqlTableHeaderShow);}catch(Exception ex){};//SQL table show header
		try{this.showRowNumber = new Boolean(src.showRowNumber);}catch(Exception ex){};//SQL table show row number
		if (src != null && src.sqlTableHeader!= null) { this.sqlTableHeader = new AttrOpenTableHeader(); this.sqlTableHeader.copy(src.sqlTableHeader); }
		else this.sqlTableHeader = null;
		if (src != null && src.filter!= null) this.filter = new ProjectData.datalogViewFilter(src.filter);
		else this.filter = null;
		if (src != null && src.alarmsParam!= null) this.alarmsParam = new ProjectData.alarmsParameter(src.alarmsParam);
		else this.alarmsParam = null;
		if (src != null && src.visuals!= null) this.visuals = new ProjectData.advTrendVisual(src.visuals);
		else this.visuals = null;
		try{this.rowClickScript = new String(src.rowClickScript);}catch(Exception ex){};//Function that must be executed on every click on table row
		try{this.textScale = new Integer(src.textScale);}catch(Exception ex){};//Table text resize
		try{this.zoom = new String(src.zoom);}catch(Exception ex){};//Zoom
		try{this.colsWidth = new String(src.colsWidth);}catch(Exception ex){};//Force width for every column in table in % of table width (/%/%/%/.../%/). Order and number must be the same as columns in data-logging.
		try{this.hiddenCols = new String(src.hiddenCols);}catch(Exception ex){};//Hidden columns in table (/i1/i2/.../in/)
	}
	
	/**
	 * id must be non-null. For id 3 and type "screen" the output starts with "var options3={};",
	 * then "options3['type']=\"screen\";", and ends with "renvimex.openCommand(options3);". Fields
	 * that are null are left out.
	 */
	public String getOptions(Integer id)
	{
		// A "custom" type with tableData set ignores every other field and returns only the table
		// code.
		if ("custom".equals(this.type) && tableData != null) {
			return tableData.getCode(id,this.target,this.newWindow);
		}
		
		String code = "var options" + id.toString() + "={};\n";
		code += AttrOpenData.optionLine(id, "type", this.type);
		code += AttrOpenData.optionLine(id, "screen", this.screen);
		code += AttrOpenData.optionLine(id, "indexes", this.indexes);
		code += AttrOpenData.optionLine(id, "connections", this.connections);
		code += AttrOpenData.optionLine(id, "connectionsPar", this.connectionsPar);
		code += AttrOpenData.optionLine(id, "topToolbar", this.topToolbar);
		code += AttrOpenData.optionLine(id, "bottomToolbar", this.bottomToolbar);
		code += AttrOpenData.optionLine(id, "scaleTime", this.scaleTime);
		code += AttrOpenData.optionLine(id, "colorTransparent", this.colorTransparent);
		code += AttrOpenData.optionLine(id, "color", this.color);
		code += AttrOpenData.optionLine(id, "page", this.page);
		code += AttrOpenData.optionLine(id, "onlineAlarms", this.onlineAlarms);
		code += AttrOpenData.optionLine(id, "newWindow", this.newWindow);
		code += AttrOpenData.optionLine(id, "target", this.target);
		code += AttrOpenData.optionLine(id, "targetThisView", this.targetThisView);
		code += AttrOpenData.optionLine(id, "lockEnable", this.lockEnable);
		code += AttrOpenData.optionLine(id, "htmlCode", this.htmlCode);
		code += AttrOpenData.optionLine(id, "sqlTableConn", this.sqlTableConn);
		code += AttrOpenData.optionLine(id, "sqlTableTrq", this.sqlTableTrq);
		code += AttrOpenData.optionLine(id, "sqlTableHeaderShow", this.sqlTableHeaderShow);
		code += AttrOpenData.optionLine(id, "showRowNumber", this.showRowNumber);
		code += AttrOpenData.optionLine(id, "sqlTableHeader", this.sqlTableHeader);
		code += AttrOpenData.optionLine(id, "filter", this.filter);
		code += AttrOpenData.optionLine(id, "alarmsParam", this.alarmsParam);
		code += AttrOpenData.optionLine(id, "visuals", this.visuals);
		code += AttrOpenData.optionLine(id, "rowClickScript", this.rowClickScript);
		code += AttrOpenData.optionLine(id, "textScale", this.textScale);
		code += AttrOpenData.optionLine(id, "zoom", this.zoom);
		code += AttrOpenData.optionLine(id, "colsWidth", this.colsWidth);
		code += AttrOpenData.optionLine(id, "hiddenCols", this.hiddenCols);
		code += "renvimex.openCommand(options" + id.toString() + ");\n";
		
		return code;
	}

	/**
	 * Returns "" for null, so the script side keeps its own default for that option. The dispatch
	 * compares exact classes, so a subclass or another List implementation such as LinkedList also
	 * yields "". String values are escaped for a JavaScript string literal.
	 */
	private static String optionLine(Integer id, String par, Object val)
	{
		if (val != null) {
			String base = "options" + id.toString();
			String code = "";
			if (val.getClass().equals(String.class)) {
				code = base + "['" + par + "']=\"" + NewWindowData.escapeJs(val.toString()) + "\";\n";
			} else if (val.getClass().equals(Boolean.class) || val.getClass().equals(Integer.class)) {
				code = base + "['" + par + "']=" + val + ";\n";
			} else if (val.getClass().equals(List.class) || val.getClass().equals(ArrayList.class)) {
				// A list becomes an empty array followed by indexed assignments. For example,
				// ["a","b"] gives options3['indexes']=[]; options3.indexes[0]="a";
				// options3.indexes[1]="b". Elements that are neither String nor Integer are
				// skipped without using up an index.
				code = base + "['" + par + "']=[];\n";
				Integer i =0;
				for (Object valueX: (List<Object>)val) {
					if (valueX.getClass().equals(String.class)) {
						code = code + base + "." + par + "[" + (i++).toString() + "]=\"" + NewWindowData.escapeJs(valueX.toString()) + "\";\n";						
					}else if (valueX.getClass().equals(Integer.class)) {
						code = code + base + "." + par + "[" + (i++).toString() + "]=" + valueX + ";\n";
					}
				}
			} else if (val.getClass().equals(NewWindowData.class)) {
				// Nested option objects write their own lines under the same base and key.
				code = ((NewWindowData)val).getOptions(base, par);
			} else if (val.getClass().equals(AttrOpenTableHeader.class)) {
				code = ((AttrOpenTableHeader)val).getOptions(base, par);
			}else if (val.getClass().equals(ProjectData.datalogViewFilter.class)) {
				code = ((ProjectData.datalogViewFilter)val).getOptions(base, par);
			}else if (val.getClass().equals(ProjectData.alarmsParameter.class)) {
				code = ((ProjectData.alarmsParameter)val).getOptions(base, par);
			}else if (val.getClass().equals(ProjectData.advTrendVisual.class)) {
				code = ((ProjectData.advTrendVisual)val).getOptions(base, par);
			}
			return code;
		}
		return "";
	}
	
	public String type = null;//Type of element to be executed/opened (screen, web,...)
	public String screen = null;//Url or name of file
	public List<String> indexes = null;//Indexes for screen
	public List<String> connections = null;//connections/datalogs for screen
	public List<String> connectionsPar = null;//parameter name for connection/datalogs for screen
	public Boolean topToolbar = null;//True for open with top toolbar
	public Boolean bottomToolbar = null;//True for open with bottom toolbar
	public Integer scaleTime = null;//Time in seconds when to reopen view (closed and open with refresh)
	public Boolean colorTransparent = null;//True if transparent color
	public String color = null;//Color of opened screen if not transparent
	public Integer page = null;//Page number to be opened in reference (0 for every start)
	public Boolean onlineAlarms = null;//Display online alarms
	public NewWindowData newWindow = null;//New window configuration data
	public Integer target = null;//Window target to which to open
	public Boolean targetThisView = null;//Open the target inside this view/screen
	/**
	 * lockEnable, textScale and zoom have non-null defaults, so getOptions emits them unless they
	 * are explicitly set to null.
	 */
	public Boolean lockEnable = false;//true if lock is enabled
	public String htmlCode = null;//Html code of element
	public String sqlTableConn = null;//sql table connection
	public Integer sqlTableTrq = null;//sql table requested refresh cycle
	public Boolean sqlTableHeaderShow = null;//True to show header
	public Boolean showRowNumber = null;//True to show row number
	public AttrOpenTableHeader sqlTableHeader = null;//table header properties
	public ProjectData.datalogViewFilter filter = null;// filter
	public ProjectData.alarmsParameter alarmsParam = null;// alarm filter
	public ProjectData.advTrendVisual visuals = null;// advanced trend visual
	
	public String rowClickScript = null;//Function that must be executed on click on table row
	public Integer textScale = 100;//Table text resize
	public String zoom = "automatic";//Zoom
	
	public String colsWidth = null;//Force width for every column in table in % of table width (/%/%/%/.../%/). Order and number must be the same as columns in data-logging.
	public String hiddenCols = null;//Hidden columns in table (/i1/i2/.../in/)
	/**
	 * Read only when type is "custom". copy leaves it untouched.
	 */
	public AttrTableData tableData = null;//Properties of opening table
	
}
