package org.renvimex.datamodule;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.StringEscapeUtils;
import org.jdesktop.swingx.util.OS;
import org.renvimex.datamodule.ProjectData.TrqData;
import org.renvimex.datamodule.ProjectData.TrqTagData;
import org.renvimex.datamodule.ProjectData.alarmCAS;
import org.renvimex.datamodule.ProjectData.datalog;
import org.renvimex.datamodule.ProjectData.datalogTag;
import org.renvimex.datamodule.ProjectData.scriptVariables;
import org.renvimex.datamodule.ProjectData.scriptVariablesTag;
import org.renvimex.datamodule.ProjectData.spojeniAll;
import org.renvimex.datamodule.project.Project;

public class RenvimexJS {
	
	public class DatalogTag {
		public Integer id = -1;
		public String name = "";
		public String format = "";
		public Boolean key = false;
		
		public DatalogTag(Integer id, String name) {
			this.id = id;
			this.name = name;
			this.format = "";
			this.key = false;
		}
		public DatalogTag(Integer id, String name, String format, Boolean key) {
			this.id = id;
			this.name = name;
			this.format = format;
			this.key = key;
		}
	};
	
	public class Datalog {
		public Integer id = -1;
		public Integer scriptDatalog = 0;
		public List<DatalogTag> tags = new ArrayList<DatalogTag>();
	};
	
	public class Datalogs {
		public Map<String, Datalog> datalogs = new HashMap<String, Datalog>();
	};
	
	public static class MakeVisuRet{
		public boolean ok = false;
		public int noViewLinks = 0;
		public String errorString = "";
	}
	
	
public InputStream getRenvimexStream(){
	return this.getClass().getResourceAsStream("renvimex.js");
}

public String getRenvimexJS( Project project, ArrayList<String> trqNames, List<TrqData> trqList, InputStream renvimexLib, boolean writeConfig ){
return getRenvimexJS( project, trqNames, trqList, null, renvimexLib, writeConfig );
}

public String getRenvimexJS( Project project, List<String> trqNames, List<TrqData> trqList, HashMap<String, String> aliasNames, InputStream renvimexLib, boolean writeConfig ){
		
	StringBuilder renvimexJS = new StringBuilder();
	
	List<datalog> datalogs = new ArrayList<ProjectData.datalog>();
	// Datalogs without tags are left out of __datalogs. The rest are copied.
	for (datalog d : project.getData().datalogs.datalogs)
		if (!d.tags.isEmpty())
			datalogs.add(new datalog(d));
	
	HashMap<String, String> conv = new HashMap<>();
	List<spojeniAll> spojWrite = data.getSpojeWrites( project, conv );
	
	// Script variables are processed before PLC variables. That order decides which new requests
	// get the lower slot numbers and their order in __tables.
	String trqRequest = addVariableRequest(project, project.getData().scripts.variablesScript, spojWrite, trqNames, trqList, "", conv);
	trqRequest = addVariableRequest(project, project.getData().scripts.variablesPLC, spojWrite, trqNames, trqList, trqRequest, conv);
	
	renvimexJS.append( "__projectID=\"" ).append(project.getData().settings.projectID).append("\";\n\n" );
	
	renvimexJS.append( "try{" );
	// escapeJava keeps quotes and backslashes in names from ending the JS string literal early.
	renvimexJS.append( "__tables=\"" ).append(StringEscapeUtils.escapeJava(trqRequest)).append("\";\n\n" );
	renvimexJS.append( "} catch(err){}" );
	
	try {
		
		List<scriptVariables> allVars = new ArrayList<ProjectData.scriptVariables>();
		for (scriptVariables vt : project.getData().scripts.variablesScript)
			allVars.add(vt);
		for (scriptVariables vt : project.getData().scripts.variablesPLC)
			allVars.add(vt);
			
		Gson gson = new Gson();
		Type type = List.class;
		String sVarT = gson.toJson(allVars, type);
			if (sVarT != null && !sVarT.isEmpty()) {
				renvimexJS.append( "try{" );
				renvimexJS.append( "__tablesNew=" ).append(sVarT).append(";\n\n" );
				renvimexJS.append( "} catch(err){}" );
			}
	}catch (Exception ex1) {
	}
	
	
	
	
	// Each optional section catches its own exceptions, so a failure only omits that one variable
	// from the script.
	try {
		HashMap<String,Integer> tagTypes = new HashMap<String,Integer>();
		for (spojeniAll spoj : project.getData().getSpoje()) {
			// Aliases containing "$" are left out. For a repeated alias the last connection's type
			// wins.
			if (spoj.spojPlc != null && spoj.spojPlc.alias != null && !spoj.spojPlc.alias.isEmpty() && !spoj.spojPlc.alias.contains("$"))
				tagTypes.put(spoj.spojPlc.alias, spoj.spojPlc.plcType);
		}
		String json = new Gson().toJson(tagTypes, new TypeToken<Map<String, Integer>>(){}.getType());
		if (json != null && !json.isEmpty()) {
			renvimexJS.append( "try{" );
			renvimexJS.append( "__connectionsTypes=" ).append(json).append(";\n\n" );
			renvimexJS.append( "} catch(err){}" );
		}
	}catch (Exception ex1) {
	}
	
	
	
	try {
		HashMap<Integer, Map<String, String>> messages = new HashMap<Integer, Map<String, String>>();
		HashMap<Integer, Map<String, String>> devices = new HashMap<Integer, Map<String, String>>();
		HashMap<Integer, Map<String, String>> areas = new HashMap<Integer, Map<String, String>>();
		for (alarmCAS alarm : project.getData().alarmyCAS.alarms) {
			Map<String, String> message = new HashMap<String, String>();
			// "default" holds the base text. A language entry keyed "default" would overwrite it.
			message.put("default", alarm.message);
			for (Entry<String, String> entry : alarm.messageLangs.entrySet()) {
				message.put(entry.getKey(), entry.getValue());
			}
			// A repeated alarm id replaces the earlier alarm's texts.
			messages.put(alarm.id, message);
			
			Map<String, String> device = new HashMap<String, String>();
			device.put("default", alarm.device);
			for (Entry<String, String> entry : alarm.deviceLangs.entrySet()) {
				device.put(entry.getKey(), entry.getValue());
			}
			devices.put(alarm.id, device);
			
			Map<String, String> area = new HashMap<String, String>();
			area.put("default", alarm.area);
			for (Entry<String, String> entry : alarm.areaLangs.entrySet()) {
				area.put(entry.getKey(), entry.getValue());
			}
			areas.put(alarm.id, area);
		}
		Gson gson = new Gson();
		Type type = new TypeToken<Map<Integer, Map<String, String>>>() {}.getType();
		String jsonMessages = gson.toJson(messages, type);
		String jsonAreas    = gson.toJson(areas,    type);
		String jsonDevices  = gson.toJson(devices,  type);
		if (jsonMessages != null && !jsonMessages.isEmpty()) {
			renvimexJS.append( "try{" );
			renvimexJS.append( "__alarmMessages=" ).append(jsonMessages).append(";\n\n" );
			renvimexJS.append( "__alarmArea=" ).append(jsonAreas).append(";\n\n" );
			renvimexJS.append( "__alarmDevice=" ).append(jsonDevices).append(";\n\n" );
			renvimexJS.append( "} catch(err){}" );
		}
	}catch (Exception ex2) {
	}
	
	
	
	renvimexJS.append( "__datalogs=" ).append(datalogsToJson(datalogs)).append(";\n\n" );
	
	if (writeConfig) {
		
		renvimexJS.append( "\n\n__renviMexConfig = {'dbglev':0,'tcp':1,'fcgi':1,'pFolder':'/visudata/public','rowLimit':500000,'transTime':1,'read_checkperiod':20,'log_port':11014,'read_tPort':11012,'read_fPort':'11013','stact_fPort':'11011','stack_tPort':'11010','binFolder':'/visudata/bin','wwwFolder':'/www','hmiFolder':'/etc/hmi','http_port':80,'https_port':443,'userFtp':0,'userFtpDir':'/Data/LiteData/user','scriptInfoPort':11015,'scriptCmdPort':11016,'modemCmdPort':11017,'os':''};\n\n" );
	  String dataModel = System.getProperty("sun.arch.data.model");
	  // Only the os and binFolder fields are overridden. On other systems os stays empty and
	  // binFolder stays '/visudata/bin'.
	  if( org.jdesktop.swingx.util.OS.isLinux())
	  {
		  renvimexJS.append( "__mySCADAConfig.os=\"LINUX\";\n" );
		// 64-bit Linux uses lin64 and anything else lin32. Windows always uses win32.
		if( dataModel.equals("64"))
		    renvimexJS.append( "__renviMexConfig.binFolder=\"").append(data.getBinaryDir("lin64",null)).append("\";\n\n" );
		else
		    renvimexJS.append( "__renviMexConfig.binFolder=\"").append(data.getBinaryDir("lin32",null)).append("\";\n\n" );
	  }
	  else if( org.jdesktop.swingx.util.OS.isMacOSX()) 
	  {
  		renvimexJS.append( "__mySCADAConfig.os=\"APPLE\";\n" );
	    renvimexJS.append( "__renviMexConfig.binFolder=\"").append(data.getBinaryDir("mac",null)).append("\";\n\n" );
	  }
	  else if( org.jdesktop.swingx.util.OS.isWindows()) 
	  {
  		renvimexJS.append( "__mySCADAConfig.os=\"WINDOWS\";\n" );
	    renvimexJS.append( "__renviMexConfig.binFolder=\"").append(data.getBinaryDir("win32",null)).append("\";\n\n" );
	  }
	}
	
	// the renvimex.js library is not appended when the "starylogger" alias is set
	if (aliasNames == null || aliasNames.get("starylogger") == null) {
        
        try{

            InputStream in = renvimexLib;
            String mPath = data.getHomeDir() + File.separatorChar + "renvimex.js";
            File f = new File( mPath );
            // The copy in the home directory replaces the supplied stream only when
            // TagsJsFromDirectory is set and the file exists.
            if (ProjectData.TagsJsFromDirectory && f.exists()) {
                if (!f.canRead()) f.setReadable(true);
                in = new FileInputStream(mPath);
            }
            
            BufferedReader r = null;
            try{
                r = new BufferedReader(new InputStreamReader(in,"UTF-8"));
                String sLine;
                // Reading line by line writes every line ending out as "\n".
                while((sLine = r.readLine()) != null) {
                    renvimexJS.append(sLine).append("\n");
                }
            }catch(Exception ex){
                data.printStackTrace(ex);
            }
            try{
                if (r != null) r.close();
            }catch(Exception ex){
            }
	  }catch (Exception ex) {
		  data.printStackTrace(ex);
	  }
	
  		renvimexJS.append( "\n" );
  	}
	
    return renvimexJS.toString();
}

public String addVariableRequest(Project project, List<scriptVariables> vars, List<spojeniAll> spoj, List<String> trqNames, List<TrqData> trqList, String trqRequest, Map<String, String> conv) {
	for (scriptVariables var : vars) {
		
		TrqData trq = new TrqData();
		String test = "";
		String buffTabs = "";
		String trqConnection = var.connection;
		
		if (conv != null) {
			String tmpVal = conv.get(trqConnection);
			if (tmpVal != null) {
				// Conversion values are "alias;prefix". Only the alias part applies to the
				// variable's connection.
				String mTmp[] = tmpVal.split(";");
				if (mTmp.length > 0) {
					trqConnection = mTmp[0];
				}
			}
		}
		
		for (scriptVariablesTag tabs : var.tags) {
			try {
				// A non-numeric count throws here and only this tag is skipped. A count of 0 or
				// less is ignored.
				int cnt = Integer.parseInt(tabs.number);
			
				if (!tabs.tag.isEmpty() && cnt > 0) {
					ArrayList<String> tabTags     = new ArrayList<String>();
					// Tags starting with "=" are replaced by the list data.findTags returns. Any
					// other tag is taken as is.
					if (tabs.tag.startsWith("=")) {
						tabTags = data.findTags(tabs.tag, false);
					} else {
						tabTags.add(tabs.tag);
					}
					
					for (String sTab : tabTags) {
						if (!buffTabs.isEmpty())
							buffTabs += ";";
						
						String o = convertAlias(sTab, conv);
						String[] tmp = o.split("@");
						if (tmp != null) {
							TrqTagData mTrqTmp = new TrqTagData();
							mTrqTmp.tag = tmp[0];
							mTrqTmp.count = cnt;
							
							// 1 marks String and 2 marks Date. Other type names keep TrqTagData's
							// default type.
							if (tabs.type.equalsIgnoreCase("String")) {
								mTrqTmp.type = 1;
							} else if (tabs.type.equalsIgnoreCase("Date")) {
								mTrqTmp.type = 2;
							}
							trq.tags.add(mTrqTmp);
							buffTabs += correctTagByConn(project, tmp[0], trqConnection) + "@@" + String.valueOf(cnt);
							// The last tag that carries an "@alias" decides the connection used
							// for the whole variable.
							if (tmp.length > 1) {
								trqConnection = tmp[1];
								
								if (!test.isEmpty()) test += ";";
								test += tabs.name+"|"+tmp[0]+"@"+tmp[1]+"|"+String.valueOf(cnt) + "|" + tabs.type;
							}
						}
					}
				}	
			} catch (Exception es) {
				data.printStackTrace(es);
			}
		}
		
		if (!buffTabs.isEmpty()) {
			int idx = 0;
			
			// If no connection alias matches, idx stays 0 and the first connection is used.
			for (int j = 0; j < spoj.size(); j++) {
				if (trqConnection.equalsIgnoreCase(spoj.get(j).getAlias())) {
					idx = j;
					break;
				}
			}
			
			trq.connID = idx;
			trq.refresh = 500;
			
			Integer slot = -1;
			
			// An existing request equal to this one is reused. Otherwise the new one gets the next
			// index as its trqID, so trqList order and trqIDs stay aligned.
			for (int j = 0; j < trqList.size(); j++) {
				if (trqList.get(j).equal(trq)) {
					slot = trqList.get(j).trqID;
					break;
				}
			}
			
			if (slot < 0) {
				slot = trqList.size();
				trq.trqID = slot;
				trqList.add(trq);
			}
			
			if (ProjectData.MakeTrqFile) {
			
				// Example: connection index 2 with "A@@10;B@@5" gives "2'500'A~10;B~5".
				buffTabs = String.valueOf(idx) + "'500'"+buffTabs.replace("@@","~");
				Integer trqno = checkTrqNo(trqNames,buffTabs);
				if (trqno < 0){
					trqno = trqNames.size() - 1;
					trqNames.add(trqno.toString() + "'"+buffTabs);
				}
				if (!trqRequest.isEmpty()) trqRequest += "^";
				// Request entries are joined by "^" and their fields by "'": number, variable
				// name, connection, then the ";"-separated "name|tag@conn|count|type" list.
				trqRequest += trqno.toString() + "'" + var.name + "'"+trqConnection + "'" + test;
			}else{
				if (!trqRequest.isEmpty()) trqRequest += "^";
				trqRequest += slot.toString() + "'" + var.name + "'"+trqConnection + "'" + test;
			}
		}
		
	}
	return trqRequest;
}

// rewrites "tag@alias" through the conversion map, whose values are "newAlias;prefix"
private static String convertAlias(String sA, Map<String, String> conv) {
	if (conv != null) {
		try {
			String mTemp[] = sA.split("@");
			String tmp = conv.get(mTemp[1]);
			if (tmp != null) {
				String buffStr = "";
				String mPomTmp[] = tmp.split(";");
				if (mPomTmp.length > 1) {
					buffStr = mPomTmp[1];
				}
				sA = buffStr + mTemp[0] + "@" + mPomTmp[0];
			}
		} catch (Exception e) {}
	}
	return sA;
}

/**
 * Entries have the form "number'definition". The split is limited to 2 so a definition may itself
 * contain apostrophes. Returns -1 when no definition matches.
 */
public Integer checkTrqNo(List<String> trqNames, String tString){
	Integer trqno = -1;
	for (String sTrNo:trqNames){
		String mTmp[] = sTrNo.split("'",2);
		if (mTmp.length == 2 && mTmp[1].equals(tString)) {
			trqno = Integer.parseInt(mTmp[0]);
			break;
		}
	}
	return trqno;
}

public String correctTagByConn(Project project, String o, String trqConnection) {
	return o;
}
	
private String datalogsToJson(List lst) {
	String s = "";
	try {
		Datalogs log = new Datalogs();
		for (Object obj : lst) {
			if (obj instanceof datalog) {
				datalog dl = (datalog)obj;
				Datalog dlTmp = new Datalog();
				dlTmp.id = dl.id;
				// Stored as 1 or 0 rather than a boolean.
				dlTmp.scriptDatalog = dl.scriptDatalog ? 1 : 0;
				for (datalogTag dlt : dl.tags)
					dlTmp.tags.add(new DatalogTag(dlt.id, dlt.name, dlt.format, dlt.key));
				// Keyed by datalog name, so a later datalog with the same name replaces an earlier
				// one.
				log.datalogs.put(dl.name, dlTmp);
			}
		}
		Gson gson = new Gson();
		s = gson.toJson(log, Datalogs.class);
		// Drops the 12-character prefix {"datalogs": (9 for "{datalogs" plus 3 for the quotes and
		// colon), and the next line drops the closing brace. Only the inner name-to-datalog map is
		// emitted, e.g. {"datalogs":{"L1":{...}}} becomes {"L1":{...}}.
		s = s.substring((("{datalogs").length()) + 3);
		s = s.substring(0,s.length()-1);
	} catch (Exception e) {}
	return s;
}


/**
 * Splits at the last dot: "a.b.txt" gives {"a.b","txt"}, "name" gives {"name",""}, and ".rc" gives
 * {"","rc"}.
 */
public String[] getFileName(String sFile){
	String[] sF = {"",""};
	int i = sFile.lastIndexOf(".");
	if (i < 0) {
		sF[0] = sFile;
	} else {
		try {
			sF[0] = sFile.substring(0, i);
		} catch (Exception e) {
			sF[0] = "";
		}
		try {
			sF[1] = sFile.substring(i+1);
		} catch (Exception e) {
			sF[1] = "";
		}
	}
	return sF;
}

public String getFileName(File file){
	return getFileName(file.getName())[0];
}
}
