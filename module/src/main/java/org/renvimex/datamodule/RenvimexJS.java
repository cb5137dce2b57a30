/*
 * Turns a Project into a script prelude of global assignments, then appends the renvimex runtime
 * text. getRenvimexJS is the entry point. It filters the datalogs, calls addVariableRequest twice
 * to build subscription read records, and emits connection types, alarm text tables, `__datalogs`
 * and `__aggregatedDlgs`. It can also emit runtime config before copying the runtime source line
 * by line. The caller's trqRequests, trqs and stacks lists are filled as side effects, so passing
 * the same lists again reuses matching subscriptions. The inner classes are Gson shapes, and their
 * field names become the JSON keys the runtime reads.
 */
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

import org.apache.commons.lang.StringEscapeUtils;
import org.jdesktop.swingx.util.OS;
import org.renvimex.datamodule.ProjectData.TrqData;
import org.renvimex.datamodule.ProjectData.TrqTagData;
import org.renvimex.datamodule.ProjectData.aggregate;
import org.renvimex.datamodule.ProjectData.aggregateChange;
import org.renvimex.datamodule.ProjectData.aggregateDatalog;
import org.renvimex.datamodule.ProjectData.alarmCAS;
import org.renvimex.datamodule.ProjectData.datalog;
import org.renvimex.datamodule.ProjectData.datalogTag;
import org.renvimex.datamodule.ProjectData.scriptVariables;
import org.renvimex.datamodule.ProjectData.scriptVariablesTag;
import org.renvimex.datamodule.ProjectData.spojeniAll;
import org.renvimex.datamodule.objects.AttrSetData;
import org.renvimex.datamodule.objects.AttrSetStack;
import org.renvimex.datamodule.project.Project;

import static org.renvimex.datamodule.ProjectData.dataTypeString;

/**
 * Builds a script prelude that sets project data as globals (`__datalogs`, `__alarmMessages` and
 * others), then appends the renvimex runtime. The output is JavaScript or, when python is set,
 * Python.
 */
public class RenvimexJS {

	
	 /**
	  * Set by each `getRenvimexJS` call. It decides which bundled runtime `getRenvimexStream`
	  * returns.
	  */
	 public Boolean isPython = false;
	/**
	 * One datalog column as written into `__datalogs`; Gson uses the field names as keys, and the
	 * two-argument constructor leaves type at its initializer value 0.
	 */
	public class DatalogTag {
		public DatalogTag(Integer id, String name) {
			this.id = id;
			this.name = name;
			this.format = "";
			this.key = false;
		}
		/**
		 * Delegates to the five-argument constructor with type 0.
		 */
		public DatalogTag(Integer id, String name, String format, Boolean key) {
			this(id, name, format, key, 0);
		}
		public DatalogTag(Integer id, String name, String format, Boolean key,Integer type ) {
			this.id = id;
			this.name = name;
			this.format = format;
			this.key = key;
			this.type = type;
		}
		// Id z datalogu
		public Integer id = -1;	
		// Nazev promene (skriptu) 
		public String name = "";
		// Format  pro desetinna cisla
		public String  format = "";
		// klice?
		public Boolean  key = false;
		/**
		 * Copied from the project datalog tag's type in datalogsToJson.
		 */
		public Integer type = 0;
	}
	 
	/**
	 * One entry of the `__datalogs` map; datalogsToJson sets scriptDatalog to 1 when the project
	 * datalog is a script datalog and 0 otherwise.
	 */
	public class Datalog{
		public Integer id=-1;
		public Integer scriptDatalog=0;
		public List<DatalogTag> tags = new ArrayList<DatalogTag>();		
	}
	 
	/**
	 * Wrapper keyed by datalog name; datalogsToJson cuts off the surrounding `{"datalogs":`
	 * object, so only the inner map reaches the script.
	 */
	public class Datalogs {
		public Map<String,Datalog> datalogs = new HashMap<String,Datalog>();		
	}
	
	/**
	 * One aggregated column: id is the source tag id (for "CAS Alarms" the parsed tag text), fcn
	 * the function text, index the 1-based position in the aggregate's datalog list.
	 */
	public class AggDlgTagData {
		public Integer id;
		public String fcn;
		public Integer index;		
	}
	
	/**
	 * One source datalog of an aggregate; aggregatesToJson uses dlgid -1 for the "CAS Alarms"
	 * source.
	 */
	public class AggDlgData
	{
		public AggDlgData(Integer dlgID2) {
			dlgid = dlgID2;
		}
		public AggDlgData() {
		}
		public Integer dlgid;
		public List<AggDlgTagData> tags = new ArrayList<AggDlgTagData>();
	}
	
	/**
	 * A change trigger on one source tag; aggregatesToJson never sets type, so every item carries
	 * "onchange".
	 */
	public class AggTriggerItemData {
		public AggTriggerItemData() {
		}
		public AggTriggerItemData(Integer id) {
			this.id = id;
		}

		public Integer id;
		public String type = "onchange";
	}
	
	
	/**
	 * Change triggers grouped by source datalog id, one group per datalog named in the aggregate's
	 * change list.
	 */
	public class AggTriggerData {
		public AggTriggerData(Integer dlgID2) {
			dlgid = dlgID2;
		}		
		public AggTriggerData() {
		}		
		public Integer dlgid;
		public List<AggTriggerItemData> items = new ArrayList<AggTriggerItemData>();
	}
	
	public class AggDataOutput {
		/**
		 * Id of the datalog the aggregate writes into, found by the aggregate's own name.
		 */
		public Integer dlgid;
	}
	
	
	/**
	 * JSON shape of one aggregate; the constructor defaults apply whenever the project aggregate
	 * leaves a value unset (limit stays 10000 if ag.limit is null).
	 */
	public class AggData {
		private RenvimexJS outer;
		public AggData(){
			outer = RenvimexJS.this;
			sources = new ArrayList<AggDlgData>();
			triggers = new ArrayList<AggTriggerData>();
			// `AggDataOutput` is an inner class, so it needs an enclosing `RenvimexJS` instance to
			// be created.
			output = outer.new AggDataOutput();
			aggregate = "";
			alarmTriggerID = null;
			timeOffset = "";
			limit = 10000;
			skipEmptyRows = false;
			logProcess = false;
		}		
		  public List<AggDlgData> sources;
		  public List<AggTriggerData> triggers;
		  public AggDataOutput output;
		  public String aggregate;
		  /**
		   * Null unless alarm triggering is on and alarm ids exist; then a copy of the aggregate's
		   * alarm id list.
		   */
		  public List<Integer> alarmTriggerID;
		  public String timeOffset;
		  public Integer limit;
		  public Boolean skipEmptyRows;		// Pokud je musim vynechat
	  
		  public Boolean logProcess;	 
	}
	
	
	/**
	 * Keyed by aggregate name and serialized with its `{"data":...}` wrapper kept, unlike
	 * Datalogs.
	 */
	public class AggDatas {
	  public Map<String,AggData> data = new HashMap<String,AggData>(); 
	}
	
	
	public static class MakeVisuRet {
		public boolean ok = false;
		public int noViewLinks = 0;
		public String errorString = "";
	}

	/**
	 * Loads the bundled runtime from this class's package as a classpath resource; the choice
	 * follows isPython as left by the last getRenvimexJS call, and getResourceAsStream yields null
	 * if the resource is absent.
	 */
	public InputStream getRenvimexStream() {
		if (isPython)
		{
			return this.getClass().getResourceAsStream("renvimex.py");
		}
			return this.getClass().getResourceAsStream("renvimex.js");
		
	}
	/**
	 * JavaScript mode with no options and no write stacks.
	 */
	public String getRenvimexJS(Project project, ArrayList<String> trqRequests, List<TrqData> trqs, InputStream renvimexStream, boolean bAddConfig) {
		return getRenvimexJS(project, trqRequests, trqs, null, renvimexStream, bAddConfig, null, false);
	}

	/**
	 * JavaScript mode with options, so an "starylogger" option can suppress the appended runtime.
	 */
	public String getRenvimexJS(Project project, List<String> trqRequests, List<TrqData> trqs, HashMap<String, String> options, InputStream renvimexStream, boolean bAddConfig) {
		return getRenvimexJS(project, trqRequests, trqs, options, renvimexStream, bAddConfig, null, false);
	}

	// Nastaveni promnych canalu pro subscribe s aliasy
	public String  getRenvimexJS(Project project,   List<String> trqRequests, List<TrqData> trqs,  InputStream renvimexStream, boolean bAddConfig,  boolean python ){
		// Like the first overload but lets the caller pick Python output.
		return getRenvimexJS(project, trqRequests,trqs,  null, renvimexStream,bAddConfig, null,python );
		
	}
		
	/**
	 * Builds the full prelude in a fixed order; options, stacks and stream may be null as handled
	 * below, while project, trqRequests and trqs are used directly.
	 */
	public String  getRenvimexJS(Project project,   List<String> trqRequests, List<TrqData> trqs,  HashMap<String, String> options,   InputStream stream,  boolean bAddConfig,  List<AttrSetStack> stacks,  boolean python){
		    // Changing this also changes what `getRenvimexStream` returns afterwards.
		    isPython = python;
			// In JavaScript mode each optional section is wrapped in try/catch so one failing
			// assignment does not stop the rest of the script.
			StringBuilder dataStr= new StringBuilder();
			 List<ProjectData.datalog> datalogs = new ArrayList<ProjectData.datalog>();
				// Only datalogs with at least one tag are passed on, each through the datalog copy
				// constructor, so datalogs without tags never appear in `__datalogs`.
				for (ProjectData.datalog dl: project.getData().datalogs.datalogs)
				{
				    if (!dl.tags.isEmpty())
				    		datalogs.add(new ProjectData.datalog(dl));
				}
			 HashMap<String,String> aliasUsing = new HashMap<String, String>();
		// The aliasUsing map handed to getSpojeWrites is the one addVariableRequest later uses to
		// map connection names to real connections and tag prefixes.
		List<ProjectData.spojeniAll> spoje = data.getSpojeWrites(project, aliasUsing);
		 String reads = "";
		 List<ProjectData.scriptVariables> outVar = new ArrayList<ProjectData.scriptVariables>();
		 // Script variables are processed before PLC variables, so on a fresh trqs list their
		 // subscriptions get the lower ids. Both calls append to the same reads string and outVar
		 // list.
		 reads = addVariableRequest(project, project.getData().scripts.variablesScript, spoje, trqRequests,trqs,  reads, aliasUsing, stacks, outVar);
		 reads = addVariableRequest(project, project.getData().scripts.variablesPLC, spoje, trqRequests,trqs,  reads, aliasUsing, stacks, outVar);
		 dataStr.append( "__projectID=\"" +  project.getData().settings.projectID + "\";\n\n");
		 if (!python)
		 {
			 dataStr.append( "try{\n");

		   // escapeJava escapes quotes, backslashes and control characters, so the `'` and `^`
		   // separated records fit in a double-quoted literal; Python output has no `__tables`
		   // line at all.
		   String nameOfVar =  StringEscapeUtils.escapeJava(reads);
	       dataStr.append("__tables=\"" +  nameOfVar + "\";\n");
	    	   dataStr.append( "} catch(err){}\n");
		 }
	       
	       try{
	    	   // outVar holds copies of script variable groups with readID and writeID filled in;
	    	   // an empty list still serializes to "[]", so `__tablesNew` is written whenever Gson
	    	   // succeeds.
	    	   String paramTables = (new Gson()).toJson(outVar, List.class);
		       if ((paramTables != null) && (!paramTables.isEmpty()))
		       {
		    	   if (!python)
		   	       dataStr.append( "try{\n");
		    	   dataStr.append("__tablesNew="+ paramTables+";\n"); 
		    			          	   
		    	   if (!python)
		       dataStr.append( "} catch(err){}\n");
		       }
	       }
	       catch (Exception e)
	       {}
	       
	       try {
	    	   Map<String, Integer> dbData = new HashMap<String,Integer>();
	    	   // Maps each connection alias to a type: PLC connections to their plcType, DB
	    	   // connections to 1000. Aliases containing "$" are left out.
	    	   for(spojeniAll sp:project.getData().getSpoje())
	    	   {
	    	     if ((sp.spojPlc!= null) && (sp.spojPlc.alias!=null) && !sp.spojPlc.alias.isEmpty() && !sp.spojPlc.alias.contains("$"))
 	            	    	   dbData.put(sp.spojPlc.alias, sp.spojPlc.plcType);
	    	     // Put after the PLC entry, so when one connection has both sides with the same
	    	     // alias the DB value 1000 wins; later connections also overwrite earlier ones
	    	     // with the same alias.
	    	     if ((sp.spojDb != null) && (sp.spojDb.alias != null) && !sp.spojDb.alias.isEmpty() && !sp.spojDb.alias.contains("$"))
	    	    	    dbData.put(sp.spojDb.alias, 1000);
	    	   }
	    	   	 	                 
	    	          Type type = new TypeToken<Map<String, Integer>>(){}.getType();
	    	          String jsonData = (new Gson()).toJson(dbData, type);
	    	          if (jsonData != null && !jsonData.isEmpty()){
	    	        	  if (!python)
    	        	  dataStr.append( "try{\n");
	    	        	  dataStr.append("__connectionsTypes="+ jsonData+";\n");
	    	        	  if (!python)
	    	        	  dataStr.append( "} catch(err){}\n");
	    	          }              
	               }
	             catch (Exception e){
	        
	        } 
	       
	       
	       
	       
	       try {
	    	     // Four maps keyed by alarm id. Each text map starts with "default" from the base
	    	     // text and then adds each language entry, so a language key named "default"
	    	     // overwrites it.
	    	     Map<Integer,Map<String, String>>  messages = new HashMap<Integer,Map<String, String>>();
	    	     Map<Integer,Map<String, String>>  device = new HashMap<Integer,Map<String, String>>();
	    	     Map<Integer,Map<String, String>>  area = new HashMap<Integer,Map<String, String>>();
	    	     Map<Integer,Integer>   severity = new HashMap<Integer,Integer>();
	    	     
		         for(alarmCAS al:project.getData().alarmyCAS.alarms )
		         {		            	   
		        	 Map<String,String> langs = new HashMap<String,String>();
		        	 langs.put("default", al.message);
		        	 for (Map.Entry<String, String> lang: al.messageLangs.entrySet())
		        		 langs.put(lang.getKey(), lang.getValue());
		        	 
		        	 messages.put(al.id, langs);
		        	 
		        	 Map<String,String> dev = new HashMap<String,String>();
		        	 dev.put("default", al.device);
		        	 for (Map.Entry<String, String> lang: al.deviceLangs.entrySet())
		        		 dev.put(lang.getKey(), lang.getValue());
		        	 device.put(al.id ,dev);
		        	 
		        	 Map<String,String> par = new HashMap<String,String>();
		        	 par.put("default", al.area);
		        	 for (Map.Entry<String, String> lang: al.areaLangs.entrySet())
		        		 par.put(lang.getKey(), lang.getValue());
		        	 area.put(al.id ,par);
		        	 
		        	 severity.put(al.id, al.severity);
		        	
		          }
		    	  
		    	  Gson gson = new Gson();
		          Type type2 = new TypeToken<Map<Integer,Map<String, String>>>(){}.getType();
		          Type type3 = new TypeToken<Map<Integer, Integer>>(){}.getType();
		          String jsonMess = gson.toJson(messages, type2);
		          String jsonArea = gson.toJson(area, type2);
		          String jsonDevice = gson.toJson(device, type2);
		          String jsonSeverity = gson.toJson(severity, type3);

	    	      // Only the message JSON is checked. An empty alarm list still gives "{}", so the
	    	      // four assignments go out together whenever serialization succeeds.
	    	      if (jsonMess != null && !jsonMess.isEmpty()){
    	        	  if (!python)
	        	  dataStr.append( "try{\n");
    	        	  dataStr.append("__alarmMessages="+ jsonMess+";\n");
    	        	  dataStr.append("__alarmArea="+ jsonArea+";\n");
    	        	  dataStr.append("__alarmDevice="+ jsonDevice+";\n");
    	        	  dataStr.append("__alarmSeverity="+ jsonSeverity+";\n");
    	        	  if (!python)
    	        	  dataStr.append( "} catch(err){}\n");
    	          } 
	          }
	          catch (Exception e)
	          {
	        	  
	          }
		 	 
		 
		 // Written without a try wrapper, in both modes and regardless of content.
		 dataStr.append("__datalogs="+ datalogsToJson(datalogs)+";\n");
		 
		 // aggregatesToJson returns a whole statement, `__aggregatedDlgs=` plus JSON and `;\n`.
		 String dlgStr = aggregatesToJson(project);
		 dataStr.append(dlgStr);
		  
		 dataStr.append("\n");
		 // Config is JavaScript-only; the object literal holds defaults, and the lines below
		 // override os and binFolder for the host platform.
		 if (bAddConfig && !python)
	        {
	         dataStr.append("\n\n__renviMexConfig = {'dbglev':0,'tcp':1,'fcgi':1,'pFolder':'/visudata/public','rowLimit':500000,'transTime':1,'read_checkperiod':20,'log_port':11014,'read_tPort':11012,'read_fPort':'11013','stact_fPort':'11011','stack_tPort':'11010','binFolder':'/visudata/bin','wwwFolder':'/www','hmiFolder':'/etc/hmi','http_port':80,'https_port':443,'userFtp':0,'userFtpDir':'/Data/LiteData/user','scriptInfoPort':11015,'scriptCmdPort':11016,'modemCmdPort':11017,'os':''};\n\n");
	         // Pridame cestu k binarkam
	      		String dataModel = System.getProperty("sun.arch.data.model");
	    		// On a platform matching none of the three checks, os stays '' and binFolder keeps
	    		// '/visudata/bin'.
	    		if (OS.isLinux()) 
	    		{
	    		   dataStr.append("__renviMexConfig.os=\"LINUX\";\n");
	    		   // A JVM reporting a 64-bit data model gets the lin64 binaries; any other value
	    		   // selects lin32.
	    		   if (dataModel.equals("64"))
	    			  dataStr.append("__renviMexConfig.binFolder=\"" +  data.getBinaryDir("lin64",null) + "\";\n\n");
	    		   else    			
	  		     dataStr.append("__renviMexConfig.binFolder=\"" +  data.getBinaryDir("lin32",null) + "\";\n\n");
	    		
	    		}
	    		else if (OS.isMacOSX()) 
	    		{
	    		   dataStr.append("__renviMexConfig.os=\"APPLE\";\n");
	    		   dataStr.append("__renviMexConfig.binFolder=\"" +  data.getBinaryDir("mac",null) + "\";\n\n");
	    			
	    		}
	    		else if (OS.isWindows())
	    		{
	    		   dataStr.append("__renviMexConfig.os=\"WINDOWS\";\n");
	    		   dataStr.append("__renviMexConfig.binFolder=\"" +  data.getBinaryDir("win32",null) + "\";\n\n");
	    		}
		  
		  }			  		 
		 
		    // The runtime is appended unless options maps "starylogger" to a non-null value; the
		    // key's value itself is not inspected.
		    if (( options == null) || (options.get("starylogger") == null))
		    {
		  		
        try{
           // A runtime file in the home directory replaces the caller's stream only when
           // ProjectData.TagsJsFromDirectory is set and the file exists.
           String path = "";
           if (python)
        	   path = data.getHomeDir()+ File.separatorChar + "renvimex.py";
           else 
        	   path = data.getHomeDir()+ File.separatorChar + "renvimex.js";
        	       	
    		  File urlFile = new File(path ); 
    	      InputStream is = stream;
    	      if ((ProjectData.TagsJsFromDirectory) && urlFile.exists())
    	      {
    	    	
    	    	if (!urlFile.canRead())
    	    			
    	    		urlFile.setReadable(true);
    	    	is = new FileInputStream(path);
    	      } 
    	      
    	    BufferedReader br = null;
    		try {
    			    // Decodes as UTF-8 and rebuilds each line with "\n", so CRLF runtime files
    			    // come out with LF endings.
    			    br = new BufferedReader(new InputStreamReader(is, "UTF-8") );
    		        String line;
    		        while( (line = br.readLine()) != null )
    		        {
    		        	dataStr.append(line).append("\n");
    		        }
    		    }
    		catch(Exception e)
    		    {
    		        data.printStackTrace(e);
    		    }
    		 finally {
    			 try {
    		        if (br != null)
    		        	br.close();
    			 }
    			 catch(Exception e)
    			 {
    				 
    			 }
    		    }        	
        }
        catch (Exception e) {
        			data.printStackTrace(e);
        			}
        
        dataStr.append("\n");
		    }
        
        String ret = dataStr.toString();
        if (python) {
        	// This is a plain text replacement over the whole output, including the appended
        	// runtime and any string values. The JSON words false, true and null become False,
        	// True and None.
        	ret = ret.replaceAll("\\bfalse\\b", "False").replaceAll("\\btrue\\b", "True").replaceAll("\\bnull\\b", "None");
    	}
		return ret;
	}
	
	
	
	/**
	 * Same as the full form without write stacks or variable copies, so no AttrSetStack is built
	 * and outVar stays untouched.
	 */
	public String addVariableRequest(Project project, List<scriptVariables> scripts, List<spojeniAll> spoje, List<String> trqRequests, List<TrqData> trqs, String reads, Map<String, String> alias) {
		return addVariableRequest(project, scripts, spoje, trqRequests, trqs, reads, alias, null, null);
	}

	/**
	 * For each variable group, collects its tags into one TrqData subscription and a tag string,
	 * then reuses or adds a matching subscription in trqs. It appends a record
	 * "readNo'name'connection'paramTables" to reads, separated by "^", and returns the extended
	 * string.
	 */
	public String addVariableRequest(Project project ,List<scriptVariables> scripts,List<spojeniAll> spoje,  List<String> trqRequests ,List<TrqData>  trqs ,String reads, Map<String, String> alias,  List<AttrSetStack> stacks, List<scriptVariables> outVar)
	{
		  for(scriptVariables scr :scripts)
		    {
			  TrqData trq = new TrqData();
			  String subscribeTagsName = "";
			  String paramTables = "";
			  String conName = scr.connection;
			  
			  String aliasValue;
			  // An alias value has the form "connection;prefix"; its first part replaces the
			  // group's connection name, e.g. "PLC1" mapped to "conn2;DB." gives conName "conn2".
			  if ( (alias != null)  &&  ((aliasValue=alias.get(conName)) != null))
			  {
				  String aliasParts[] = aliasValue.split(";");
				  if (aliasParts.length > 0)
					  conName =  aliasParts[0];
			  }
              
              AttrSetStack stack = null;
			  if (stacks != null)
			   {
				  // With stacks given, one stack is added per group even when no tag is accepted.
				  // Its connectionID is the index of the first connection whose alias equals
				  // conName exactly, a case-sensitive match unlike the lookup further down.
				  stack = new AttrSetStack(stacks.size());
				  if (spoje  != null){
					  for (int i = 0; i < spoje.size(); i++)
					  {
						  if (spoje.get(i).getAlias().equals(conName)){
							  stack.connectionID = i;	
							  break;
						  }				  
					  }
		    	   }
				  
				  if ((scr.sqlWrite != null) && !scr.sqlWrite.trim().isEmpty())
				     stack.sql = scr.sqlWrite;
				  stacks.add(stack);
			  }
			   // vyhledat id trq
			  for (scriptVariablesTag tag :scr.tags )
			  {
				    try {
					   // A non-numeric tag.number throws and is logged by the catch below,
					   // skipping only that tag; counts of zero or less and empty tag names are
					   // skipped silently.
					   int cnt =  Integer.parseInt(tag.number);
				       if ( (!tag.tag.isEmpty() ) && (cnt > 0))
				       {
				    	List<String> tags = new ArrayList<String>();
				    	// A tag beginning with "=" is handed to data.findTags as a pattern and may
				    	// yield several tags, each added with the same count and type.
				    	if (tag.tag.startsWith("=")) {
						tags = data.findTags(tag.tag, false);
				    	}
				    	else {
				    		tags.add(tag.tag);
				    	}
				    	for (String t : tags) {
				    		if (!subscribeTagsName.isEmpty()) 
							{
							  subscribeTagsName += ";";
							}				    
					    	// After alias resolution the text splits at "@": tabs[0] is the tag,
					    	// tabs[1] (if present) its connection.
					    	String tabs[] =  resolveAlias(t, alias).split("@");	 
					    	 if (tabs != null)
					    	 {
					    	  TrqTagData tt = new TrqTagData();
					    	  tt.tag = tabs[0];
					    	  tt.count = cnt;
					          // String tags get type 1 and Date tags type 2; other types leave the
					          // TrqTagData type as constructed.
					          if (tag.type.equalsIgnoreCase("String"))
					          {
					        	  tt.type=1;
					        	  try {
							        	  // Writes subType back onto the project's own variable
							        	  // tag; any failure here, such as missing params, is
							        	  // ignored.
							        	  for (int i=0;i<dataTypeString.length;i++)
							        		  if (tag.params.name.equalsIgnoreCase(dataTypeString[i].name))
							        	  {
							        		  tag.subType = dataTypeString[i].number;
							        		  break;
							        	  }
					        	  }
					        	  catch (Exception e) {}
					          }
					          else if (tag.type.equalsIgnoreCase("Date"))
					          {
						        	  tt.type=2;
					          }
					    	   trq.tags.add(tt);
					    	   // Each entry has the form "tag@@count@@type", e.g. "Temp@@5@@1" for
					    	   // a five-element String tag; correctTagByConn returns the tag text
					    	   // unchanged.
					    	   subscribeTagsName+=correctTagByConn(project, tabs[0], conName) + "@@"  + String.valueOf(cnt)  + "@@"  + String.valueOf(tt.type);
					    	   // A tag with an explicit connection sets conName for the whole
					    	   // group, so the last such tag decides the connection lookup and the
					    	   // reads record. Its paramTables entry reads
					    	   // "name|tag@conn|count|type".
					    	   if (tabs.length > 1)
					    	   {
					    		  conName = tabs[1];
					    		  if (!paramTables.isEmpty()) 
									{
					    				 paramTables += ";";
									}
					    		  paramTables += tag.name + "|"   +   tabs[0] + "@" + tabs[1] + "|" + String.valueOf(cnt) + "|" + tag.type   ;
					    	   }
					    	   if (stack != null)
					    	   {
					    		   // This local `data` shadows the outer `data` until the end of
					    		   // the block.
					    		   AttrSetData data = new AttrSetData();
					    		   data.mainType =  null;
					    		   data.setType = "table";
			    				   String connAlias="";
			    				  
			    				   String tagParts[]  = tabs[0].split("@");
			    				   if ((tagParts == null) || (tagParts.length < 2))
			    				       data.tag = tabs[0];
			    				   else 
			    				   {
			    					  // For a "tag@conn" form, an aliased connection contributes
			    					  // its prefix (second alias part, or "" if absent) before the
			    					  // tag name; without an alias the bare tag name is used.
			    					  connAlias = (alias != null) ? alias.get(tagParts[1]) : null;
			    				   if (connAlias == null)
			    				    {
			    					   data.tag = tagParts[0];
			    				    }
			    				  else 
			    				 {
			    				      String aliasParts[] = connAlias.split(";");
			    				     connAlias="";
			    					 if (aliasParts.length > 1)
			    					    connAlias = aliasParts[1];
			    					 data.tag = connAlias + tagParts[0];
			    				}
			    				   }
			    				   data.sql= stack.sql;
			    					stack.sets.add(data);
					    	   }
					    	 }
				    	}
				       }				       
				    }
				    catch (Exception e)
				    {
				    	data.printStackTrace(e);	
				    }
				  
			  }
			  
			  // Groups with no accepted tag produce no subscription, no reads record and no outVar
			  // copy.
			  if (!subscribeTagsName.isEmpty()) 			 
				{
				
				  // If no connection alias matches conName (case-insensitive), the subscription
				  // falls back to connection index 0.
				  int conNO = 0;
				  for (int o = 0; o < spoje.size(); o++)
				  {
					  if (conName.equalsIgnoreCase(spoje.get(o).getAlias()))
					  {
						  conNO = o;
						  break;						  	
					  }
				  }
				  trq.connID = conNO;				 
				  trq.refresh = scr.refresh;
				 
				  
				  
				  Integer trqID = -1;
				  // Subscriptions equal by TrqData.equal share one id; a new one gets the current
				  // list size, so ids track positions when trqs is only grown here.
				  for (int i = 0; i < trqs.size(); i++)
					  if (trqs.get(i).equal(trq))
					  {
						  trqID = trqs.get(i).trqID; 
						  break;
					  }
				  
				  if (trqID < 0)
				  {
					 trqID = trqs.size();
					 trq.trqID = trqID;
					 trqs.add(trq) ;
				  }				 
				  
				  
				  
				  Integer readNo;
				  // With a trq file, a request string "conNO'refresh'tags" is built with "@@"
				  // turned into "~", e.g. "0'1000'Temp~5~1". It is stored as "readNo'request", and
				  // an identical earlier request is reused via checkTrqNo.
				  if (ProjectData.MakeTrqFile) {
					  String str = String.valueOf(conNO) +"'" + scr.refresh.toString() + "\'" + subscribeTagsName.replace("@@", "~");
					  readNo = checkTrqNo(trqRequests, str);
					  if (readNo < 0)
					  {
						readNo = trqRequests.size();	  
				  	    trqRequests.add(readNo.toString() +  '\''+ str);
					  }
				
					  if (!reads.isEmpty()) 
					  {
						reads += "^";
					  }
					  reads += readNo.toString() + '\'' + scr.name + '\''  + conName + '\'' + paramTables  ;    
				  }
				  else 
				  {
				  	  // Without a trq file the subscription id is the read reference.
				  	  readNo = trqID;
				  	  if (!reads.isEmpty()) 
					  {
						reads += "^";
					  }
					  reads += trqID.toString() + '\'' + scr.name + '\''  +  conName + '\'' + paramTables  ;
				  }	     
				  
				  if (outVar != null)
				  {
				  // The copy records which read it belongs to and, when stacks are kept, the index
				  // of the stack added for this group (the last one); otherwise writeID is -1.
				  scriptVariables cp = new ProjectData.scriptVariables();
				  cp.copy(scr);
				  cp.readID = readNo;
				  if (stacks == null)
					  cp.writeID = -1;
				  else 
					cp.writeID = stacks.size()-1;			
				  outVar.add(cp);
				  }
				}
		    }
		  return reads;
	}
	
	
	/**
	 * Rewrites "tag@conn" through the alias map. For example, "Temp@PLC1" with PLC1 mapped to
	 * "conn2;DB." becomes "DB.Temp@conn2". A tag without "@" throws inside the try and is returned
	 * unchanged, as is one whose connection has no alias.
	 */
	static private String resolveAlias(String tag, Map<String, String> alias )
	{
		 try {
			String tagParts[] = tag.split("@");
			String aliasValue;
	          if ((alias!= null)  && ((aliasValue=alias.get(tagParts[1]))!= null))
	    		             {
	    			              String aliasParts[] =  aliasValue.split(";");
	    				          String prefix =  "";
	    				          if (aliasParts.length > 1)
	    				              prefix= aliasParts[1];
	    				          tag = prefix + tagParts[0] + "@" + aliasParts[0];
	    			            }
		 }
          catch (Exception e) {}
          
    	    return 	tag;
	}
	
	/**
	 * Each entry is "number'request". The split is limited to two parts so quotes inside the
	 * request stay intact, and the number of the first exact match is returned, or -1 if none
	 * matches.
	 */
	public Integer checkTrqNo(List<String> trqRequests, String req)
	{
		Integer itemNo = -1;
		for (String string : trqRequests) {
			 String[] substr = string.split("\'", 2);
			 if ((substr.length == 2) && substr[1].equals(req))
			 {
				itemNo = Integer.parseInt(substr[0]);
				break;
			 }
		}		
		return itemNo; 
	}	
	
    /**
     * Returns the tag text as given; project and conn do not affect the result.
     */
    public String correctTagByConn (Project project,  String tags, String conn) {
		
        return tags;			
	}
    

	/**
	 * Builds the name-keyed map, where a repeated datalog name keeps the last one. It serializes
	 * it and strips the wrapper: `{"datalogs":{...}}` becomes `{...}`. Any exception yields an
	 * empty string.
	 */
	private String datalogsToJson(List<datalog> dl){
		    String strJson = "";
			try{				
				Datalogs jsDatalogs = new Datalogs();
				
				for (ProjectData.datalog item: dl) {
					Datalog dlg = new Datalog();					
					dlg.id = item.id;
					dlg.scriptDatalog = (item.scriptDatalog.booleanValue()) ? 1 : 0;		
						for (ProjectData.datalogTag tag: item.tags){
							dlg.tags.add(new DatalogTag(tag.id, tag.name, tag.format,tag.key, tag.type));
						}
					jsDatalogs.datalogs.put(item.name, dlg);	
				}
				
			    
				Gson gson = new Gson();
				
				strJson = gson.toJson(jsDatalogs, Datalogs.class);
				// odstranit obalujici objekt {"datalogs": ... }
				strJson = strJson.substring("{\"datalogs\":".length(), strJson.length() -1 );
				
			}  catch (Exception e) { 
				
			}			
			return strJson; 		
	}
	
	/**
	 * Returns "__aggregatedDlgs=" plus JSON of every aggregate whose output datalog exists; an
	 * aggregate that throws while being built is left out and the rest continue.
	 */
	private String aggregatesToJson(Project project) {
		String strJson = "__aggregatedDlgs=";
		try {
			AggDatas jsAgs = new AggDatas();
			for (aggregate ag: project.getData().aggregates.data) {
				
				// The output datalog is the project datalog whose name equals the aggregate's
				// name; without one the aggregate is skipped.
				int dlgID = project.getData().datalogsIndex(ag.name);
			    if (dlgID < 0)	
			    	continue;
				try {
				datalog outputDatalog = 	project.getData().datalogs.datalogs.get(dlgID);
				AggData jsAgData = new AggData();
				if (ag.limit != null)
				      jsAgData.limit = ag.limit;
				jsAgData.output.dlgid = outputDatalog.id;
				jsAgData.timeOffset = ag.timeOffset;
				
				jsAgData.skipEmptyRows = ag.removeEmptyRows;
				
				jsAgData.logProcess = ag.logProcess;
				
				Map<String,List<String>> datalogs = new HashMap<String,List<String>>();
				
				// prvni polozku preskocime
				boolean nullDatalog = true;
				Integer firstTagInDlg = 0;
				for (aggregateDatalog dl:ag.datalog) {
					firstTagInDlg++;
					if (nullDatalog) {
						nullDatalog = false;
						continue;
					}
					List<String> names = datalogs.get(dl.datalog);
					if (names == null) {
						names = new ArrayList<String>();
					}
					// Entries are encoded as "tag;fcn;index" and grouped by datalog name; the
					// split below decodes them.
					names.add(dl.tag + ";" + dl.fcn + ";" + firstTagInDlg.toString());
					datalogs.put(dl.datalog,names);					
				}
				
				
				for (Map.Entry<String, List<String> > entry : datalogs.entrySet()) {

					   String datalogName = entry.getKey();
					   
					   List<String>  tagList = entry.getValue();
			           AggDlgData aggDlgData;
			           // "CAS Alarms" is not looked up as a datalog: its tag text is parsed as the
			           // id directly, and entries whose id or index is not numeric are dropped.
			           if (datalogName.equals("CAS Alarms"))
			           {
			        	    aggDlgData = new AggDlgData(-1);
			        	  
			        	    for(String tagStr : tagList) {
			        	    	String datalogTag[] = tagStr.split(";");
			        	    	if ((datalogTag != null) && (datalogTag.length>=3)) {
			        	    		try {
			        	    			AggDlgTagData tagData = new AggDlgTagData();
			        	    			tagData.id = Integer.valueOf(datalogTag[0]);
			        	    			tagData.fcn =  datalogTag[1];	
			        	    			tagData.index = Integer.valueOf(datalogTag[2]);
			        	    			aggDlgData.tags.add(tagData);  
			        	    			
			        	    		}
			        	    		catch (Exception e) {}	        	    		
			        	    	}
			        	    }
			        	    jsAgData.sources.add(aggDlgData);
			        	    continue;	
			           }
			           
				
				    int dlgIDsr = project.getData().datalogsIndex(datalogName);
					if (dlgIDsr < 0) {
						continue; 											
					}
					datalog source = project.getData().datalogs.datalogs.get(dlgIDsr);
					
					aggDlgData = new AggDlgData(source.id);
					
					for(String tagStr : tagList) {
						String datalogTag[] = tagStr.split(";");
						if ((datalogTag == null) || (datalogTag.length < 3)) {
							continue;
						}
						for (datalogTag dTag: source.tags) {
							// Script datalogs match on the tag's name, others on its tag field;
							// only the first match counts, and names with no match are dropped.
							if ((source.scriptDatalog && dTag.name.equals(datalogTag[0])) || ((!source.scriptDatalog && dTag.tag.equals(datalogTag[0])))) {
								AggDlgTagData tagData = new AggDlgTagData();
		        	    		tagData.id = dTag.id;
		        	    		tagData.fcn =  datalogTag[1];	
		        	    		tagData.index = Integer.valueOf(datalogTag[2]);
		        	    		aggDlgData.tags.add(tagData);	
		        	    		break;
							}							
						}						
					}
				   jsAgData.sources.add(aggDlgData);		
				}
				// Trigger tags are grouped by datalog and matched the same way as sources;
				// datalogs missing from the project add no trigger group.
				if (ag.changeOn && !ag.change.isEmpty()) {					
					Map<String,List<String>> changeOnList = new HashMap<String,List<String>>();
					for (aggregateChange ch: ag.change) { 
						List<String>  changeLst = changeOnList.get(ch.datalog);
						if (changeLst == null)
							changeLst = new ArrayList<String>();					
						changeLst.add(ch.name);					
						changeOnList.put(ch.datalog,changeLst);
					}
					
					for (Map.Entry<String, List<String> > entry : changeOnList.entrySet()) {
						String datalogName = entry.getKey();
						List<String>  tagList = entry.getValue();  
						int dlgIDsr = project.getData().datalogsIndex(datalogName);
						if (dlgIDsr < 0) {
							continue;
						}
						datalog source = project.getData().datalogs.datalogs.get(dlgIDsr);
						AggTriggerData aggTriggerData = new AggTriggerData(source.id);
					   for(String tagStr : tagList)    {
					        for (datalogTag dTag: source.tags) {
					        	  if ((source.scriptDatalog && dTag.name.equals(tagStr)) || ((!source.scriptDatalog && dTag.tag.equals(tagStr)))) {
									AggTriggerItemData triggerItem = new AggTriggerItemData();
									triggerItem.id = dTag.id;
									aggTriggerData.items.add(triggerItem);
									break;
								}
					        }
					   }
					   jsAgData.triggers.add(aggTriggerData);
					 }
				}
				else {
					jsAgData.triggers = null;
				}
				
				if (ag.triggerOn && !ag.alarms.isEmpty()) {	
					jsAgData.alarmTriggerID = new ArrayList<Integer>(ag.alarms);
					
				}
				else {
					jsAgData.alarmTriggerID = null;
				}
				
				if (ag.periodOn) {
					jsAgData.aggregate = ag.period;
				}
				else {
					jsAgData.aggregate = null;
				}
				
				jsAgs.data.put(ag.name, jsAgData);
				} catch (Exception e) {
					continue; 
				}
		
				 			
			}
			
			Gson gson = new Gson();
			// Unlike datalogsToJson, the `{"data":...}` wrapper stays, so the runtime reads
			// aggregates under a "data" key.
			String str = gson.toJson(jsAgs, AggDatas.class);			
			strJson += str;			
			strJson += ";\n";			
		} catch (Exception e) { 
			
		}			
		return strJson; 
	}
	
	/**
	 * Splits at the last dot: "a.b.txt" gives ["a.b","txt"], "README" gives ["README",""],
	 * ".bashrc" gives ["","bashrc"].
	 */
	public String[] getFileName(String str) {
		String ret[] ={"",""};
		int index = str.lastIndexOf(".");
		if (index < 0) 
			ret[0] =str;
		else {
			try {
			   ret[0]  =str.substring(0,index);
			}
			catch (Exception e) {
				ret[0] = "";
			}
			try {
			   ret[1]  =str.substring(index + 1);
			}
			catch (Exception e) {
				ret[1] = "";
			}
		}
		
		return ret;
	}
	/**
	 * Returns the file name without its last extension and without any directory part.
	 */
	public String getFileName(File  file) {
		  return getFileName(file.getName())[0];
	}
}
