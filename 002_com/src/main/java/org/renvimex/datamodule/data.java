package org.renvimex.datamodule;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.io.FileUtils;
import org.renvimex.datamodule.ProjectData.device;
import org.renvimex.datamodule.ProjectData.spojeniAll;
import org.renvimex.datamodule.project.Project;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import static org.renvimex.datamodule.ProjectData.TYPE_Database;
import static org.renvimex.datamodule.ProjectData.TYPE_IoT;
import static org.renvimex.datamodule.ProjectData.TYPE_MB;
import static org.renvimex.datamodule.ProjectData.TYPE_MBSer;
import static org.renvimex.datamodule.ProjectData.TYPE_MELSEC;
import static org.renvimex.datamodule.ProjectData.TYPE_Toyopuc;

public class data {

    public static String fonts[] = {"Ubuntu"};
    public static FontTTFExtractor fontsTTF = new FontTTFExtractor();
    public static ArrayList<Project> fontsRegister = new ArrayList<Project>();
    public static int fontsChangeFontChooser = 0;

    private static final ArrayList<DataSelectSvg> selectSvgQueue = new ArrayList<DataSelectSvg>();

    public static Project projects[] = new Project[]{};
    public static ArrayList<device> devices = new ArrayList<device>();
    public static Project device = new Project("", 2);

    public static final Object zamekSelectSvg = new Object();

    public static class icon {

        public String folderName = null;
        public ArrayList<String> names = new ArrayList<String>();
    }

    public static class DataSelectSvg {

        public DataSelectSvg(Project project, String name, boolean isLayout) {
            this.project = project;
            this.name = name;
            this.isLayout = isLayout;
        }
        public Project project = null;
        public String name = "";
        public boolean isLayout = false;
    }

    /**
     * Stack traces are printed only when ProjectData.DEBUG is on; otherwise the exception is
     * dropped silently.
     */
    public static void printStackTrace(Exception ex) {
        if (ProjectData.DEBUG) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the three most recent requests are kept; the oldest are dropped first.
     */
    public static void addSelectSvg(DataSelectSvg sel) {
        synchronized (zamekSelectSvg) {
            selectSvgQueue.add(sel);
            while (selectSvgQueue.size() > 3) {
                selectSvgQueue.remove(0);
            }
        }
    }

    /**
     * Returns the newest request, or null when none is queued, and discards the rest, so consumers
     * see only the latest selection.
     */
    public static DataSelectSvg getSelectSvg() {
        DataSelectSvg ret = null;
        synchronized (zamekSelectSvg) {
            if (selectSvgQueue.size() > 0) {
                ret = selectSvgQueue.get(selectSvgQueue.size() - 1);
                selectSvgQueue.clear();
            }
        }
        return ret;
    }

    /* Nastaveni startup npw */
    public static Boolean loadStartup() {
        // Defaults to true when the file is missing or cannot be read.
        Boolean ret = true;
        ObjectInputStream ois = null;
        try {
            FileInputStream fis = new FileInputStream(getHomeDir() + File.separatorChar + "startup.set");
            ois = new ObjectInputStream(fis);
            ret = (Boolean) ois.readObject();
            ois.close();
        } catch (Exception ex) {
            ret = true;
        } finally {
            // obezretnost pri cteni
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException ex) {
            }
        }
        return ret;
    }

    public static boolean saveStartup(Boolean npw) {
        // The value is stored as a serialized Boolean; loadStartup casts it back.
        boolean ret = true;
        ObjectOutputStream oos_project = null;
        try {
            FileOutputStream fos = new FileOutputStream(getHomeDir() + File.separatorChar + "startup.set");
            oos_project = new ObjectOutputStream(fos);
            oos_project.writeObject(npw);
            oos_project.flush();
        } catch (java.io.FileNotFoundException ex) {
            printStackTrace(ex);
            ret = false;
        } catch (java.io.IOException ex) {
            printStackTrace(ex);
            ret = false;
        } finally {
            // obezretnost pri zapisu
            try {
                if (oos_project != null) {
                    oos_project.close();
                }
            } catch (IOException ex) {
            }
        }
        return ret;
    }

    /* nacte projekty uzivatele ----------------------------------------------*/
    public static Project[] loadProjects(Map<String, String> map) {        
        // Reads the serialized project array. Any read failure yields an empty array rather than
        // null.
        ObjectInputStream ois_projekty = null;
        Project[] projekty = null;
        try {
            FileInputStream fis = new FileInputStream(getHomeDir() + File.separatorChar + "projects.prj");
            ois_projekty = new ObjectInputStream(fis);
            projekty = (Project[]) ois_projekty.readObject();
        } catch (Exception ex) {
            printStackTrace(ex);
        } finally {
            // obezretnost pri cteni
            try {
                if (ois_projekty != null) {
                    ois_projekty.close();
                }
            } catch (IOException ex) {
            }
        }

        if (projekty == null) {
            projekty = new Project[0];
        }
        
        if (projekty != null) {
            boolean run = false;
            // After each removal the array is rebuilt and the scan restarts from 0, because
            // indexes shift.
            while (run == false) {
                run = true;
                for (int i = 0; i < projekty.length; i++) {
                    Boolean smazat = true; // potencionalne mazat projekt
                    if (projekty[i] != null && projekty[i].getPathProj() != null && new File(projekty[i].getPathProj()).exists()) {
                        smazat = false;
                        // muze byt duplicita -> nutno projekt smazat
                        for (int j = 0; j < i; j++) {
                            // A later project with the same name as an earlier kept one is
                            // removed, so the first occurrence wins. The name match is
                            // case-sensitive.
                            if (projekty[j].getName().equals(projekty[i].getName())) {
                                smazat = true;
                                break;
                            }
                        }
                    }
                    if (smazat) {
                        // Removed projects are reported to the caller as name -> path.
                        if (map != null) {
                            map.put(projekty[i].getName(), projekty[i].getPathProj());
                        }
                        Project[] d = new Project[projekty.length - 1];
                        int p = 0;
                        for (int j = 0; j < i; j++) {
                            d[p++] = projekty[j];
                        }
                        for (int j = i + 1; j < projekty.length; j++) {
                            d[p++] = projekty[j];
                        }
                        projekty = d;
                        run = false;
                        break;
                    }
                }
            }
        }
        return projekty;
    }

    /* ulozi projekty uzivatele ----------------------------------------------*/
    public static boolean saveProjects(Project[] projekty) {
        // Overwrites projects.prj with the whole array; a failure returns false.
        boolean ret = true;
        ObjectOutputStream oos_project = null;
        try {
            FileOutputStream fos = new FileOutputStream(getHomeDir() + File.separatorChar + "projects.prj");
            oos_project = new ObjectOutputStream(fos);
            oos_project.writeObject(projekty);
            oos_project.flush();
        } catch (java.io.FileNotFoundException ex) {
            printStackTrace(ex);
            ret = false;
        } catch (java.io.IOException ex) {
            printStackTrace(ex);
            ret = false;
        } finally {
            // obezretnost pri zapisu
            try {
                if (oos_project != null) {
                    oos_project.close();
                }
            } catch (IOException ex) {
            }
        }
        return ret;
    }

    /*Vrati vychozi adresar dokumentu uzivatele ------------------------------*/
    public static String getDocDir() {
        String dir = "";
        try {            
            JFileChooser fr = new JFileChooser();
            FileSystemView fw = fr.getFileSystemView();
            // Any failure, including a headless environment where JFileChooser cannot be created,
            // yields "". Callers then fall back to getHomeDir.
            dir = fw.getDefaultDirectory().getAbsolutePath();
        } catch (Exception ex) {
        }
        return dir;
    }

    /*Zkopiruje soubor ze stareho adresare, pokud v novem chybi --------------*/
    private static void copyFileIfMissing(File dirNew, File dirOld,  String fileName) {
        // Only copies when the target is missing, so a file already in the new folder is never
        // overwritten.
        File desfile = new File(dirNew, fileName);
        if (!desfile.exists()) {
            File orifile = new File(dirOld, fileName);
            if (orifile.exists()) {
                new Utility().fileCopy(orifile.getAbsolutePath(), desfile.getAbsolutePath());
            }
        }
    }
    
    public static String getHomeDir() {
        // Every directory getter calls this, so each call creates the folder and retries copying
        // the two legacy files.
        String homeDir = System.getProperty("user.home");
        File renvimexDir = new File(homeDir, ".renviMex");
        File designerDirOld = new File(renvimexDir, "myPROJECTDesigner");
        File designerDirNew = new File(renvimexDir, "myPROJECTDesigner7");

        // vytvori novy adresar myPROJECTDesigner7
        try {
            designerDirNew.mkdirs();
        } catch (Exception ex) {
        }

        // skopiruje stare soubory s projekty nebo zarizenimi
        copyFileIfMissing(designerDirNew, designerDirOld, "projects.prj");
        copyFileIfMissing(designerDirNew, designerDirOld, "devices.dev");

        return designerDirNew.getAbsolutePath();
    }

    /*Vrati adresar pro ukladani knihoven ------------------------------------------*/
    public static String getLibDir() {
        // Libraries go under the user's documents folder, or under the home dir when no documents
        // folder is known.
        String dir = getDocDir();
        if (dir.isEmpty()) {
            dir = getHomeDir();
        }
        File renviMexClib = new File(dir, "mySCADAComponents7");
        try {
            renviMexClib.mkdirs();
        } catch (Exception ex) {
        }

        return renviMexClib.getAbsolutePath();
    }

    /*Vrati adresar pro ukladani efektu ------------------------------------------*/
    public static String getEffDir() {
        String dir = getDocDir();
        if (dir.isEmpty()) {
            dir = getHomeDir();
        }
        File renviMexCfef = new File(dir, "mySCADAEffects7");
        try {
            renviMexCfef.mkdirs();
        } catch (Exception ex) {
        }

        return renviMexCfef.getAbsolutePath();
    }

    /*Vnitrni knihovna ------------------------------------------*/
    public static String getRenvimexLibDir() {
        String dir = getHomeDir();

        File renviMexClib = new File(dir, "lib");
        try {
            renviMexClib.mkdirs();
        } catch (Exception ex) {
        }

        return renviMexClib.getAbsolutePath();
    }

    /*Vnitrni efekty ------------------------------------------*/
    public static String getRenvimexEffDir() {
        String dir = getHomeDir();

        File renviMexCcef = new File(dir, "eff");
        try {
            renviMexCcef.mkdirs();
        } catch (Exception ex) {
        }

        return renviMexCcef.getAbsolutePath();
    }

    public static String getIconDir() {
        String dir = getHomeDir();

        File icon = new File(dir, "icon");
        try {
            icon.mkdirs();
        } catch (Exception ex) {
        }

        return icon.getAbsolutePath();
    }

    public static String getVisuDir() {
        String dir = getHomeDir();

        File visu = new File(dir, "visu");
        try {
            visu.mkdirs();
        } catch (Exception ex) {
        }

        return visu.getAbsolutePath();
    }

    public static String getVisumobileDir() {
        String dir = getHomeDir();

        File visu = new File(dir, "visumobile");
        try {
            visu.mkdirs();
        } catch (Exception ex) {
        }

        return visu.getAbsolutePath();
    }

    public static String getVisuzipDir() {
        String dir = getHomeDir();

        File visu = new File(dir, "visuzip");
        try {
            visu.mkdirs();
        } catch (Exception ex) {
        }

        return visu.getAbsolutePath();
    }

    public static String getVisuzipmobileDir() {
        String dir = getHomeDir();

        File visu = new File(dir, "visuzipmobile");
        try {
            visu.mkdirs();
        } catch (Exception ex) {
        }

        return visu.getAbsolutePath();
    }

    public static String getManDir() {
        String dir = getHomeDir();

        File man = new File(dir, "man");
        try {
            man.mkdirs();
        } catch (Exception ex) {
        }

        return man.getAbsolutePath();
    }
    
    public static String getSampleDir() {
        String dir = getHomeDir();

        File sample = new File(dir, "scriptSamples");
        try {
            sample.mkdirs();
        } catch (Exception ex) {
        }

        return sample.getAbsolutePath();
    }
    
    public static String getSoundDefaultDir() {
        String dir = getHomeDir();

        File sample = new File(dir, "soundDefault");
        try {
            sample.mkdirs();
        } catch (Exception ex) {
        }

        return sample.getAbsolutePath();
    }
    
    public static String getAlmTypeDir() {
        String dir = getHomeDir();

        File sample = new File(dir, "almType");
        try {
            sample.mkdirs();
        } catch (Exception ex) {
        }

        return sample.getAbsolutePath();
    }
    
    public static String getCbImageDir(String addr) {
        String dir = getHomeDir();

        File cbImage = new File(dir, "cbImage");
        // addr is used as a sub-folder name, so one folder is created per address.
        File sample = new File(cbImage.getPath(), addr);
        try {            
            sample.mkdirs();
        } catch (Exception ex) {
        }

        return sample.getAbsolutePath();
    }
    
    public static String getOpcBrowserDir() {
        String dir = getHomeDir();

        File opcBrowser = new File(dir, "opcBrowser");
        // Unlike most getters here, the OPC browser and binary paths are not created.
        return opcBrowser.getAbsolutePath();
    }
    
    public static String getFontsDir() {
        String dir = getHomeDir();

        File fontsDir = new File(dir, "fonts");
        try {
            fontsDir.mkdirs();
        } catch (Exception ex) {
        }

        return fontsDir.getAbsolutePath();
    }
    
    public static String getFontsTmpDir() {
        String dir = getHomeDir();

        File fontstmpDir = new File(dir, "fontstmp");
        try {
            fontstmpDir.mkdirs();
        } catch (Exception ex) {
        }

        return fontstmpDir.getAbsolutePath();
    }
    
    public static String getOpcBrowserWin32Dir() {
        String path = getOpcBrowserDir();

        File opcBrowser = new File(path, "win32");
        return opcBrowser.getAbsolutePath();
    }
    
    public static String getOpcBrowserWin64Dir() {
        String path = getOpcBrowserDir();

        File opcBrowser = new File(path, "win64");
        return opcBrowser.getAbsolutePath();
    }
    
    public static String getOpcBrowserLin32Dir() {
        String path = getOpcBrowserDir();

        File opcBrowser = new File(path, "lin32");
        return opcBrowser.getAbsolutePath();
    }
    
    public static String getOpcBrowserLin64Dir() {
        String path = getOpcBrowserDir();

        File opcBrowser = new File(path, "lin64");
        return opcBrowser.getAbsolutePath();
    }
    
    public static String getOpcBrowserMacDir() {
        String path = getOpcBrowserDir();

        File opcBrowser = new File(path, "mac");
        return opcBrowser.getAbsolutePath();
    }
    
    public static String getBinaryDir() {
        String path = getHomeDir();

        File binary = new File(path, "binary");
        return binary.getAbsolutePath();
    }
    
    public static String getBinaryDir(String win32or64, String ext) {
        String path = getBinaryDir();

        File binary = new File(path, win32or64);
        // With ext the result is binary/<win32or64>/ext/<ext>; without it, binary/<win32or64>.
        if (ext != null && !ext.isEmpty()) {
            File binarExt = new File(binary.getAbsolutePath(), "ext");
            binary = new File(binarExt.getAbsolutePath(), ext);
        }        
        return binary.getAbsolutePath();
    }
    
    public static String getDebugDir() {
        String dir = getHomeDir();

        File fontstmpDir = new File(dir, "debug");
        try {
            fontstmpDir.mkdirs();
        } catch (Exception ex) {
        }

        return fontstmpDir.getAbsolutePath();
    }
    
    public static String getNodeSourcesDir() {
        String dir = getHomeDir();

        File fontstmpDir = new File(dir, "nodeSources");
        try {
            fontstmpDir.mkdirs();
        } catch (Exception ex) {
        }

        return fontstmpDir.getAbsolutePath();
    }
    
    public static String getDebugTmpDir() {
        String dir = getHomeDir();

        File fontstmpDir = new File(dir, "debugTmp");
        try {
            fontstmpDir.mkdirs();
        } catch (Exception ex) {
        }

        return fontstmpDir.getAbsolutePath();
    }
    
    public static String getNodeModulesDir() {
        String dir = getHomeDir();

        File fontstmpDir = new File(dir, "node_modules");
        try {
            fontstmpDir.mkdirs();
        } catch (Exception ex) {
        }

        return fontstmpDir.getAbsolutePath();
    }
    
    public static String getWizardDir() {
        String dir = getHomeDir();

        File wizard = new File(dir, "wizard");
        try {
            wizard.mkdirs();
        } catch (Exception ex) {
        }

        return wizard.getAbsolutePath();
    }
    
    public static String getCustomLookDir() {
        String dir = getHomeDir();

        File customLook = new File(dir, "customLook");
        try {
            customLook.mkdirs();
        } catch (Exception ex) {
        }

        return customLook.getAbsolutePath();
    }
    
    public static String getProjectOldDir() {
        String dir = getHomeDir();

        File customLook = new File(dir, "projectOld");
        try {
            customLook.mkdirs();
        } catch (Exception ex) {
        }

        return customLook.getAbsolutePath();
    }
    
    /*-- nazev souboru bez pripony a pripona----------------------------------------------------*/
    public static String[] getFileName(String fName) {
        // Splits at the last dot. Examples: "a.tar.gz" -> {"a.tar", "gz"}, "noext" -> {"noext",
        // ""}, ".hidden" -> {"", "hidden"}.
        String ret[] = new String[2];
        int pos = 0;
        if ((pos = fName.lastIndexOf(".")) < 0) {
            ret[0] = fName;
            ret[1] = "";
        } else {
            try {
                ret[0] = fName.substring(0, pos);
            } catch (Exception ex) {
                ret[0] = "";
            }
            try {
                ret[1] = fName.substring(pos + 1);
            } catch (Exception ex) {
                ret[1] = "";
            }
        }
        return ret;
    }

    /*--- nazev souboru bez pripony----------------------------------------------------*/
    public static String getFileName(File fName) {
        String f = fName.getName();
        String fText[] = getFileName(f);
        return fText[0];
    }

    /* -- funkce pro vraceni pristupu dat k projektu podle jeho cesty -----*/
    public static Project getProject(String pathName) {
        Project ret = null;
        if (projects == null) {
            return ret;
        }
        if (pathName == null) {
            return ret;
        }

        // nejprve odstranit koncove lomitko
        if (pathName.endsWith(File.separator)) {
            pathName = pathName.substring(0, pathName.length() - File.separator.length());
        }

        // One trailing separator has been stripped. Matching is case-insensitive on the project
        // folder or its Layouts or Scripts sub-folder, and the first matching project wins.
        for (Project pr : projects) {
            try {
                if (pathName.equalsIgnoreCase(pr.getPathProj())) {
                    return pr;
                }
                if (pathName.equalsIgnoreCase(pr.getPathProj() + File.separator + "Layouts")) {
                    return pr;
                }
                if (pathName.equalsIgnoreCase(pr.getPathProj() + File.separator + "Scripts")) {
                    return pr;
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    public static ProjectData.obrazovka getScreen(String pathName) {
        File fName = new File(pathName);
        Project pr = getProject(fName.getParent());
        if (pr == null) {
            return null;
        }
        if (pr.getData().obrazovky == null) {
            return null;
        }
        for (ProjectData.obrazovka obr : pr.getData().obrazovky) {
            File fNameObr = new File(pathName);
            // replace removes every ".svg" in the lower-cased name, not only a trailing one.
            // Example: "Main.SVG" -> "main".
            if (obr.name.equalsIgnoreCase(fNameObr.getName().toLowerCase().replace(".svg", ""))) {
                return obr;
            }
        }
        return null;
    }
    
    public static ProjectData.spojeniAll getSpojeni(String pathName, String nameSpojeni) {
        try {
            File fName = new File(pathName);
            Project pr = getProject(fName.getParent());
            if (pr == null) {
                return null;
            }
            
            // Any exception, for example a null pathName, yields null.
            return pr.getData().getSpoj(nameSpojeni);
            
        } catch (Exception e) {}
                
        return null;
    }
    
    public static File[] loadFiles(String dir, final String extensions) {
        File[] f = null;
        try {
            FileFilter filter = new FileFilter() {

	    @Override
	    public final boolean accept( File file ) {
                // The name is lower-cased but extensions is not, so the extension must be passed
                // in lower case and without the dot.
                if ((file.isFile()) && (file.getName().toLowerCase().endsWith("." + extensions))) {
                        return true;
                    } else {
                        return false;
                    }
                }
            };      
            // listFiles returns null when dir is not a readable directory, and that null is passed
            // on to the caller.
            f = new File(dir).listFiles(filter);
            
        } catch (Exception e) {
            printStackTrace(e);
        }

        return f;
    }
    
    
    /* nacte zarizeni uzivatele ----------------------------------------------*/
    public static void createDevices() {
        // devices.json takes precedence. The legacy devices.dev path runs only while no JSON
        // exists and ends by writing it, so it runs once.
        if(new File(getHomeDir() + File.separatorChar + "devices.json").exists()){
            try {
                String jsonString = FileUtils.readFileToString(new File(getHomeDir() + File.separatorChar + "devices.json"), "UTF-8");   
                Gson gson = new Gson();
                Type type = new TypeToken<List<device>>() {}.getType();
                List<device> tags = gson.fromJson(jsonString, type);
                // The list is cleared before parsing, so a failure part-way leaves only the
                // devices read so far. The empty-list check at the end then adds the default.
                devices.clear();
                for(device d: tags) {
                    device dNew = ProjectData.copyDevice(d);
                    
                    for (ProjectData.TypeDevice td : ProjectData.typeDeviceArray) {
                        if (!td.name.equals(dNew.type)) {
                            continue;
                        }
                        // Credentials are never read from the file; they come from the type table
                        // by exact type name.
                        dNew.ftpName = td.ftpName;
                        dNew.ftpPassword = td.ftpPassword;
                        dNew.httpName = td.httpName;
                        dNew.httpPassword = td.httpPassword;
                        break;
                    }
                    
                    devices.add(dNew);
                }
            } catch (Exception ex) {                
                printStackTrace(ex);
            }
        }else{
            ObjectInputStream ois_devices = null;
            ArrayList<device> deviceLoad = null;
            try {     
                String fileName = getHomeDir() + File.separatorChar + "devices.dev";

                File f = new  File(fileName);
                if (f.exists()) {
                    FileInputStream fis = new FileInputStream(fileName);
                    ois_devices = new ObjectInputStream(fis);                    
                    deviceLoad = (ArrayList<device>) ois_devices.readObject();
                    ois_devices.close();
                }else{
                    // A missing or unreadable legacy file falls back to the single local device.
                    deviceLoad = createDefaultDevices();
                }
                
            } catch (Exception ex) {
                deviceLoad = createDefaultDevices();   
            } finally {
                // obezretnost pri cteni
                try {
                    if (ois_devices != null) {
                        ois_devices.close();
                    }
                } catch (Exception ex) {
                }
            }

            if(deviceLoad == null || deviceLoad.isEmpty()){
                deviceLoad = createDefaultDevices();
            }

            if(deviceLoad != null){
                devices = deviceLoad;
            }

            // Legacy credentials are cleared; only devices whose type maps to a new type get them
            // refilled from the table.
            for(device d:devices){
                d.ftpName = "";
                d.ftpPassword = "";
                d.httpName = "";
                d.httpPassword = "";
            }
            
             // nastaveni ftp, pouze pro zarizeni se starym typem
             for(device d:devices){
                 // The lookup key is lower-cased, and a match also renames the type to the new
                 // name.
                 String typeDevice = ProjectData.typeDeviceOldNew.get(d.type.toLowerCase());
                 if(typeDevice != null){
                     d.type = typeDevice;
                     for (ProjectData.TypeDevice td : ProjectData.typeDeviceArray) {
                         if (!td.name.equals(typeDevice)) {
                             continue;
                         }
                         d.ftpName = td.ftpName;
                         d.ftpPassword = td.ftpPassword;
                         d.httpName = td.httpName;
                         d.httpPassword = td.httpPassword;
                         break;
                     }
                 }
             }
            
            writeDevices();
        }        
               
        if(devices == null || devices.isEmpty()){
            devices = createDefaultDevices();
        }
    }
    
    public static void writeDevices(){
        try {
            List<device> tags = new ArrayList<>();
            // Copies are changed so that nameBonjour and credentials are never written to the
            // file; clearing them on the live devices would lose them.
            for(device dO:devices){
                device d = ProjectData.copyDevice(dO);
                d.nameBonjour = null;
                d.ftpName = null;
                d.ftpPassword = null;
                d.httpName = null;
                d.httpPassword = null;
                tags.add(d);

            }

            Gson gson = new Gson();
            String jsonString = gson.toJson(tags, List.class);
            FileUtils.writeStringToFile(new File(getHomeDir() + File.separatorChar + "devices.json"), jsonString, "UTF-8");
        } catch (Exception ex) {        
        }
    }

    private static ArrayList<device> createDefaultDevices() {
        device dev = new device();
        dev.alias = ResourceBundle.getBundle("org/renvimex/datamodule/Bundle").getString("THIS-COMPUTER");
        dev.ip = "127.0.0.1";
        dev.port = 2121;
        dev.type = "myPRO";        
        ArrayList<device> dd = new ArrayList<device>();
        dd.add(dev);
        return dd;
    }
    
    /**
     * Replaces a standalone x with adr(adr). Example: replaceX("=x*2", "D100") -> "=adr(D100)*2".
     * An x must be bounded by "(", ")", one of the operators, or the start or end of the text, so
     * an x inside a name such as "max" is left alone.
     */
    public static String replaceX(String vyraz, String adr) {
        String operators = "\\+\\-\\*/%!°&\\|\\^~<>=¬";
        // "$" is escaped because replaceAll treats "$" in the replacement as a group reference.
        adr = adr.replace("$", "\\$");
        return vyraz.replaceAll("([\\(" + operators + "]|^)x([\\)" + operators + "]|$)", "$1adr(" + adr + ")$2");
    }

    public static ArrayList<String> findTags(String equation, boolean withADR) {
        try {
            // The match is case-insensitive and runs to the first ")", so nested parentheses
            // inside adr(...) are cut short.
            String pat = "(a|A)(d|D)(r|R)\\([^\\)]*\\)";
            Matcher m = Pattern.compile(pat).matcher(equation);
            ArrayList<String> adr = new ArrayList<String>();
            while (m.find()) {
                String result = m.group();
                if (result != null) {
                    if (withADR) {
                        if (!adr.contains(result)) {
                            adr.add(result);
                        }
                    } else {
                        // Strips "adr(" (4 chars) and ")". Example: "=adr(D1)+ADR(D2)+adr(D1)" ->
                        // ["D1", "D2"]; first-seen order is kept and duplicates are dropped. With
                        // withADR true, "adr(D1)" and "ADR(D1)" count as different entries.
                        result = result.substring(4, result.length() - 1);
                        if (!adr.contains(result)) {
                            adr.add(result);
                        }
                    }
                }
            }
            return adr;

        } catch (Exception ex) {
            printStackTrace(ex);
            return null;
        }
    }

    public static ArrayList<String> findAliases(String equation, boolean withADR) {
        try {
            String pat = "(a|A)(l|L)(i|I)(a|A)(s|S)\\([^\\)]*\\)";
            Matcher m = Pattern.compile(pat).matcher(equation);
            ArrayList<String> adr = new ArrayList<String>();
            while (m.find()) {
                String result = m.group();
                if (result != null) {
                    if (withADR) {
                        if (!adr.contains(result)) {
                            adr.add(result);
                        }
                    } else {
                        // Strips "alias(" (6 chars) and the closing ")".
                        result = result.substring(6, result.length() - 1);
                        if (!adr.contains(result)) {
                            adr.add(result);
                        }
                    }
                }
            }
            return adr;

        } catch (Exception ex) {
            printStackTrace(ex);
            return null;
        }
    }

    public static ArrayList<String> findParam(String equation) {
        try {
            String pat = "\\$[0-9]+\\$";
            Matcher m = Pattern.compile(pat).matcher(equation);
            ArrayList<String> adr = new ArrayList<String>();
            while (m.find()) {
                String result = m.group();
                if (result != null) {
                    // "$12$" -> "12". Duplicates are dropped.
                    result = result.substring(1, result.length() - 1);
                    if (!adr.contains(result)) {
                        adr.add(result);
                    }
                }
            }
            return adr;

        } catch (Exception ex) {
            printStackTrace(ex);
            return null;
        }
    }

    public static String changeAliases(String equation, String oldAdr, String newAdr) {
        try {
            boolean zmena = false;
            // Three forms are handled: an equation starting with "=", an alias starting with "*",
            // and a direct address. null means nothing was changed, including on any exception.
            if (equation.startsWith("=")) {
                // rovnice
                equation = equation.replaceAll("(a|A)(l|L)(i|I)(a|A)(s|S)\\(", "alias(");
                ArrayList<String> adr = findAliases(equation, false);
                if (adr.isEmpty()) {
                    return null;
                }
                for (String adrItem : adr) {
                    if (adrItem.equals(oldAdr)) {
                        equation = equation.replace("alias(" + oldAdr + ")", "alias(" + newAdr + ")");
                        zmena = true;
                    }
                }
            } else {
                if (equation.startsWith("*")) {
                    // aliases
                    if (equation.substring(1).equals(oldAdr)) {
                        equation = "*" + newAdr;
                        zmena = true;
                    }
                } else {
                    // priame adresovani
                    if (equation.equals(oldAdr)) {
                        equation = newAdr;
                        zmena = true;
                    }
                }
            }

            if (!zmena) {
                return null;
            }

            return equation;
        } catch (Exception ex) {
        }

        return null;
    }

    public static String changeTags(String equation, String oldAdr, String newAdr) {
        try {
            boolean zmena = false;
            // Same scheme as changeAliases, except that the "*" alias form is not checked here and
            // is compared as a direct address.
            if (equation.startsWith("=")) {
                // rovnice
                equation = equation.replaceAll("(a|A)(d|D)(r|R)\\(", "adr(");
                ArrayList<String> adr = findTags(equation, false);
                if (adr.isEmpty()) {
                    return null;
                }
                for (String adrItem : adr) {
                    if (adrItem.equals(oldAdr)) {
                        equation = equation.replace("adr(" + oldAdr + ")", "adr(" + newAdr + ")");
                        zmena = true;
                    }
                }
            } else {
                // priame adresovani
                if (equation.equals(oldAdr)) {
                    equation = newAdr;
                    zmena = true;
                }

            }

            if (!zmena) {
                return null;
            }

            return equation;
        } catch (Exception ex) {
        }

        return null;
    }

    public static void repaintTablesWithTagDB() {
        try {
            Set<? extends Mode> modes = WindowManager.getDefault().getModes();
            for (Mode mode : modes) {
                for (TopComponent tc : WindowManager.getDefault().getOpenedTopComponents(mode)) {
                    // Every open TopComponent in every mode receives "renvimexRedrawTable" with
                    // false -> true; only listeners for that name react.
                    tc.firePropertyChange("renvimexRedrawTable", false, true);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the coefficients of "=a*x/b+c" and returns {a, b, c}; the default is {1, 1, 0}.
     * Example: "=2*x/10+5" -> {2, 10, 5}, and "=2*x/-10-5" -> {2, -10, -5}. Without "*" the
     * defaults are returned. Once "/" is present, the text after it must carry a "+c" or "-c"
     * term, because index 1 of the split is read without a check.
     */
    public static Double[] parseEquationABC(String equation) {
        Double[] roucniceABC = new Double[]{1.0, 1.0, 0.0};
        Utility ut = new Utility();
        // pouze prvni cast pred strednikem
        String rovnice = "";
        if (equation.contains(";")) {
            String[] rovnicePole = equation.split(";");
            if (rovnicePole != null && rovnicePole.length > 0) {
                rovnice = rovnicePole[0];
            }
        } else {
            rovnice = equation;
        }
        
        // Every "=" is removed, not only the leading one.
        rovnice = rovnice.replace("=", "");
        // rovnie mela by vypadat nasledovne y = a*x/b + c
        String[] coeficients1 = rovnice.split("\\*");
        if (coeficients1.length >= 2) {
            String a = coeficients1[0];
            roucniceABC[0] = ut.string2Double(a);
            coeficients1 = coeficients1[1].split("/");
            if (coeficients1.length >= 2) {
                String b = coeficients1[1];
                if(b.startsWith("-")){
                    // pro zaporne je treba vyndat si minus
                    b = b.substring(1);
                    // The leading minus has been stripped, so splitting on "+" or "-" leaves {b,
                    // c}. The "-" test then sets the sign of c.
                    coeficients1 = b.split("\\+|-");
                    roucniceABC[1] = -ut.string2Double(coeficients1[0]);
                    roucniceABC[2] = ut.string2Double(coeficients1[1]);
                    if (b.contains("-")) {
                        roucniceABC[2] = -roucniceABC[2];
                    }
                }else{
                    coeficients1 = b.split("\\+|-");
                    roucniceABC[1] = ut.string2Double(coeficients1[0]);
                    roucniceABC[2] = ut.string2Double(coeficients1[1]);
                    if (b.contains("-")) {
                        roucniceABC[2] = -roucniceABC[2];
                    }
                }
            }
        }
        
        return roucniceABC;
    }

    public static String parseEquationTag(String equation) {
        try {
            ArrayList<String> tagy = findTags(equation, true);
            if (tagy.size() <= 0) {
                return "";
            }
            String tmp = tagy.get(0);
            // Example: "=adr(D100)*2" -> "D100". Only the first tag is returned, and "" is
            // returned when there is none.
            tmp = tmp.replace(")", "");
            tmp = tmp.substring(4);
            return tmp;
        } catch (Exception ex) {
            printStackTrace(ex);

        }
        return "";
    }

    public static Boolean isAlias(String equation) {
        if (equation.startsWith("*")) {
            return true;
        }
        return false;
    }
    
    //doplni mezeru mezi prazdne hodnoty oddelene strednikem: ";;" -> "; ;"
    public static String removeZeroString(String equation){
        String correctText = equation;
        // The loop is needed because replace does not overlap matches: ";;;" first becomes "; ;;",
        // and only the second pass gives "; ; ;".
        while(correctText.contains(";;")){
            correctText = correctText.replace(";;", "; ;");
        }
        // A trailing space keeps the last empty field, since String.split drops trailing empty
        // strings.
        if(correctText.endsWith(";")){
            correctText = correctText + " ";
        }
        return correctText;
    }
    
    //doplni mezeru mezi dva apostrofy: "''" -> "' '"
    public static String removeZeroStringApostrof(String equation){
        String correctText = equation;
        // This loops for the same reason as removeZeroString: "'''" -> "' ''" -> "' ' '".
        while(correctText.contains("''")){
            correctText = correctText.replace("''", "' '");
        }
        return correctText;
    }
 
    public static String addConn2Tag(String tag, String connection) {
        try {
            // An empty tag or connection returns the tag unchanged.
            if (tag.isEmpty() || connection.isEmpty()) {
                return tag;
            }
            if (tag.startsWith("=")) {
                tag = tag.replaceAll("(a|A)(d|D)(r|R)\\(", "adr(");
                ArrayList<String> adr = data.findTags(tag, false);
                for (String tagAdr : adr) {
                    String aOrig = tagAdr;
                    String[] ad = tagAdr.split("@");
                    // Only tags with no connection, or a blank one, get it. Example: "D100" or
                    // "D100@" + "PLC1" -> "D100@PLC1", while "D100@PLC2" is kept.
                    if (ad.length < 2 || ad[1].trim().isEmpty()) {
                        tag = tag.replace("adr(" + aOrig + ")", "adr(" + ad[0] + "@" + connection + ")");
                    }
                }
            } else {
                // Aliases ("*" prefix) never get a connection appended.
                if (!data.isAlias(tag)) {
                    String[] ad = tag.split("@");
                    if (ad.length < 2 || ad[1].trim().isEmpty()) {
                        tag = ad[0] + "@" + connection;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return tag;
    }
    
    public static String removeConnFromTag(String tag){
        // Everything from the first "@" on is dropped. Example: "D100@PLC1" -> "D100".
        String[] ad = tag.split("@");
        if (ad != null && ad.length > 1) {
            tag = ad[0];
        }
        return tag;
    }

    public static String getTagAliasForShow(String adr, String alias) {
        String ret = "";
        try {
            // Aliases are shown only when GlobalData.showAlias is on. A plain alias gets "*", an
            // equation alias is shown as is, and a whitespace-only alias shows as "".
            if (!GlobalData.showAlias || alias == null || alias.isEmpty()) {
                ret = adr;
            } else if (alias.startsWith("=")) {
                ret = alias;
            } else if (alias.trim().isEmpty()) {
                ret = "";
            } else {
                ret = "*" + alias;
            }
        } catch (Exception ex) {
        }
        return ret;
    }

    public static String getCASAlarmLinkColorText(String text, Color color, String sound) {
        // The ";" before text is the separator that getLinkFromCASAlarmLinkColorText splits on.
        // sound and the style must therefore hold no ";", which is why the rgb style has no
        // trailing ";". Example: text "Link", red, sound "S" -> "<html>S<span
        // style=\"color:rgb(255,0,0)\">;Link</span></html>".
        String ret = "<html>";
        if (!text.isEmpty()) {
            ret += sound;
        }
        ret += "<span style=\"color:rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")\">";
        ret += ";" + text;
        ret += "</span></html>";
        return ret;
    }

    public static String getLinkFromCASAlarmLinkColorText(String line) {
        return getLinkFromCASAlarmLinkColorText(line, true);
    }

    public static String getLinkFromCASAlarmLinkColorText(String line, boolean withoutTag) {
    	String ret = "";
    	// The split is at the first ";" only, so text may itself contain ";". Input without ";"
    	// gives "".
    	String[] text = line.split(";", 2);
    	if (text != null && text.length == 2) {
    		ret = text[1];
    	}
        if(withoutTag){
            // Removes the closing span and html tags, plus any markup inside the text.
            ret = ret.replaceAll("<[^>]*>", "");
        }
    	return ret;
    }
    
    // slouci spojeni se stejnou adresou; do tagToAddress ulozi puvodni alias -> novy alias (pripadne ";" a prefix)
    public static List<spojeniAll> getSpojeWrites(Project project, HashMap<String, String> tagToAddress) {
        // Builds the connection list used for writes, merging connections that share one endpoint,
        // and fills tagToAddress with original alias -> new alias, optionally followed by ";" and
        // a tag prefix. Output order is: single entries in list order, then Toyopuc groups, then
        // TYPE_MB groups, then TYPE_MBSer groups. The groups follow HashMap order, not project
        // order.
        List<spojeniAll> list = project.getData().getSpojeNonHide();
        List<spojeniAll> ret = new ArrayList<spojeniAll>();
        
        // Keys are "ip:port" for Toyopuc and TYPE_MB, and the string form of spojPlc.device for
        // TYPE_MBSer. Each value holds the original connections, not copies.
        HashMap<String, List<spojeniAll>> toyopuc = new HashMap<String, List<spojeniAll>>();
        HashMap<String, List<spojeniAll>> mb = new HashMap<String, List<spojeniAll>>();        
        HashMap<String, List<spojeniAll>> mb_ser = new HashMap<String, List<spojeniAll>>();
        
        String backup = "_Write";
        
        for (spojeniAll spoj : list) {
            if(spoj.getPlcType() == TYPE_Database.no){
                // Database and IoT entries are added as the same instances as in the project, not
                // copies, so later changes to them show in the project data.
                spojeniAll newSpoj = spoj;
                ret.add(newSpoj);
            }else if(spoj.getPlcType() == TYPE_IoT.no){
                spojeniAll newSpoj = spoj;
                ret.add(newSpoj);
            }else if (spoj.getPlcType() == TYPE_Toyopuc.no) {
                String ipPort = spoj.spojPlc.ip + ":" + spoj.spojPlc.port;
                List<spojeniAll> tt = toyopuc.get(ipPort);
                if (tt == null) {
                    tt = new ArrayList<spojeniAll>();
                }

                String link = "";
                String exchange = "";
                // A null relLevel leaves link empty, and prefix keeps whatever it already held.
                if(spoj.spojPlc.relLevel != null){
                    for (int i = 0; i < spoj.spojPlc.relLevel; i++) {
                        if (!link.isEmpty()) {
                            link += "§";
                        }
                        // Example: relLevel 2, links {1, 31}, exchanges {2, 3} give link "1§1f"
                        // and exchange "2§3". The resulting prefix is "1§1f?2§3?".
                        link += Integer.toHexString(spoj.spojPlc.toyopuc_link[i]);
                        if (!exchange.isEmpty()) {
                            exchange += "§";
                        }
                        exchange += Integer.toHexString(spoj.spojPlc.toyopuc_exchange[i]);
                    }
                }
                if (!link.isEmpty()) {
                    // This writes to the original connection in the project. The alias mapping
                    // below reads this prefix back from the same objects.
                    spoj.spojPlc.prefix = link + "?" + exchange + "?";
                }
                tt.add(spoj);

                toyopuc.put(ipPort, tt);
            } else if (spoj.getPlcType() == TYPE_MB.no) {
                String ipPort = spoj.spojPlc.ip + ":" + spoj.spojPlc.port + ":" + spoj.spojPlc.deviceID;
                int count = 0;
                
                for(spojeniAll tmp:list){
                    if (tmp.getPlcType() == TYPE_MB.no) {
                        String ipPort2 = tmp.spojPlc.ip + ":" + tmp.spojPlc.port + ":" + tmp.spojPlc.deviceID;
                        if(ipPort.equals(ipPort2)){
                            count++;
                        }
                    }
                }
                
                // count is at least 1 because spoj matches itself. Several TYPE_MB connections
                // with the same ip, port and deviceID are each kept as separate copies instead of
                // being merged.
                if(count > 1){
                    // vice zarizeni, stejna ip, port, device id listu zkopiruji, neduplikuji
                    spojeniAll newSpoj = new spojeniAll();
                    newSpoj.copy(spoj);
                    newSpoj.spojPlc.id = ret.size();
                    // nejprve cteni
                    ret.add(newSpoj);
                    // The write copy gets alias + "_Write" and separateWrites false, so it is
                    // never split a second time.
                    if(newSpoj.spojPlc.separateWrites){
                        spojeniAll writeSpoj = new spojeniAll();
                        writeSpoj.copy(spoj);  
                        writeSpoj.spojPlc.id = ret.size();
                        writeSpoj.spojPlc.alias += backup;
                        writeSpoj.spojPlc.separateWrites = false;
                        ret.add(writeSpoj);
                    }
                }else{
                    // A TYPE_MB connection whose ip:port:deviceID is unique is merged with all
                    // others on the same ip:port, whatever their deviceID.
                    String ipPortNT = spoj.spojPlc.ip + ":" + spoj.spojPlc.port;
                    List<spojeniAll> merger = mb.get(ipPortNT);
                    if (merger == null) {
                        merger = new ArrayList<spojeniAll>();
                    }
                    merger.add(spoj);
                    mb.put(ipPortNT, merger);
                }                
            } else if (spoj.getPlcType() == TYPE_MBSer.no) {
                // Every TYPE_MBSer connection is merged by the string form of its device, with no
                // count check.
                String ipPort = spoj.spojPlc.device.toString();
                List<spojeniAll> merger = mb_ser.get(ipPort);
                if (merger == null) {
                    merger = new ArrayList<spojeniAll>();
                }
                merger.add(spoj);
                mb_ser.put(ipPort, merger);
            }else {
                spojeniAll newSpoj = new spojeniAll();
                newSpoj.copy(spoj);
                ret.add(newSpoj);
                
                if(newSpoj.spojPlc != null){
                    newSpoj.spojPlc.id = ret.size();
                    if (newSpoj.spojPlc.separateWrites != null && newSpoj.spojPlc.separateWrites) {
                        spojeniAll writeSpoj = new spojeniAll();
                        writeSpoj.copy(spoj);
                        writeSpoj.spojPlc.id = ret.size();
                        writeSpoj.spojPlc.alias += backup;
                        // The write copy moves to separateWritesPort only for these types; for the
                        // others it keeps the read port.
                        if (spoj.getPlcType() == TYPE_MELSEC.no || spoj.getPlcType() == TYPE_Toyopuc.no) {
                            writeSpoj.spojPlc.port = writeSpoj.spojPlc.separateWritesPort;
                        }
                        writeSpoj.spojPlc.separateWrites = false;
                        ret.add(writeSpoj);
                    }
                }
                
            }
        }
        
        for (Map.Entry<String, List<spojeniAll>> entry : toyopuc.entrySet()) {            
            List<spojeniAll> t = entry.getValue();
            // The group's optwindow is the smallest among its members, capped at the larger of the
            // two types' optWinMax.
            int optwindow = Math.max(TYPE_MELSEC.optWinMax, TYPE_Toyopuc.optWinMax);
            boolean separateWrites = false;
            int separateWritesPort = t.get(0).spojPlc.port;
            if (!t.isEmpty()) {
                for (spojeniAll gg : t) {
                    if (gg.spojPlc.optwindow < optwindow) {
                        optwindow = gg.spojPlc.optwindow;
                    }
                    if (gg.spojPlc.separateWrites != null && gg.spojPlc.separateWrites) {
                        separateWrites = true;
                        // If several members ask for separate writes, the port of the last such
                        // member in the group wins.
                        separateWritesPort = gg.spojPlc.separateWritesPort;
                    }
                }
            }
            spojeniAll toyopucAll = new spojeniAll();
            toyopucAll.copy(t.get(0));
            toyopucAll.spojPlc.optwindow = optwindow;
            // The merged entry drops the per-member relay path; each member's path travels instead
            // as the tag prefix built above.
            toyopucAll.spojPlc.relLevel=0;
            for(int i =0;i<4;i++) {
                toyopucAll.spojPlc.toyopuc_exchange[i] = 0;
                toyopucAll.spojPlc.toyopuc_link[i] = 0;
            }
            toyopucAll.spojPlc.separateWrites = separateWrites;
            // The read entry is added before its write twin. The lookup below takes the first
            // Toyopuc match in ret and so maps tags to the read entry.
            toyopucAll.spojPlc.id = ret.size();
            ret.add(toyopucAll);
            if(separateWrites){
                spojeniAll writeToyopucAll = new spojeniAll();
                writeToyopucAll.copy(toyopucAll);
                writeToyopucAll.spojPlc.id = ret.size();
                writeToyopucAll.spojPlc.alias += backup;
                writeToyopucAll.spojPlc.separateWrites = false;
                writeToyopucAll.spojPlc.port = separateWritesPort;
                ret.add(writeToyopucAll);
            }
        }
        
        // Merged TYPE_MB and TYPE_MBSer groups take all settings from their first member and get
        // no "_Write" twin.
        for (Map.Entry<String, List<spojeniAll>> entry : mb.entrySet()) {            
            List<spojeniAll> t = entry.getValue();            
            spojeniAll mbAll = new spojeniAll();
            mbAll.copy(t.get(0));
            mbAll.spojPlc.id = ret.size();
            // nejprve cteni
            ret.add(mbAll);
        }
        
        for (Map.Entry<String, List<spojeniAll>> entry : mb_ser.entrySet()) {            
            List<spojeniAll> t = entry.getValue();            
            spojeniAll mbAll = new spojeniAll();
            mbAll.copy(t.get(0));
            mbAll.spojPlc.id = ret.size();
            // nejprve cteni
            ret.add(mbAll);
        }
        
        if(list != null){            
            for (spojeniAll spoj : list) {
                // The default is the connection's own alias. This is what remains for TYPE_MB
                // connections that were kept as separate copies.
                String anew = spoj.getAlias();
                if (spoj.getPlcType() == TYPE_Toyopuc.no) {
                    String ipPortSpoj = spoj.spojPlc.ip + ":" + spoj.spojPlc.port;
                    for (spojeniAll other : ret) {
                        if (other.getPlcType() == TYPE_Toyopuc.no) {
                            String ipPortSame = other.spojPlc.ip + ":" + other.spojPlc.port;
                            if (ipPortSame.equals(ipPortSpoj)) {
                                anew = other.getAlias();
                                break;
                            }
                        }
                    }

                    List<spojeniAll> t = toyopuc.get(ipPortSpoj);
                    for (spojeniAll other : t) {
                        if (spoj.getAlias().equals(other.getAlias())) {
                            // zarazeni adresy zarizeni k adrese spojeni
                            anew += ";" + other.spojPlc.prefix;
                            break;
                        }
                    }
                } else if (spoj.getPlcType() == TYPE_MB.no) {
                    // vlastni test na pocet vyskytu
                    String ipPortSpoj = spoj.spojPlc.ip + ":" + spoj.spojPlc.port + ":" + spoj.spojPlc.deviceID;
                    int count = 0;
                    
                    for(spojeniAll tmp:list){
                        if (tmp.getPlcType() == TYPE_MB.no) {
                            String ipPort2 = tmp.spojPlc.ip + ":" + tmp.spojPlc.port + ":" + tmp.spojPlc.deviceID;
                            if(ipPortSpoj.equals(ipPort2)){
                                count++;
                            }
                        }
                    }
                    
                    // count is recomputed here because only connections with a unique
                    // ip:port:deviceID were merged above.
                    if(count == 1){
                        ipPortSpoj = spoj.spojPlc.ip + ":" + spoj.spojPlc.port;
                        // plati pro vsechny mb na jedne ip
                        for (spojeniAll other : ret) {
                            if (other.getPlcType() == TYPE_MB.no) {
                                String ipPortSame = other.spojPlc.ip + ":" + other.spojPlc.port;
                                if (ipPortSame.equals(ipPortSpoj)) {
                                    // The unit number is zero-padded to at least three digits:
                                    // deviceID 5 -> "PLC1;U005", 1234 -> "PLC1;U1234".
                                    anew = other.getAlias() + ";" + String.format("U%03d", spoj.spojPlc.deviceID);
                                    break;
                                }
                            }
                        }
                    }
                } else if (spoj.getPlcType() == TYPE_MBSer.no) {
                    // plati pro vsechny mb na jednom zarizeni
                    String ipPortSpoj = spoj.spojPlc.device.toString();
                    for (spojeniAll other : ret) {
                        if (other.getPlcType() == TYPE_MBSer.no) {
                            String ipPortSame = other.spojPlc.device.toString();
                            if (ipPortSame.equals(ipPortSpoj)) {
                                anew = other.getAlias() + ";" + String.format("U%03d", spoj.spojPlc.deviceID);
                                break;
                            }
                        }                            
                    }
                }
                // Only aliases from list are recorded, and a later duplicate alias overwrites an
                // earlier one.
                tagToAddress.put(spoj.getAlias(), anew);
            }
        }
        
        return ret;
    }
    
    /**
     * Maps a tag from an original connection to the merged one. Example: "D100@PLC2" with PLC2 ->
     * "PLC1;U005" becomes "U005D100@PLC1". Without "@" the whole text is the tag and deleteConn
     * names the connection.
     */
    public static String upravaTaguSjednoceni(String newAdr, String deleteConn, Map<String, String> spConAliasToNative){
        String alias = "";
        
        String dct[] = new String[2];
        
        if(newAdr.contains("@")){                
            // The limit of 2 keeps any further "@" inside the connection part.
            dct = newAdr.split("@", 2);
            if(dct.length > 0){
                newAdr = dct[0];
            }
            if(dct.length > 1){
                deleteConn = dct[1];
            }
        }
        
        if(spConAliasToNative != null){
            String tmp = spConAliasToNative.get(deleteConn);
            if(tmp != null){
                String [] tagConnSplit = tmp.split(";");
                alias = "";
                // A value without ";" gives no prefix, and only the connection name is swapped.
                if(tagConnSplit.length > 1){
                    alias = tagConnSplit[1];
                }
                newAdr = alias + newAdr;
                deleteConn = tagConnSplit[0];
            }
        }
        
        newAdr += "@" + deleteConn;
        
        return newAdr;
    }
    
    /**
     * Reverse of upravaTaguSjednoceni. It finds the original alias whose merged connection matches
     * and whose prefix starts the tag, strips that prefix and appends the original alias. With no
     * match the input comes back rebuilt as tag@connection.
     */
    public static String upravaTaguSjednoceniZpet(String tagArchv, HashMap<String, String> tagToAddress){
        String deleteConn = "";
        
        String dct[] = new String[2];
        
        if(tagArchv.contains("@")){                
            dct = tagArchv.split("@", 2);
            if(dct.length > 0){
                tagArchv = dct[0];
            }
            if(dct.length > 1){
                deleteConn = dct[1];
            }
        }
        
        if(tagToAddress != null){
            for(Map.Entry<String, String> entry:tagToAddress.entrySet()){

                String kp = entry.getKey();
                String ka = entry.getValue();
                String conName = ka;
                String preName = "";
                if(ka.contains(";")){
                    String [] tagConnSplit = ka.split(";");
                    preName = tagConnSplit[1];
                    conName = tagConnSplit[0];                    
                }

                // An entry with no prefix has preName "", which every tag starts with. When
                // several entries match, the first in HashMap iteration order is returned.
                if(deleteConn.equals(conName) && tagArchv.startsWith(preName)){
                    // jedna se o stejne spojeni
                    return tagArchv.substring(preName.length()) + "@" + kp;
                }
            }
        }
        
        return tagArchv + "@" + deleteConn;
    }
    
    public static String addIndex2Text(String name) {
        return addIndex2Text(name, 0);
    }
    
    /**
     * Appends or increments a "_n" suffix. Examples: "Tank" -> "Tank_1", "Tank_9" -> "Tank_10",
     * "Tank_a" -> "Tank_a_1". A maxLen of 2 or less means no limit.
     */
    public static String addIndex2Text(String name, int maxLen) {
        try {
            int lastPos = name.lastIndexOf("_");
            if (lastPos < 0) {
                // The name is cut to leave room for "_1". Example: "Tanks" with maxLen 5 ->
                // "Tan_1".
                if (maxLen > 2 && name.length() > maxLen - 2) {
                    name = name.substring(0, maxLen - 2);
                }
                name += "_1";
            } else {
                String n = name.substring(lastPos + 1);
                boolean isInt = n.matches("^[0-9]+$");
                if (isInt) {
                    // A digit run too long for int leaves index 0, so the suffix becomes "_1".
                    Integer index = 0;
                    try {
                        index = Integer.parseInt(name.substring(lastPos + 1));
                    } catch (Exception ex) {
                    }
                    index++;
                    name = name.substring(0, lastPos) + "_" + index.toString();
                    if (maxLen > 2 && name.length() > maxLen) {
                        // The stem is shortened so that stem + "_" + index fits. Example:
                        // "Tank_99" with maxLen 7 -> "Tank_100" (8 chars) -> "Tan_100".
                        int lenName = maxLen - (index.toString().length() + 1);
                        if (lenName > 0) {
                            name = name.substring(0, lenName) + "_" + index.toString();
                        }
                    }

                } else {
                    if (maxLen > 2 && name.length() > maxLen - 2) {
                        name = name.substring(0, maxLen - 2);
                    }
                    name += "_1";
                }
            }
        } catch (Exception ex) {
        }
        return name;
    }
    
    /**
     * Returns the IPv4 addresses of all interfaces as keys, with "" as every value. Loopback
     * addresses are included. The dotted-quad match drops IPv6 addresses.
     */
    public static Map<String, String> getIpv4Address() {
        Map<String, String> ips = new HashMap<String, String>();
        try {
            for (final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
                final NetworkInterface cur = interfaces.nextElement();

                final Enumeration<InetAddress> inetAddresses = cur.getInetAddresses();
                // A failing interface is skipped without losing the addresses already collected.
                try {
                    for (; inetAddresses.hasMoreElements();) {
                        final InetAddress addr = inetAddresses.nextElement();
                        if (addr.isMulticastAddress()) {
                            continue;
                        }
                        String ip = addr.getHostAddress();                        
                        if (ip.matches("^([0-9]{1,3}\\.){3}[0-9]{1,3}$")){
                            ips.put(ip, "");
                        }
                            
                    }
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
        }
        return ips;
    }
    
    public static File getTmpFontFile(File path) {
        if (path.exists()) {
            File tmp = new File(getFontsTmpDir());
            // The copy is named in lower case, so files whose names differ only in case share one
            // temp copy.
            File toFile = new File(tmp, path.getName().toLowerCase());           
            // An existing temp copy is reused as is, even if the source font has changed since. A
            // missing source returns null.
            if (toFile.exists()) {
                return toFile;
            } else {
                Utility ut = new Utility();
                ut.fileCopy(path.getAbsolutePath(), toFile.getAbsolutePath());
                return toFile;
            }
        }
        return null;
    }
    
    public static File getTmpFontFile(String path) {
        return getTmpFontFile(new File(path));
    }
}
