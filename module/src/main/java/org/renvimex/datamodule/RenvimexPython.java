/*
 * Generates the source text of a Python module from a project's data. It defines fixed helper
 * functions, the project ID, optional debug directories, and JSON tables for variables, connection
 * types and alarm texts, each embedded through json.loads. addVariableRequest encodes each
 * variable group into a request descriptor. It dedupes those requests into the caller's trqDataAL
 * and trqStringsAL lists, which it appends to and shares across calls. The descriptors are joined
 * into one '^'-separated string, with script variables processed before PLC variables.
 */
package org.renvimex.datamodule;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvimex.datamodule.project.Project;

public class RenvimexPython {

    /**
     * A relative resource name resolves against this class's package, so renvimex.py must sit
     * beside the class; the result is null if the resource is missing.
     */
    public InputStream getRenvimexStream() {
        return getClass().getResourceAsStream("renvimex.py");
    }

    /**
     * Delegates with null aliases, which the main overload replaces with an empty map.
     */
    public String getRenvimexJS(Project project, ArrayList<String> trqStringsAL, List<ProjectData.TrqData> trqDataAL, InputStream stream, boolean usedForLocalDebug) {
        return getRenvimexJS(project, trqStringsAL, trqDataAL, null, stream, usedForLocalDebug);
    }

    /**
     * Returns the whole Python module as one string. As side effects, trqStringsAL and trqDataAL
     * gain entries for any new requests made by addVariableRequest.
     */
    public String getRenvimexJS(Project project, List<String> trqStringsAL, List<ProjectData.TrqData> trqDataAL, HashMap<String, String> connectionAliases, InputStream stream, boolean usedForLocalDebug) {
        StringBuilder sb = new StringBuilder();

        List<ProjectData.datalog> datalogsAL = new ArrayList<>();
        for (ProjectData.datalog datalog : project.getData().datalogs.datalogs) {
            if (datalog.tags.isEmpty()) {
                continue;
            }
            datalogsAL.add(new ProjectData.datalog(datalog));
        }
        // Downstream calls always receive a non-null map, even when the caller gave none.
        HashMap<String, String> aliases = connectionAliases != null ? connectionAliases : new HashMap<>();
        List<ProjectData.spojeniAll> spojeAdvWriteAL = data.getSpojeWrites(project, aliases);

        // Script variables are numbered first, and the PLC call continues the same descriptor
        // string after them. Request ids therefore follow that order.
        String pars = addVariableRequest(project, project.getData().scripts.variablesScript, spojeAdvWriteAL, trqStringsAL, trqDataAL, "", aliases);
        addVariableRequest(project, project.getData().scripts.variablesPLC, spojeAdvWriteAL, trqStringsAL, trqDataAL, pars, aliases);

        sb.append("import json\n");
        sb.append("import sys\n");

        sb.append("\n\ndef init():\n");
        sb.append("   return");

        sb.append("\n\ndef get_device_ip():\n");
        sb.append("   return '127.0.0.1'");

        sb.append("\n\ndef get_project_id():\n");
        sb.append(" return \"").append(project.getData().settings.projectID).append("\" \n\n");
        
        // Without debug mode these two functions are not defined at all in the generated module.
        if (usedForLocalDebug) {
            sb.append("\n\ndef get_user_files_directory():\n");
            sb.append("   return '__renviMexDebugUserFiles'\n");            
        }
        
        if (usedForLocalDebug) {
            sb.append("\n\ndef get_user_data_directory():\n");
            sb.append("   return '__renviMexDebugOutput'\n");
        }

        try {
            // Script and PLC variables are merged in that order into a single JSON list.
            List<ProjectData.scriptVariables> variables = new ArrayList<>();
            for (ProjectData.scriptVariables var : project.getData().scripts.variablesScript) {
                variables.add(var);
            }
            for (ProjectData.scriptVariables var : project.getData().scripts.variablesPLC) {
                variables.add(var);
            }
            Gson gson = new Gson();
            String json = gson.toJson(variables, List.class);
            if (json != null && !json.isEmpty()) {
                sb.append("\ndef get_tables():");
                sb.append("\n     return json.loads(r'").append(json).append("')\n");
            }
        } catch (Exception ex) {
        }

        try {
            // Maps each PLC connection alias to its plcType. Connections without a PLC part, with
            // an empty alias, or with an alias containing "$" are left out. When two connections
            // share an alias, the later one overwrites.
            Map<String, Integer> jsonSpoje = new HashMap<String, Integer>();
            for (ProjectData.spojeniAll spoj : project.getData().getSpoje()) {
                if (spoj.spojPlc == null) {
                    continue;
                }
                if (      spoj.spojPlc.alias == null
                        || spoj.spojPlc.alias.isEmpty()
                        || spoj.spojPlc.alias.contains("$")) {
                    continue;
                }
                jsonSpoje.put(spoj.spojPlc.alias, spoj.spojPlc.plcType);
            }
            Gson gson = new Gson();
            // The TypeToken keeps the generic Map<String, Integer> type for Gson.
            String  json = gson.toJson(jsonSpoje, new TypeToken<Map<String, Integer>>() {}.getType());
            if (json != null && !json.isEmpty()) {
                sb.append("\ndef get_connections_types():");
                sb.append("\n     return json.loads(r'");
                sb.append(json).append("')\n\n");
            }
        } catch (Exception e) {
        }

        try {
            // Three maps keyed by alarm id. Each inner map holds the base text under "default"
            // plus one entry per language. A language key literally named "default" would replace
            // the base text, and a repeated alarm id keeps the last alarm.
            Map<Integer, Map<String, String>> jsonSpojeMessage = new HashMap<>();
            Map<Integer, Map<String, String>> jsonSpojeDev = new HashMap<>();
            Map<Integer, Map<String, String>> jsonSpojeArea = new HashMap<>();

            for (ProjectData.alarmCAS alarm : project.getData().alarmyCAS.alarms) {
                Map<String, String> messages = new HashMap<>();
                messages.put("default", alarm.message); //default
                for (Map.Entry<String, String> en : alarm.messageLangs.entrySet()) {
                    messages.put(en.getKey(), en.getValue());
                }
                jsonSpojeMessage.put(alarm.id, messages);

                Map<String, String> devices = new HashMap<>();
                devices.put("default", alarm.device); //default
                for (Map.Entry<String, String> en : alarm.deviceLangs.entrySet()) {
                    devices.put(en.getKey(), en.getValue());
                }
                jsonSpojeDev.put(alarm.id, devices);

                Map<String, String> areas = new HashMap<>();
                areas.put("default", alarm.area); //default
                for (Map.Entry<String, String> en : alarm.areaLangs.entrySet()) {
                    areas.put(en.getKey(), en.getValue());
                }
                jsonSpojeArea.put(alarm.id, areas);
            }
            Gson gson = new Gson();
            Type type = new TypeToken<Map<Integer, Map<String, String>>>() {}.getType();
            // Gson writes the integer map keys as JSON strings, so alarm id 5 reaches Python as
            // the key "5".
            String jsonMessages = gson.toJson(jsonSpojeMessage, type);
            String jsonAreas = gson.toJson(jsonSpojeArea, type);
            String jsonDevices = gson.toJson(jsonSpojeDev, type);
            // Only the messages JSON is checked, and the three functions are emitted together.
            if (jsonMessages != null && !jsonMessages.isEmpty()) {
                sb.append("\ndef get_alarm_messages():");
                sb.append("\n     return json.loads(r'");
                sb.append(jsonMessages).append("')\n");
                sb.append("\ndef get_alarm_areas():");
                sb.append("\n     return json.loads(r'");
                sb.append(jsonAreas).append("')\n");
                sb.append("\ndef get_alarm_devices():");
                sb.append("\n     return json.loads(r'");
                sb.append(jsonDevices).append("')\n");
            }
        } catch (Exception e) {
        }

        return sb.toString();
    }

    public String addVariableRequest(Project project, List<ProjectData.scriptVariables> list, List<ProjectData.spojeniAll> spojeAdvWriteAL, List<String> trqStringsAL, List<ProjectData.TrqData> trqDataAL, String pars, Map<String, String> connectionAliases) {
        for (ProjectData.scriptVariables script : list) {
            ProjectData.TrqData trq = new ProjectData.TrqData();
            String tags = "";
            String tagsFull = "";
            String realConn = script.connection;
            String alias;
            String[] aliasParts;
            // An alias value has the form "connection;prefix", so "PLC2;A_" switches the group to
            // PLC2. split always yields at least one element.
            if (connectionAliases != null && (alias = connectionAliases.get(realConn)) != null && (aliasParts = alias.split(";")).length > 0) { // change of the connection
                realConn = aliasParts[0];
            }
            for (ProjectData.scriptVariablesTag tag : script.tags) {
                try {
                    // A non-numeric number throws, is logged below, and only that tag is skipped.
                    // Tags with an empty name or a count of zero or less are skipped silently.
                    int count = Integer.parseInt(tag.number);
                    if (tag.tag.isEmpty() || count <= 0) {
                        continue;
                    }
                    ArrayList<String> tagList = new ArrayList<>();
                    // A tag starting with "=" is expanded into a list of names; any other tag is
                    // used as a single name.
                    if (tag.tag.startsWith("=")) {
                        tagList = data.findTags(tag.tag, false);
                    } else {
                        tagList.add(tag.tag);
                    }
                    for (String tagName : tagList) {
                        if (!tags.isEmpty()) {
                            tags += ";";
                        }
                        // With alias PLC1 -> "PLC2;A_", the tag "Temp@PLC1" resolves to
                        // "A_Temp@PLC2" and splits into ["A_Temp", "PLC2"].
                        String[] tagParts = resolveTag(tagName, connectionAliases).split("@");
                        if (tagParts == null) {
                            continue;
                        }
                        ProjectData.TrqTagData tagData = new ProjectData.TrqTagData();
                        tagData.tag = tagParts[0];
                        tagData.count = count;
                        // String maps to type 1 and Date to 2; other type names keep the field's
                        // initial value.
                        if (tag.type.equalsIgnoreCase("String")) {
                            tagData.type = 1;
                        } else if (tag.type.equalsIgnoreCase("Date")) {
                            tagData.type = 2;
                        }
                        trq.tags.add(tagData);
                        // correctTagByConn returns the tag unchanged, so with count 3 the entry is
                        // "A_Temp@@3".
                        tags += correctTagByConn(project, tagParts[0], realConn) + "@@" + String.valueOf(count);
                        // A tag that names its own connection overrides the group's connection,
                        // and the last such tag wins. Only these tags enter tagsFull, as
                        // "name|tag@conn|count|type".
                        if (tagParts.length > 1) { // if is written connection in tag
                            realConn = tagParts[1];
                            if (!tagsFull.isEmpty()) {
                                tagsFull += ";";
                            }
                            tagsFull += tag.name + "|" + tagParts[0] + "@" + tagParts[1] + "|" + String.valueOf(count) + "|" + tag.type;
                        }
                    }
                } catch (Exception e) {
                    data.printStackTrace(e);
                }
            }
            // A group with no usable tags produces no request and no descriptor.
            if (tags.isEmpty()) {
                continue;
            }
            // connID is the index of the first connection whose alias matches case-insensitively.
            // With no match it stays 0, the first connection.
            int connID = 0;
            for (int j = 0; j < spojeAdvWriteAL.size(); j++) {
                if (realConn.equalsIgnoreCase(spojeAdvWriteAL.get(j).getAlias())) {
                    connID = j;
                    break;
                }
            }
            trq.connID = connID;
            trq.refresh = 500;
            // An equal existing TrqData reuses its trqID. Otherwise the new id is the list size at
            // the moment it is appended.
            Integer trqNo = -1;
            for (int j = 0; j < trqDataAL.size(); j++) {
                if (trqDataAL.get(j).equal(trq)) {
                    trqNo = trqDataAL.get(j).trqID;
                    break;
                }
            }
            if (trqNo < 0) {
                trqNo = trqDataAL.size();
                trq.trqID = trqNo;
                trqDataAL.add(trq);
            }
            // With MakeTrqFile set, numbering comes from deduplicated request strings instead of
            // trqDataAL. For connID 1 and "A_Temp@@3" the request is "1'500'A_Temp~3"; on an empty
            // list it is stored as "0'1'500'A_Temp~3", and 0 is used.
            if (ProjectData.MakeTrqFile) {
                String request = String.valueOf(connID) + "'500'" + tags.replace("@@", "~");
                Integer no = checkTrqNo(trqStringsAL, request);
                if (no < 0) {
                    no = trqStringsAL.size();
                    trqStringsAL.add(no.toString() + "'" + request);
                }
                if (!pars.isEmpty()) {
                    pars += "^";
                }
                pars += no.toString() + "'" + script.name + "'" + realConn + "'" + tagsFull;
            } else {
                if (!pars.isEmpty()) {
                    pars += "^";
                }
                pars += trqNo.toString() + "'" + script.name + "'" + realConn + "'" + tagsFull;
            }
        }

        return pars;
    }
    
    /**
     * Rewrites "tag@connection" when the connection has an alias, prepending the alias's optional
     * prefix. A tag without "@" raises an index error inside the try and is returned unchanged, as
     * is a tag whose connection has no alias.
     */
    private static String resolveTag(String t, Map<String, String> connectionAliases){ // Tag@Connection
        if (connectionAliases == null){
            return t;
        }
        try {
            String[] tagParts = t.split("@");
            String alias;
            if ((alias = connectionAliases.get(tagParts[1])) != null){ // connection has an alias mapping
                String[] aliasParts = alias.split(";");
                String prefix = "";
                if (aliasParts.length > 1){ // tag prefix
                    prefix = aliasParts[1];
                }
                return prefix + tagParts[0] + "@" + aliasParts[0]; // ChangedConnectionAlias
            }
        }catch (Exception e){}
        return t;
    }

    /**
     * Splits each entry at its first apostrophe and compares the remainder with parameters,
     * returning the leading number or -1. A non-integer prefix on a matching entry throws
     * NumberFormatException to the caller.
     */
    public Integer checkTrqNo(List<String> trqAL, String parameters) {
        Integer no = -1;
        for (String s : trqAL) {
            String[] parts = s.split("'", 2);
            if (parts.length == 2 && parts[1].equals(parameters)) {
                no = Integer.parseInt(parts[0]);
                break;
            }
        }
        return no;
    }

    /**
     * Returns the tag unchanged whatever the project and connection.
     */
    public String correctTagByConn(Project project, String tag, String conn) {
        // no action
        return tag;
    }

    /**
     * Splits at the last dot: "a.b.txt" gives ["a.b", "txt"], "readme" gives ["readme", ""],
     * ".env" gives ["", "env"] and "x." gives ["x", ""].
     */
    public String[] getFileName(String name) {
        String[] ret = new String[]{"", ""};
        int index = name.lastIndexOf(".");
        if (index < 0) {
            ret[0] = name;
            return ret;
        }

        try {
            ret[0] = name.substring(0, index);
        } catch (Exception e) {
            ret[0] = "";
        }
        try {
            ret[1] = name.substring(index + 1);
        } catch (Exception e) {
            ret[1] = "";
        }
        return ret;
    }

    /**
     * Returns the file name without its last extension.
     */
    public String getFileName(File f) {
        String[] name = getFileName(f.getName());
        return name[0];
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing RenvimexPython object. The
     * two-argument constructor defaults to an empty format and a key of false.
     */
    public class DatalogTag {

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

        public Integer id = -1;
        public String name = "";
        public String format = "";
        public Boolean key = false;
    }

    /**
     * Also inner, so it needs an enclosing instance; a new instance has id -1 and an empty tag
     * list.
     */
    public class Datalog {

        public Integer id = -1;
        public Integer scriptDatalog = 0;
        public List<DatalogTag> tags = new ArrayList<>();
    }

    /**
     * Datalogs keyed by string name, starting empty.
     */
    public class Datalogs {

        public Map<String, Datalog> datalogs = new HashMap<>();

    }

    /**
     * A static nested result holder that starts as not ok, with zero view links and an empty error
     * string.
     */
    public static class MakeVisuRet {

        public boolean ok = false;
        public int noViewLinks = 0;
        public String errorString = "";
    }
}
