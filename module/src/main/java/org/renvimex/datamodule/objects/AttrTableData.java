package org.renvimex.datamodule.objects;

import java.util.ArrayList;
import java.util.List;

public class AttrTableData{

	public AttrTableData(){}
	public AttrTableData(AttrTableData src) {
		copy(src);
	}
	
    /**
     * color, areaId and minWidth are cleared first, so a null in src clears them too. The other
     * fields keep this object's value when the src field is null or src itself is null.
     */
    public final void copy(AttrTableData src) {//this is object to be filled, src is original
		try{this.type = new String(src.type);}catch(Exception ex){};//Type of opening
		try{this.textSize = new Integer(src.textSize);}catch(Exception ex){};//Text size set in %
		try{this.singleSelection = new Boolean(src.singleSelection);}catch(Exception ex){};//Single selection rows
		try{this.colorTransparent = new Boolean(src.colorTransparent);}catch(Exception ex){};//Selected row color transparent
		this.color = null;
		if (src != null && src.color!=null) { try{this.color = new String(src.color);}catch(Exception ex){}; };//Selected row color
		try{this.file = new String(src.file);}catch(Exception ex){};//Name of file to opened if type is any of files
		this.areaId = null;
		if (src != null && src.areaId!=null){ try{this.areaId = new Integer(src.areaId);}catch(Exception ex){};};//Area where to display
		this.minWidth = null;
		if (src != null && src.minWidth!=null){ 
			try{
				this.minWidth = new ArrayList<Integer>();
				// A null width throws inside the loop. The list then keeps only the widths before
				// it.
				for (Integer width : src.minWidth) this.minWidth.add(new Integer(width.intValue())); 
			}catch(Exception ex){};
		};//Table columns minimum width
		
	}
	
	/**
	 * type, textSize and singleSelection must be non-null. For id 2 with defaults and file "a.csv"
	 * the output is: var params2 = {}; params2.textSize = 100; params2.singleSelection = true; var
	 * file2 = 'a.csv'; renvimex.showCsvFromUserFilesInTable(file2, params2);
	 */
	public String getCode(Integer id, Integer target, NewWindowData newWindow)
	{
		String code = "var params" + id.toString() + " = {};\n";
		code +="params" + id.toString() + ".textSize = " + textSize.toString() + ";\n";
		code +="params" + id.toString() + ".singleSelection = " + (this.singleSelection.booleanValue()?"true":"false") + ";\n";
		if (this.color != null) {
			code +="params" + id.toString() + ".selectedRowColorBackground = '" + NewWindowData.escapeJs(this.color) + "';\n";
		}
		// A positive target overrides this object's areaId. A zero, negative or null target falls
		// back to areaId when that is set.
		if (target != null && target > 0) {
			code +="params" + id.toString() + ".areaId = " + target.toString() + ";\n";
		}else if (this.areaId != null){
			code +="params" + id.toString() + ".areaId = " + this.areaId.toString() + ";\n";			
		}
		code +="var file" + id.toString() + " = '" + NewWindowData.escapeJs(this.file) + "';\n";
		if (this.minWidth != null && this.minWidth.size() > 0){
			String par = "params" + id.toString() + ".columns";
			code += par + " = [];\n";
			Integer colNo = 0;
			for (Integer width: minWidth) {
				code += par + "[" + colNo.toString() + "] = {minWidth: " + width + "};\n"; 
				colNo = colNo + 1;
			}
		}
		if (newWindow != null) code += newWindow.getOptions("params" + id.toString(),"newWindow");
		
		// Matching ignores case. Any other type produces the parameters but no call that shows the
		// table.
		if (this.type.equalsIgnoreCase("csvFromUserFiles")) {
    		code += "renvimex.showCsvFromUserFilesInTable(file" + id.toString() + ", params" + id.toString() + ");";
    	} else if (this.type.equalsIgnoreCase("csvFromUserData")) {
    		code += "renvimex.showCsvFromUserDataInTable(file" + id.toString() + ", params" + id.toString() + ");";
    	}

		return code;
	}
	
	public String type = "csvFromUserFiles";//Type of opening
	public Integer textSize = 100;//Text size set in %
	public Boolean singleSelection = true;//Single selection rows
	public Boolean colorTransparent = true;//Selected row color transparent
	public String color = null;//Selected row color
	public String file = "";//Name of file to opened if type is any of files
	public Integer areaId = null;//Area where to display
	public List<Integer> minWidth = null;//Table columns minimum width in px
}
