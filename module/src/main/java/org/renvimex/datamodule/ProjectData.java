/*
 * Models one project in memory and moves it to and from its folder: readProject fills each part
 * from its own JSON file, with a default when the file is missing or unreadable, then checks
 * datalog and CAS alarm ids. writeProject writes the same parts back, followed by the tag
 * database. The nested classes are plain Gson-mapped records, so their public field names are the
 * keys on disk. Static members hold designer-wide switches, connection and device type tables, and
 * a flag that writeTagDb raises and getTagDbNeedRefresh clears.
 */
package org.renvimex.datamodule;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.openide.nodes.Node;
import org.openide.util.Utilities;
import org.renvimex.datamodule.project.Project;
import org.renvimex.datamodule.tagdb.TagDatabase;

/**
 * Data jednoho projektu (nastaveni, spojeni, obrazovky, skripty, datalogy, agregace, CAS alarmy,
 * databaze tagu) a staticka nastaveni designeru. Casti projektu se ukladaji do slozky projektu
 * jako JSON (Gson), kazda do sveho souboru; tag.db zustava serializovana Java.
 */
public class ProjectData {

    public static boolean DEBUG = false;

    //adresare designeru
    public static String DesignerDirectoryMain = "myDESIGNER";
    public static String DesignerDirectory = DesignerDirectoryMain + "8.25";
    public static String VariablesTopComponentFiles = "Scripts" + File.separator + "UserFiles";
    public static String directoryDataEveryImages = "everyImages";

    //typy projektu (stejne jako Project)
    public static final int TypeProject = 0;
    public static final int TypeDevice = 2;

    //prepinace
    public static boolean OpenProjectWithDialog = false;
    public static boolean createNewProject = false;
    public static boolean createFromZipByStart = false;
    public static boolean MakeTrqFile = false;
    public static boolean TagsJsFromDirectory = false;
    public static boolean ShowBadOEMProject = false;
    public static boolean EngUnitForScriptConn = false;
    public static boolean isLicensed = false;
    public static Project showBadProject = null;
    public static DataDebugMode debugMode = null;
    public static List<String> defScriptVariable = Arrays.asList("myscadatag");

    //typy spojeni
    public static class plcType {

        /**
         * Numeric type code: spojeniPlc.plcType stores it, and getSpojeniOPC and
         * spojeniAll.getPlcType compare against it.
         */
        public int no;
        public int optWinMax;

        public plcType(int no, int optWinMax) {
            this.no = no;
            this.optWinMax = optWinMax;
        }
    }
    public static final plcType TYPE_MB = new plcType(0, 0);
    public static final plcType TYPE_MBSer = new plcType(1, 0);
    public static final plcType TYPE_Control = new plcType(2, 0);
    public static final plcType TYPE_Compact = new plcType(3, 0);
    public static final plcType TYPE_Micro = new plcType(4, 0);
    public static final plcType TYPE_SLC500 = new plcType(5, 0);
    public static final plcType TYPE_PLC5 = new plcType(6, 0);
    public static final plcType TYPE_S7 = new plcType(7, 0);
    public static final plcType TYPE_S7New = new plcType(8, 0);
    public static final plcType TYPE_OPCUA = new plcType(9, 0);
    public static final plcType TYPE_Toyopuc = new plcType(10, 1024);
    public static final plcType TYPE_MELSEC = new plcType(11, 960);
    public static final plcType TYPE_Genisys = new plcType(12, 0);
    public static final plcType TYPE_GenisysSer = new plcType(13, 0);
    public static final plcType TYPE_IoT = new plcType(14, 0);
    /**
     * spojeniAll.getPlcType reports this code for any connection whose spojPlc is null, whether
     * spojDb is set or not.
     */
    public static final plcType TYPE_Database = new plcType(1000, 0);

    //typy retezcu skriptovych promennych; nameLoc jsou texty table/Bundle
    public static class DataTypeString {

        public String name;
        public String nameLoc;
        /**
         * number is a code separate from the array position; for example Automatic comes first in
         * dataTypeString but carries 5.
         */
        public Integer number;

        public DataTypeString(String name, String key, Integer number) {
            this.name = name;
            // With a null key the plain name is shown; otherwise the text comes from the table
            // Bundle, and a key missing there throws MissingResourceException while dataTypeString
            // is built, failing class initialisation.
            this.nameLoc = key == null ? name : ResourceBundle.getBundle("org/renvimex/datamodule/table/Bundle").getString(key);
            this.number = number;
        }
    }
    public static final DataTypeString[] dataTypeString = {
        new DataTypeString("Automatic", null, 5),
        new DataTypeString("General", "GENERAL", 0),
        new DataTypeString("EtherNet/IP", "ETHERNETIP", 1),
        new DataTypeString("Siemens", "SIEMENS", 2),
        new DataTypeString("Modbus", "MODBUS", 3),
        new DataTypeString("OPC", "OPC", 4)};

    //typy zarizeni s jejich vychozimi pristupovymi udaji
    public static class TypeDevice {

        public String name = "";
        public String ftpName = "";
        public String ftpPassword = "";
        public String httpName = "";
        public String httpPassword = "";

        public TypeDevice(String name) {
            this.name = name;
            //pristupove udaje z nastaveni renvimex.device.<typ>.ftpName, .ftpPassword, .httpName, .httpPassword
            String key = "renvimex.device." + name + ".";
            // Each unset property falls back to an empty string, so without the properties every
            // device type has blank credentials.
            this.ftpName = System.getProperty(key + "ftpName", "");
            this.ftpPassword = System.getProperty(key + "ftpPassword", "");
            this.httpName = System.getProperty(key + "httpName", "");
            this.httpPassword = System.getProperty(key + "httpPassword", "");
        }
    }
    /**
     * Built during class initialisation, so these entries never see system properties set later.
     */
    public static TypeDevice[] typeDeviceArray = {new TypeDevice("myPRO"), new TypeDevice("myBOX"), new TypeDevice("myMOBILE")};
    /**
     * Maps lower-case device type names to the spellings used in typeDeviceArray.
     */
    public static Map<String, String> typeDeviceOldNew = new HashMap<>();

    static {
        typeDeviceOldNew.put("mypro", "myPRO");
        typeDeviceOldNew.put("mybox", "myBOX");
        typeDeviceOldNew.put("mymobile", "myMOBILE");
    }

    public static class DataDebugMode {

        private final boolean value;

        public DataDebugMode(boolean value) {
            this.value = value;
        }

        public boolean isTrue() {
            return value;
        }
    }

    /**
     * Raised by writeTagDb after every tag.db write; volatile so a reader on another thread sees
     * the change.
     */
    private static volatile boolean tagDbNeedRefresh = false;

    //vrati true jednou po zmene databaze tagu
    public static boolean getTagDbNeedRefresh() {
        // The read also clears the flag, so only one caller sees each true; a second consumer
        // polling the flag gets false until the next writeTagDb.
        boolean ret = tagDbNeedRefresh;
        tagDbNeedRefresh = false;
        return ret;
    }

    //projekt vybrany v okne projektu, jinak prvni ze seznamu projektu
    public static Project getActiveProject() {
        try {
            // Walks the nodes of the global selection and returns the project of the first one
            // whose lookup holds a Project; any exception here is swallowed and the method falls
            // through to the project list.
            for (Node node : Utilities.actionsGlobalContext().lookupAll(Node.class)) {
                Project pr = node.getLookup().lookup(Project.class);
                if (pr != null) {
                    return pr;
                }
            }
        } catch (Exception ex) {
        }
        // With no selected project and a missing or empty list the result is null, so callers must
        // check it.
        if (data.projects != null && data.projects.length > 0) {
            return data.projects[0];
        }
        return null;
    }

    //zarizeni (myPRO, myBOX, ...)
    public static class device implements Serializable {

        private static final long serialVersionUID = 1L;
        public String alias = "";
        public String ip = "";
        public String type = "";
        public String serNo = "";
        public String nameBonjour = "";
        public String ftpName = "";
        public String ftpPassword = "";
        public String httpName = "";
        public String httpPassword = "";
        public String httpHash = "";
        public int port = 0;
        public int connType = 0;

        public device() {
        }

        public device(device dev) {
            copy(dev);
        }

        /**
         * Field-by-field copy; Strings are immutable, so sharing them is enough and the two
         * devices can then be edited independently.
         */
        public void copy(device dev) {
            alias = dev.alias;
            ip = dev.ip;
            type = dev.type;
            serNo = dev.serNo;
            nameBonjour = dev.nameBonjour;
            ftpName = dev.ftpName;
            ftpPassword = dev.ftpPassword;
            httpName = dev.httpName;
            httpPassword = dev.httpPassword;
            httpHash = dev.httpHash;
            port = dev.port;
            connType = dev.connType;
        }
    }

    //nastaveni PLC spojeni
    public static class spojeniPlc {

        public String alias = "";
        public String ip = "";
        public String prefix = "";
        public String path = "";
        public String opcuaUser = "";
        public String opcuaPass = "";
        public String opcuaCert = "";
        public String opcuaKey = "";
        /**
         * Holds a plcType.no code, for example 9 for the OPC UA type that getSpojeniOPC tests for.
         */
        public Integer plcType = 0;
        public int port = 0;
        public int deviceID = 0;
        public int id = 0;
        public int optwindow = 0;
        public int separateWritesPort = 0;
        public Integer relLevel = 0;
        public Boolean separateWrites = false;
        public int[] toyopuc_link = new int[4];
        public int[] toyopuc_exchange = new int[4];
        public String device = "";
    }

    //nastaveni databazoveho spojeni
    public static class spojeniDb {

        public String alias = "";
    }

    //spojeni (PLC nebo databaze)
    public static class spojeniAll {

        /**
         * Which part is set tells the connection kind; getPlcType and getAlias check spojPlc
         * first, then spojDb.
         */
        public spojeniPlc spojPlc = null;
        public spojeniDb spojDb = null;
        /**
         * A Boolean rather than a boolean, and getSpojeNonHide treats null as visible.
         */
        public Boolean hide = false;

        public spojeniAll() {
        }

        /**
         * Example: a database connection with spojPlc null yields 1000, the code of TYPE_Database.
         */
        public int getPlcType() {
            if (spojPlc != null) {
                return spojPlc.plcType;
            }
            return TYPE_Database.no;
        }

        public String getAlias() {
            if (spojPlc != null) {
                return spojPlc.alias;
            }
            if (spojDb != null) {
                return spojDb.alias;
            }
            // With neither part set the alias is empty, and getSpoj can then match that connection
            // for an empty search string.
            return "";
        }

        //hluboka kopie
        public void copy(spojeniAll src) {
            // Each part makes a round trip through JSON, which builds new objects, toyopuc arrays
            // included, so later edits to src never reach this copy; a part that is null in src
            // becomes null here.
            Gson gson = new Gson();
            spojPlc = src.spojPlc == null ? null : gson.fromJson(gson.toJson(src.spojPlc), spojeniPlc.class);
            spojDb = src.spojDb == null ? null : gson.fromJson(gson.toJson(src.spojDb), spojeniDb.class);
            hide = src.hide;
        }
    }

    public static class obrazovka {

        public String name = "";
    }

    public static class paramsData {

        /**
         * readTagDb in ProjectDataConstants writes these defaults into a tag alias path whose
         * first element lacks a paramsData; a non-empty name is what counts as present.
         */
        public String name = "automatic";
        public Integer length = 0;
        public String lengthText = "0";
        public Integer ends = 0;
        public Integer bits = 8;
    }

    public static class datalogTag {

        public Integer id = 0;
        public String name = "";
        public String tag = "";
        public String format = "";
        public Boolean key = false;
        public Integer type = 0;
    }

    public static class datalog {

        public Integer id = 0;
        public String name = "";
        public Boolean scriptDatalog = false;
        public List<datalogTag> tags = new ArrayList<>();

        public datalog() {
        }

        /**
         * The list is new but holds the same datalogTag objects as src, so editing a tag through
         * either datalog changes both.
         */
        public datalog(datalog src) {
            id = src.id;
            name = src.name;
            scriptDatalog = src.scriptDatalog;
            tags = new ArrayList<>(src.tags);
        }
    }

    public static class datalogs {

        public List<datalog> datalogs = new ArrayList<>();
    }

    public static class scriptVariablesTag {

        public String name = "";
        public String tag = "";
        public String number = "1";
        public String type = "";
        public paramsData params = null;
        public Integer subType = 0;
    }

    public static class scriptVariables {

        public String name = "";
        public String connection = "";
        public String sqlWrite = "";
        /**
         * These initial values apply to new entries and, because the class has a no-arg
         * constructor Gson can use, also to keys missing from scripts.json.
         */
        public Integer refresh = 1000;
        public Integer readID = 0;
        public Integer writeID = 0;
        public List<scriptVariablesTag> tags = new ArrayList<>();

        /**
         * Like the datalog copy constructor, copy gives a new tags list but shares the
         * scriptVariablesTag objects, their paramsData included.
         */
        public void copy(scriptVariables src) {
            name = src.name;
            connection = src.connection;
            sqlWrite = src.sqlWrite;
            refresh = src.refresh;
            readID = src.readID;
            writeID = src.writeID;
            tags = new ArrayList<>(src.tags);
        }
    }

    public static class scripts {

        public List<scriptVariables> variablesScript = new ArrayList<>();
        public List<scriptVariables> variablesPLC = new ArrayList<>();
    }

    public static class alarmCAS {

        public Integer id = 0;
        public String area = "";
        public String device = "";
        public String tag = "";
        public String alias = "";
        public String message = "";
        public String minTag = "";
        public String maxTag = "";
        public String aliasMin = "";
        public String aliasMax = "";
        public Integer type = 0;
        public Integer severity = 0;
        public Double min = 0.0;
        public Double max = 0.0;
        public Double minHyst = 0.0;
        public Double maxHyst = 0.0;
        public Map<String, String> messageLangs = new HashMap<>();
        public Map<String, String> deviceLangs = new HashMap<>();
        public Map<String, String> areaLangs = new HashMap<>();

        /**
         * This is the only constructor, so Gson builds instances from alarmsCAS.json without
         * running it or the field initialisers, and keys absent from the file stay null there, id
         * included.
         */
        public alarmCAS(String area) {
            this.area = area;
        }
    }

    public static class alarmsCAS {

        public List<alarmCAS> alarms = new ArrayList<>();

        /**
         * Returns the largest id, skipping null ids, or 0 for an empty list; ids 3, null and 7
         * give 7, so getMaxID() + 1 lies above every current id.
         */
        public int getMaxID() {
            int max = 0;
            for (alarmCAS a : alarms) {
                if (a.id != null && a.id > max) {
                    max = a.id;
                }
            }
            return max;
        }
    }

    public static class TrqTagData {

        public String tag = "";
        public Integer count = 1;
        public Integer type = 0;
    }

    public static class TrqData {

        public Integer connID = 0;
        public Integer refresh = 500;
        public Integer trqID = 0;
        public List<TrqTagData> tags = new ArrayList<>();

        //stejne spojeni, obnova a tagy
        public boolean equal(TrqData o) {
            // trqID is left out, so two requests differing only in that id are equal; tags are
            // compared by their JSON text, which makes tag order matter and needs no equals on
            // TrqTagData.
            Gson gson = new Gson();
            return Objects.equals(connID, o.connID) && Objects.equals(refresh, o.refresh) && gson.toJson(tags).equals(gson.toJson(o.tags));
        }
    }

    public static class aggregateDatalog {

        public String datalog = "";
        public String tag = "";
        public String fcn = "";
    }

    public static class aggregateChange {

        public String datalog = "";
        public String name = "";
    }

    public static class aggregate {

        public String name = "";
        /**
         * Starts as null, unlike the other fields, so code reading it must allow for null.
         */
        public Integer limit = null;
        public String timeOffset = "";
        public Boolean removeEmptyRows = false;
        public Boolean logProcess = false;
        public List<aggregateDatalog> datalog = new ArrayList<>();
        public boolean changeOn = false;
        public List<aggregateChange> change = new ArrayList<>();
        /**
         * When triggerOn is set, readProject requires every id listed in alarms to exist among the
         * CAS alarm ids.
         */
        public boolean triggerOn = false;
        public List<Integer> alarms = new ArrayList<>();
        public boolean periodOn = false;
        public String period = "";
    }

    public static class aggregates {

        public List<aggregate> data = new ArrayList<>();
    }

    //volby predavane skriptu (options.x={...})
    public static class options {

        /**
         * Serialises the runtime object, so a subclass's own fields are included; for example
         * getOptions("o", "trend") on an advTrendVisual, which declares no fields, gives
         * o['trend']={}; followed by a newline.
         */
        public String getOptions(String base, String prop) {
            return base + "['" + prop + "']=" + new Gson().toJson(this) + ";\n";
        }
    }

    public static class datalogViewFilter extends options {

        public datalogViewFilter(datalogViewFilter src) {
        }
    }

    public static class alarmsParameter extends options {

        public alarmsParameter(alarmsParameter src) {
        }
    }

    public static class advTrendVisual extends options {

        public advTrendVisual() {
        }

        public advTrendVisual(advTrendVisual src) {
        }
    }

    public static class trendAdvDlgAxis {

        public void copy(trendAdvDlgAxis src) {
        }
    }

    public static class Timeline {
    }

    public static class hiddenColumnsData {
    }

    public static class VirtualKeyboardOptions {
    }

    public static class CheckSecurePassword {
    }

    public static class UserAccess {
    }

    public static class UserDirectoryListing {
    }

    //nastaveni projektu (setting.json)
    public static class settings {

        public String projectID = "";
        public String myDESIGNER_OEMVersion = "";

        /**
         * The stamp of this edition comes from ProjectDataVersion, not from the project file.
         */
        public String getOEMVersion() {
            return ProjectDataVersion.OEMVersion;
        }

        //projekt bez razitka nebo s razitkem teto edice
        public boolean checkOEMVersion() {
            // A settings file without the key keeps the initial empty stamp and so passes, as does
            // a stamp equal to getOEMVersion(); any other stamp fails.
            return myDESIGNER_OEMVersion == null || myDESIGNER_OEMVersion.isEmpty() || myDESIGNER_OEMVersion.equals(getOEMVersion());
        }
    }

    //instance: data projektu
    public File cesta;
    public boolean isWritable = true;
    public boolean badOEMVersion = false;
    public settings settings = new settings();
    /**
     * readProject fills this object in place through ProjectDataConstants.readTagDb rather than
     * replacing it, so references to db stay valid across a reload.
     */
    public TagDatabase db = new TagDatabase();
    //radek tabulky tagu predavany oknu projektu (objects.TagObj)
    public Object tagObj = null;
    public List<obrazovka> obrazovky = new ArrayList<>();
    public List<spojeniAll> spoje = new ArrayList<>();
    public Set<String> spojeNoExist = new HashSet<>();
    public datalogs datalogs = new datalogs();
    public scripts scripts = new scripts();
    public alarmsCAS alarmyCAS = new alarmsCAS();
    public aggregates aggregates = new aggregates();

    /**
     * The path becomes cesta, the project folder that readJson, writeJson and the tag database
     * calls resolve every file name against; nothing is read until readProject runs.
     */
    public ProjectData(String path) {
        cesta = new File(path);
    }

    /**
     * Returns the live list, not a copy, so changes made through it are what writeProject saves.
     */
    public List<spojeniAll> getSpoje() {
        return spoje;
    }

    /**
     * A new list of the same spojeniAll objects, keeping those whose hide is null or false.
     */
    public List<spojeniAll> getSpojeNonHide() {
        List<spojeniAll> ret = new ArrayList<>();
        for (spojeniAll s : spoje) {
            if (s.hide == null || !s.hide) {
                ret.add(s);
            }
        }
        return ret;
    }

    public List<spojeniAll> getSpojeniOPC() {
        List<spojeniAll> ret = new ArrayList<>();
        for (spojeniAll s : spoje) {
            // The spojPlc check keeps connections without a PLC part out before the type test.
            if (s.spojPlc != null && s.getPlcType() == TYPE_OPCUA.no) {
                ret.add(s);
            }
        }
        return ret;
    }

    /**
     * Linear search that returns the first connection whose alias matches exactly, case included,
     * or null when none does.
     */
    public spojeniAll getSpoj(String alias) {
        for (spojeniAll s : spoje) {
            if (s.getAlias().equals(alias)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Index of the first datalog with exactly this name, or -1 when none matches.
     */
    public int datalogsIndex(String name) {
        for (int i = 0; i < datalogs.datalogs.size(); i++) {
            if (datalogs.datalogs.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    //soubory projektu
    private static final String FILE_SETTINGS = "setting.json";
    private static final String FILE_CONNECTIONS = "connections.json";
    private static final String FILE_VIEWS = "views.json";
    private static final String FILE_SCRIPTS = "scripts.json";
    private static final String FILE_DATALOGS = "datalogs.json";
    private static final String FILE_AGGREGATES = "aggregates.json";
    private static final String FILE_CASALARMS = "alarmsCAS.json";

    /**
     * Returns def when the file is missing, when Gson yields null for empty content, or when
     * reading or parsing throws, which is only logged; for a list, type must come from a TypeToken
     * so the elements are built as the right class.
     */
    private <T> T readJson(String name, Type type, T def) {
        try {
            File f = new File(cesta, name);
            if (f.exists()) {
                T ret = new Gson().fromJson(FileUtils.readFileToString(f, "UTF-8"), type);
                if (ret != null) {
                    return ret;
                }
            }
        } catch (Exception ex) {
            data.printStackTrace(ex);
        }
        return def;
    }

    private void writeJson(String name, Object value) {
        try {
            // Overwrites the file with pretty-printed JSON; a failure is only logged, so the
            // caller cannot tell that the file was not written.
            FileUtils.writeStringToFile(new File(cesta, name), new GsonBuilder().setPrettyPrinting().create().toJson(value), "UTF-8");
        } catch (Exception ex) {
            data.printStackTrace(ex);
        }
    }

    /**
     * Nacte projekt ze slozky. Do errors vlozi spatna (zdvojena) ID datalogu a CAS alarmu; vrati
     * false, kdyz agregace datalogu odkazuje na neexistujici ID alarmu.
     */
    public boolean readProject(boolean onlySettings, ArrayList<String> errors) {
        // Settings are read first, and for onlySettings they are the only part read, leaving every
        // other field as it was.
        settings = readJson(FILE_SETTINGS, settings.class, new settings());
        if (onlySettings) {
            return true;
        }
        // An anonymous TypeToken subclass keeps the element type of the list, which a plain
        // List.class would lose.
        spoje = readJson(FILE_CONNECTIONS, new com.google.gson.reflect.TypeToken<List<spojeniAll>>() {
        }.getType(), new ArrayList<spojeniAll>());
        obrazovky = readJson(FILE_VIEWS, new com.google.gson.reflect.TypeToken<List<obrazovka>>() {
        }.getType(), new ArrayList<obrazovka>());
        scripts = readJson(FILE_SCRIPTS, scripts.class, new scripts());
        datalogs = readJson(FILE_DATALOGS, datalogs.class, new datalogs());
        aggregates = readJson(FILE_AGGREGATES, aggregates.class, new aggregates());
        alarmyCAS = readJson(FILE_CASALARMS, alarmsCAS.class, new alarmsCAS());
        // Fills db in place; a missing or unreadable tag.db leaves it holding empty data rather
        // than failing the project load.
        ProjectDataConstants.readTagDb(cesta, db);

        // Duplicate ids are only reported through errors and do not change the return value, and
        // errors is touched only when a duplicate turns up; two datalogs with null ids also count
        // as duplicates.
        Set<Integer> ids = new HashSet<>();
        for (datalog d : datalogs.datalogs) {
            if (!ids.add(d.id)) {
                errors.add("datalog " + d.name + ": " + d.id);
            }
        }
        // Kept as a set of all CAS alarm ids, in file order, for the trigger check below.
        Set<Integer> alarmIds = new LinkedHashSet<>();
        for (alarmCAS a : alarmyCAS.alarms) {
            if (!alarmIds.add(a.id)) {
                errors.add("CAS alarm " + a.message + ": " + a.id);
            }
        }
        boolean ok = true;
        for (aggregate ag : aggregates.data) {
            // Example: alarm ids 1 and 2 and a triggered aggregate listing 2 and 5 make the result
            // false; an aggregate with triggerOn off is not checked.
            if (ag.triggerOn && !alarmIds.containsAll(ag.alarms)) {
                ok = false;
            }
        }
        return ok;
    }

    //ulozi cely projekt
    public void writeProject() {
        // Each part goes to its own file, and a failure in one is logged without stopping the
        // rest; the tag database is written last.
        writeJson(FILE_SETTINGS, settings);
        writeJson(FILE_CONNECTIONS, spoje);
        writeJson(FILE_VIEWS, obrazovky);
        writeJson(FILE_SCRIPTS, scripts);
        writeJson(FILE_DATALOGS, datalogs);
        writeJson(FILE_AGGREGATES, aggregates);
        writeCASAlarms();
        writeTagDb();
    }

    public void writeCASAlarms() {
        writeJson(FILE_CASALARMS, alarmyCAS);
    }

    public void writeTagDb() {
        // Runs db.CopyIdData() before serialising, the same step loadTagDb takes after a load,
        // then raises the flag read by getTagDbNeedRefresh even when the write failed and was only
        // logged.
        db.CopyIdData();
        ProjectDataConstants.writeTagDb(cesta, db);
        tagDbNeedRefresh = true;
    }

    //pristupove skupiny uzivatelu
    public void readAccessGroups() {
    }
}
