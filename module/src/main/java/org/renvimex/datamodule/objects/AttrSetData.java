package org.renvimex.datamodule.objects;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttrSetData {

	/**
	 * A null src leaves this object unchanged. A null field in src keeps this object's current
	 * value for that field, because its try fails. For example, mainType stays "tag".
	 */
	public void copy(AttrSetData src) {
		if (src == null) return;
		
		try{this.mainType = new String(src.mainType);}catch(Exception ex){};//What to pick data from
		try{this.setType = new String(src.setType);}catch(Exception ex){};//Type of data to set to
		
		try{this.value = new String(src.value);}catch(Exception ex){};
		try{this.valueMin = new String(src.valueMin);}catch(Exception ex){};
		try{this.valueMax = new String(src.valueMax);}catch(Exception ex){};
		try{this.valueDec = new String(src.valueDec);}catch(Exception ex){};//Minimum setting step
		try{this.valueType = new String(src.valueType);}catch(Exception ex){};//Values type (int,hex,float,...)
		try{this.valueLen = new String(src.valueLen);}catch(Exception ex){};//Values byte length
		
		try{this.stringType = new String(src.stringType);}catch(Exception ex){};//String setting type (pred/free)
		try{this.stringMinNo = new String(src.stringMinNo);}catch(Exception ex){};//String minimum character no
		try{this.stringLength = new String(src.stringLength);}catch(Exception ex){};//String maximum character no
		try{this.stringPreddefText = new String(src.stringPreddefText);}catch(Exception ex){};//String predefined characters
		try{this.stringEnds = new String(src.stringEnds);}catch(Exception ex){};//String ending - instead of maximum no. of characters
		try{this.stringBits = new Integer(src.stringBits);}catch(Exception ex){};//String 1,2,4 bytes for each character 
		
		try{this.text = new String(src.text);}catch(Exception ex){};
		try{this.prompt = new Boolean(src.prompt);}catch(Exception ex){};
		
		if (src != null && src.translation != null)//translation
		{
			// Shallow copy. The List values are the same instances as in src, so changing one list
			// changes it in both objects.
			this.translation = new HashMap<String,List<String>>(src.translation);
		}
		else this.translation = null;

		try{this.promptText = new String(src.promptText);}catch(Exception ex){};
		
		if (src != null && src.promptTextTranslation != null)//translation
		{
			this.promptTextTranslation = new HashMap<String,List<String>>(src.promptTextTranslation);
		}
		else this.promptTextTranslation = null;

		
		try{this.isPassword = new Boolean(src.isPassword);}catch(Exception ex){};
		try{this.cycle = new Boolean(src.cycle);}catch(Exception ex){};
		// src is non-null here because of the early return, so these fields are read directly.
		if (src.tableMultipleChoice == null) this.tableMultipleChoice = null;
		else {
			this.tableMultipleChoice = new HashMap<String,String>();
			for (java.util.Map.Entry<String,String> entry : src.tableMultipleChoice.entrySet()) {
				try{this.tableMultipleChoice.put(entry.getKey(), entry.getValue());}catch(Exception ex){};
			}
		}
		
		if (src.tableMultipleChoiceTranslation == null) this.tableMultipleChoiceTranslation = null;
		else {
			// The LinkedHashMap keeps the source's choice order. Each choice gets its own
			// MultipleChoiceData. A null choice value throws out of copy, and the fields after
			// this point are then not copied.
			this.tableMultipleChoiceTranslation = new LinkedHashMap<String,MultipleChoiceData>();
			for (java.util.Map.Entry<String,MultipleChoiceData> entry : src.tableMultipleChoiceTranslation.entrySet()) {
				MultipleChoiceData descData = new MultipleChoiceData(entry.getValue());
				this.tableMultipleChoiceTranslation.put(entry.getKey(),descData);
			}
		}
		
		if (src.tableAndroid == null) this.tableAndroid = null;
		else {
			this.tableAndroid = new HashMap<String,String>();
			for (java.util.Map.Entry<String,String> entry : src.tableAndroid.entrySet()) {
				try{this.tableAndroid.put(entry.getKey(), entry.getValue());}catch(Exception ex){};
			}
		}
		try{this.openIntent = new String(src.openIntent);}catch(Exception ex){};
		try{this.url = new String(src.url);}catch(Exception ex){};
		try{this.openAsNew = new Boolean(src.openAsNew);}catch(Exception ex){};
		try{this.sql = new String(src.sql);}catch(Exception ex){};
		try{this.connection = new String(src.connection);}catch(Exception ex){};
		try{this.scriptFunction = new String(src.scriptFunction);}catch(Exception ex){};
		try{this.tag = new String(src.tag);}catch(Exception ex){};
	}
	
	public String mainType = "tag";//What to pick data from
	public String setType = "";//Type of data to set to
    
	public String value = null;
	public String valueMin = null;
	public String valueMax = null;
	public String valueDec = null;//Minimum setting step
	public String valueType = null;//Values type (int,hex,float,...)
	public String valueLen = null;//Values byte length
	
	public String stringType = null;//String setting type (pred/free)
	public String stringMinNo = null;//String minimum character no
	public String stringLength = null;//String maximum character no
	public String stringPreddefText = null;//String predefined characters
	public String stringEnds = null;//String ending - instead of maximum no. of characters
	public Integer stringBits = null;//String 1,2,4 bytes for encoding each character 
	
	public String text = null;
	public Boolean prompt = null;//True if set with prompt
	public String promptText = null;//Prompt text for setting
    public Map<String,List<String>> promptTextTranslation = null;//{Language:TEXT}

	public Boolean isPassword = null;//If set data is password
	public Boolean cycle = null;//Cycle through values
	public Map<String,String> tableMultipleChoice = null;//{Text:Value}
	public LinkedHashMap<String,MultipleChoiceData> tableMultipleChoiceTranslation = null;//{Key:translated choice}
	public Map<String,String> tableAndroid = null;//Values specially tailored for android
	public String openIntent = null;
	public String url = null;
	public Boolean openAsNew = null;
	public String sql = null;
	public String connection = null;
	public String scriptFunction = null;
	public String tag = null;
	public Map<String,List<String>> translation = null;//{Language:Texts}
	
	public static class MultipleChoiceData{
		public MultipleChoiceData(){}
		public MultipleChoiceData(MultipleChoiceData src) {
			copy(src);
		}
		
		/**
		 * src and its translation map must be non-null, or NullPointerException is thrown. The map
		 * is new, but its List values are shared with src.
		 */
		public final void copy(MultipleChoiceData src) {
			this.text = src.text;
			this.translation = new HashMap<String,List<String>>(src.translation);
		}
		
		public String text = "";
		public Map<String,List<String>> translation = new HashMap<String,List<String>>();//{Language:Texts}
	}
}
