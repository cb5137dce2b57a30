package org.renvimex.datamodule;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.io.FileUtils;
import org.renvimex.datamodule.project.Project;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class data {
    
    public static class icon {

        public String folderName;
        public ArrayList<String> names = new ArrayList<String>();
    }
    public static String[] fonts = new String[]{"Ubuntu"};
    public static FontTTFExtractor fontsTTF = new FontTTFExtractor();
    public static ArrayList<Project> fontsRegister = new ArrayList<Project>();
    public static int fontsChangeFontChooser = 0;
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
    private static final ArrayList<DataSelectSvg> selectSvgs = new ArrayList<>();

    public static Project[] projects = new Project[0];
    public static ArrayList<ProjectData.device> devices = new ArrayList<>();
        
    public static Project device = new Project("", 2);
 
    /**
     * Vypise chybove hlasky
     * @param e
     */
    public static void printStackTrace(Exception e) {
        // Errors are printed only when ProjectData.DEBUG is set; otherwise they are dropped.
        if (ProjectData.DEBUG) {
            e.printStackTrace();
        }
    }
    
    public static final Object zamekSelectSvg = new Object();
    
    public static void addSelectSvg(DataSelectSvg select) {
        synchronized (zamekSelectSvg) {            
            selectSvgs.add(select);
            // Only the three newest selections are kept.
            while (selectSvgs.size() > 3) {
                selectSvgs.remove(0);
            }            
        }        
    }
    
    public static DataSelectSvg getSelectSvg() {
        DataSelectSvg select = null;
        synchronized (zamekSelectSvg) {
            if (selectSvgs.size() > 0) {
                // The newest selection is returned and all are cleared, so each one is taken once.
                // null when none is pending.
                select = selectSvgs.get(selectSvgs.size() - 1);
                selectSvgs.clear();
            }
        }        
        return select;
    }
    
    /**
     * Loads configuraion to show window on startup
     */
    public static Boolean loadStartup() {
        // Defaults to true when startup.set is missing or cannot be read as a Boolean.
        Boolean startup = true;
        FileInputStream fin;
        ObjectInputStream ois = null;
        try {
            fin = new FileInputStream(getHomeDir()+File.separatorChar+"startup.set");
            ois = new ObjectInputStream(fin);
            startup = (Boolean) ois.readObject();
            ois.close();
        } catch (Exception ex) {
            startup = true;
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException ex) {
                }
            }
        }
        return startup;
    }
    
    /**
     * Saves configuration to show window on startup
     * @param startup
     * 
     * @return true if the stream was opened
     */
    public static boolean saveStartup(Boolean startup) {
        FileOutputStream fos;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(getHomeDir()+File.separatorChar+"startup.set");
            oos = new ObjectOutputStream(fos);
            oos.writeObject(startup);
            oos.flush();
        } catch (FileNotFoundException ex) {
            printStackTrace(ex);
            return false;
        } catch (IOException ex) {
            printStackTrace(ex);
            return false;
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ex) {
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Loads projects settings from file
     */
    public static Project[] loadProjects(Map<String,String> changePathProjects) {
        Project[] p = null;
        FileInputStream fin;
        ObjectInputStream ois = null;
        try {
            fin = new FileInputStream(getHomeDir()+ File.separatorChar +"projects.prj");
            ois = new ObjectInputStream(fin);
            p = (Project[]) ois.readObject();
        } catch (Exception ex) {
            printStackTrace(ex);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException ex) {
                }
            }
        }
        
        // A missing or unreadable projects.prj yields an empty array, never null.
        if (p == null) {
            p = new Project[0];
        }

        if (p != null) {        
            boolean nacist;
            boolean nacitanyOK = false;
            // The scan restarts after every removal because the array is rebuilt one element
            // shorter. An entry is dropped when it is null, has no path, its folder does not
            // exist, or an earlier entry has the same name. Of duplicate names the first is kept.
            while (!nacitanyOK) {
                nacitanyOK = true;
                for (int i = 0; i < p.length; i++) {
                    nacist = true;
                    if (p[i] != null && p[i].getPathProj() != null) {
                        File f = new File(p[i].getPathProj());
                        if (f.exists()) {
                            nacist = false;
                            for(int iProj = 0; iProj < i; iProj++) {
                                if (p[iProj].getName().equals(p[i].getName())) {
                                    nacist = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (nacist) {
                        if (changePathProjects != null) {
                            // Dropped entries are reported as name -> stored path. A later drop
                            // with the same name overwrites the earlier report.
                            changePathProjects.put(p[i].getName(), p[i].getPathProj());
                        }
                        Project[] p2 = new Project[p.length - 1];
                        int iNew = 0;
                        for (int j = 0; j < i; j++) {
                            p2[iNew++] = p[j];
                        }
                        for (int j = i + 1; j < p.length; j++) {
                            p2[iNew++] = p[j];
                        }
                        p = p2;
                        nacitanyOK = false;
                        break;
                    }
                }
            }        
        
        
        }
        
        return p;
    }

    /**
     * Saves projects settings to file
     * @param p
     * 
     * @return true if the stream was opened
     */
    public static boolean saveProjects(Project[] p) {
        FileOutputStream fos;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(getHomeDir()+File.separatorChar+"projects.prj");
            oos = new ObjectOutputStream(fos);
            oos.writeObject(p);
            oos.flush();
        } catch (FileNotFoundException ex) {
            printStackTrace(ex);
            return false;
        } catch (IOException ex) {
            printStackTrace(ex);
            return false;
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ex) {
                }
                return true;
            }
        }
        return true;
    }
    
    /**
     * 
     * @return documents dir
     */
    public static String getDocDir() {
        String docDir = "";
        try {
            JFileChooser fc = new JFileChooser();
            FileSystemView fsv = fc.getFileSystemView();
            docDir = fsv.getDefaultDirectory().getAbsolutePath();
        } catch (Exception ex) {
        }
        return docDir;
    }
    
    /**
     * Copies only when the target is absent and the source exists.
     */
    private static void copyIfMissing(File dirTo, File dirFrom, String fileName) {
        File fTo = new File(dirTo, fileName);
        if (!fTo.exists()) {
            File fFrom = new File(dirFrom, fileName);
            if (fFrom.exists()) {
                new Utility().fileCopy(fFrom.getAbsolutePath(), fTo.getAbsolutePath());
            }
        }
    }
        
    /**
     * 
     * @return home dir
     */
    public static String getHomeDir(){
        // Every call creates the folder and copies projects.prj and devices.dev from the
        // myPROJECTDesigner sibling when they are absent, so each folder getter below repeats this
        // check. Existing files are never overwritten.
        String proj9Config = System.getProperty("user.home");
        proj9Config += File.separatorChar + ".renviMex";
        File pP = new File(proj9Config, "myPROJECTDesigner");
        File pN = new File(proj9Config, "myPROJECTDesigner7");

        try {
            pN.mkdirs();
        } catch (Exception ex) {
        }
        copyIfMissing(pN, pP, "projects.prj");
        copyIfMissing(pN, pP, "devices.dev");

        return pN.getAbsolutePath(); 
    }

    /**
     * 
     * @return library dir
     */
    public static String getLibDir() {
        // getDocDir returns "" when the chooser fails, and the home folder is used then.
        String libDir = getDocDir();
        if (libDir.isEmpty()) {
            libDir = getHomeDir();
        }
        File f = new File(libDir, "mySCADAComponents7");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }
    
    /**
     * 
     * @return effect dir
     */
    public static String getEffDir() {
        String effDir = getDocDir();
        if (effDir.isEmpty()) {
            effDir = getHomeDir();
        }
        File f = new File(effDir, "mySCADAEffects7");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }    
    
    /**
     * 
     * @return lib dir
     */
    public static String getRenvimexLibDir() {
        File f = new File(getHomeDir(), "lib");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }    
    
    /**
     * 
     * @return eff dir
     */
    public static String getRenvimexEffDir() {
        File f = new File(getHomeDir(), "eff");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }    
    
    /**
     * 
     * @return icon dir
     */
    public static String getIconDir() {
        File f = new File(getHomeDir(), "icon");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }
    
    /**
     * 
     * @return visu dir
     */
    public static String getVisuDir() {
        File f = new File(getHomeDir(), "visu");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }
    
    /**
     * 
     * @return visuMobile dir
     */
    public static String getVisumobileDir() {
        File f = new File(getHomeDir(), "visumobile");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }

    
    /**
     * 
     * @return visuzip dir
     */
    public static String getVisuzipDir() {
        File f = new File(getHomeDir(), "visuzip");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }

    /**
     * 
     * @return visuzipMobile dir
     */
    public static String getVisuzipmobileDir() {
        File f = new File(getHomeDir(), "visuzipmobile");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }

    /**
     * 
     * @return man dir
     */
    public static String getManDir() {
        File f = new File(getHomeDir(), "man");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }
    /**
     * 
     * @return script samples dir
     */
    public static String getSampleDir() {
        File f = new File(getHomeDir(), "scriptSamples");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }
    
    /**
     * 
     * @return soundDefault dir
     */
    public static String getSoundDefaultDir() {
        File f = new File(getHomeDir(), "soundDefault");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }
    
    /**
     * 
     * @return almType dir
     */
    public static String getAlmTypeDir() {
        File f = new File(getHomeDir(), "almType");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }
    
    /**
     * 
     * @param name
     * @return cb image
     */
    public static String getCbImageDir(String name) {
        File f = new File(getHomeDir(), "cbImage");
        File f2 = new File(f.getPath(), name);
        try {
            f2.mkdirs();
        } catch (Exception ex) {
        }
        return f2.getAbsolutePath();
    }

    public static String getOpcBrowserDir() {
        // Unlike most getters here, this does not create the folder. Neither do the OpcBrowser
        // platform getters or getBinaryDir.
        File f = new File(getHomeDir(), "opcBrowser");
        return f.getAbsolutePath();
    }    

    public static String getFontsDir() {
        File f = new File(getHomeDir(), "fonts");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }
    
    public static String getFontsTmpDir() {
        File f = new File(getHomeDir(), "fontstmp");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }

    public static String getOpcBrowserWin32Dir() {
        File f = new File(getOpcBrowserDir(), "win32");
        return f.getAbsolutePath();
    }

    public static String getOpcBrowserWin64Dir() {
        File f = new File(getOpcBrowserDir(), "win64");
        return f.getAbsolutePath();
    }

    public static String getOpcBrowserLin32Dir() {
        File f = new File(getOpcBrowserDir(), "lin32");
        return f.getAbsolutePath();
    }

    public static String getOpcBrowserLin64Dir() {
        File f = new File(getOpcBrowserDir(), "lin64");
        return f.getAbsolutePath();
    }    

    public static String getOpcBrowserMacDir() {
        File f = new File(getOpcBrowserDir(), "mac");
        return f.getAbsolutePath();
    }    
    
    /**
     * 
     * @return catalog of binary files
     */   
    public static String getBinaryDir() {
        File f = new File(getHomeDir(), "binary");
        return f.getAbsolutePath();
    }    

    /**
     * 
     * @param projectName project name
     * @param ext extension subdirectory
     * @return catalog of binary files
     */   
    public static String getBinaryDir(String projectName, String ext) {
        // ("Tank", "js") gives <home>/binary/Tank/ext/js, where "ext" is a literal folder name. A
        // null or empty ext gives <home>/binary/Tank.
        File f = new File(getBinaryDir(), projectName);
        if (ext != null && !ext.isEmpty()) {
            File f2 = new File(f.getAbsolutePath(), "ext");
            f = new File(f2.getAbsolutePath(), ext);
        }
        return f.getAbsolutePath();
    }

    /**
     * 
     * @return catalog of debug files
     */
    public static String getDebugDir() {
        File f = new File(getHomeDir(), "debug");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }

    /**
     * 
     * @return catalog of node sources
     */
    public static String getNodeSourcesDir() {
        File f = new File(getHomeDir(), "nodeSources");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }

    /**
     * 
     * @return catalog of node modules
     */
    public static String getNodeModulesDir() {
        File f = new File(getHomeDir(), "node_modules");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }

    /**
     * 
     * @return wizard dir
     */
    public static String getWizardDir() {
        File f = new File(getHomeDir(), "wizard");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }

    /**
     * 
     * @return catalog of custom look files
     */
    public static String getCustomLookDir() {
        File f = new File(getHomeDir(), "customLook");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }
    
    /**
     * 
     * @return catalog of old projects
     */
    public static String getProjectOldDir() {
        File f = new File(getHomeDir(), "projectOld");
        try {
            f.mkdirs();
        } catch (Exception ex) {
        }
        return f.getAbsolutePath();
    }

    /**
     * 
     * @param fileName
     * 
     * @return name and ext
     */
    public static String[] getFileName(String fileName) {
        String ext[] = {"", ""};
        // Splits at the last dot: "a.tar.gz" -> ["a.tar", "gz"], "README" -> ["README", ""],
        // ".cfg" -> ["", "cfg"].
        int pos = fileName.lastIndexOf(".");
        if (pos < 0) {
            ext[0] = fileName;
        } else {
            try {
                ext[0] = fileName.substring(0,pos);
            } catch (Exception ex) {
                ext[0] = "";
            }
            try {
                ext[1] = fileName.substring(pos+1);
            } catch (Exception ex) {
                ext[1] = "";
            }
        }
        return ext;
    }

    public static String getFileName(File file) {
        return getFileName(file.getName())[0];
    }
    
    /**
     * 
     * @param path
     * 
     * @return project dir
     */
    public static Project getProject(String path) {
        Project full = null;            
        if (projects != null && path != null) {
            // Only one trailing separator is removed.
            if (path.endsWith(File.separator)) {
                path = path.substring(0, path.length() - File.separator.length());
            }
            for (Project p : projects) {
                try {
                    // Matches the project folder or its Layouts, Scripts or Python subfolder,
                    // ignoring case. The first project in the array wins. An exception from one
                    // project skips only that project.
                    if (path.equalsIgnoreCase(p.getPathProj())
                        || path.equalsIgnoreCase(p.getPathProj() + File.separator + "Layouts")
                        || path.equalsIgnoreCase(p.getPathProj() + File.separator + "Scripts")
                        || path.equalsIgnoreCase(p.getPathProj() + File.separator + "Python")) {
                        return p;
                    }
                } catch (Exception ex) {
                }
            }
        }
        return full;
    }
        
    /**
     * 
     * @param path
     * 
     * @return object
     */
    public static ProjectData.obrazovka getScreen(String path) {
        // The file's parent must be a folder that getProject accepts.
        Project full = getProject(new File(path).getParent());
        
        if (full == null) {
            return null;
        }
        if (full.getData().obrazovky == null) {
            return null;
        }

        for (ProjectData.obrazovka obr : full.getData().obrazovky) {
            File f = new File(path);
            // The name is lower-cased and every ".svg" removed before a case-insensitive compare,
            // so "Main.SVG" matches screen "main".
            if (obr.name.equalsIgnoreCase(f.getName().toLowerCase().replace(".svg", ""))) {
                return obr;
            }
        }

        return null;  
    }

    /**
     * 
     * @param path
     * 
     * @return object
     */
    public static ProjectData.spojeniAll getSpojeni(String path, String connection) {
        Project full;
        try {    
            File f = new File(path);
            full = getProject(f.getParent());
            
            if (full == null) {
                return null;
            }
            return full.getData().getSpoj(connection);            
        } catch (Exception ex) {
        }
        return null;  
    }    
    
    /**
     * 
     * @param f
     * @param ext
     * 
     * @return file
     */
    public static File[] loadFiles(String f, final String ext) {
        File[] files = null;
        try {
            FileFilter filter = new FileFilter() {
                public final boolean accept(File pathname) {
                    if (pathname.isFile()) {
                        // Only the file name is lower-cased, so ext must be given in lower case
                        // and without the dot.
                        if (pathname.getName().toLowerCase().endsWith("." + ext)) {
                            return true;
                        }
                    }
                    return false;
                }
            };
            File dir = new File(f);

            // listFiles returns null when f is not a readable folder, and that null is returned.
            files = dir.listFiles(filter);
        } catch (Exception ex) {
            printStackTrace(ex);
        }
        return files;
    }

    /**
     * Nacte nastaveni zarizeni
     */
    public static void createDevices() {
        String fileNew = getHomeDir()+File.separatorChar+"devices.json";
        File fileNewF = new File(fileNew);
        // devices.json takes precedence. If parsing throws before clear(), devices keeps its
        // previous content.
        if (fileNewF.exists()) {
            try {
                String myJsonData = FileUtils.readFileToString(fileNewF, "UTF-8");
                Type type = new TypeToken<List<ProjectData.device>>(){}.getType();

                List<ProjectData.device> temp = new Gson().fromJson(myJsonData, type);
                devices.clear();
                ProjectData.device dPom;
                for(ProjectData.device d : temp) {
                    dPom = new ProjectData.device();
                    dPom.copy(d);
                    // FTP user, FTP password and httpName come from the matching type entry, not
                    // from the file. An unknown type keeps the copied values.
                    for (ProjectData.TypeDevice t : ProjectData.typeDeviceArray) {
                        if (t.name.equals(dPom.type)) {
                            dPom.ftpName = t.ftpName;
                            dPom.ftpPassword = t.ftpPassword;
                            dPom.httpName = t.httpName;                     
                            break;
                        }
                    }                                    
                    devices.add(dPom);
                }

            } catch (Exception ex) {
                printStackTrace(ex);
            }
        } else {
            // Otherwise devices.dev holds a Java-serialized list. It is converted: credentials
            // cleared, type names replaced through typeDeviceOldNew (looked up in lower case), and
            // the result written to devices.json, so later starts take the branch above.
            ObjectInputStream ois = null;
            ArrayList<ProjectData.device> list;
            try {
            String file = getHomeDir()+File.separatorChar+"devices.dev";
            FileInputStream fos;
            File f = new File(file);
            if (f.exists()) {
                fos = new FileInputStream(file);
                ois = new ObjectInputStream(fos);
                list = (ArrayList<ProjectData.device>) ois.readObject();
                ois.close();
            } else {
                list = defaultDevices();
            }                
            } catch (Exception ex) {
                list = defaultDevices();
            } finally {
                try {
                    if (ois != null) {
                        ois.close();
                    }
                } catch (Exception ex) {
                }
            }
            if (list == null || list.isEmpty()) {
                list = defaultDevices();
            }

            if (list != null) {
                devices = list;
            }
            for (ProjectData.device d : devices) {
                // Cleared first, so devices whose type is not replaced end up with empty
                // credentials.
                d.ftpName = "";
                d.ftpPassword = "";
                d.httpName = "";
                d.httpPassword = "";
                
            }            
            //Vymeneni typu OLD - NEW
            String typeNew;
            for (ProjectData.device d : devices) {
                typeNew = ProjectData.typeDeviceOldNew.get(d.type.toLowerCase());
                if (typeNew != null) {
                    d.type = typeNew;
                    //Nastaveni hesla a loginu
                    for(ProjectData.TypeDevice t : ProjectData.typeDeviceArray) {
                        if (t.name.equals(typeNew)) {
                            d.ftpName = t.ftpName;
                            d.ftpPassword = t.ftpPassword;
                            d.httpName = t.httpName;
                            d.httpPassword = t.httpPassword;
                            break;                    
                        }
                    }
                }
            }            
            
            writeDevices();
        }
        // Whichever path ran, an empty list is replaced by the single default device.
        if (devices == null || devices.isEmpty()) {
            devices = defaultDevices();
        }
    }
        
    /**
     * Ulozi nastaveni zarizeni
     */
    public static void writeDevices() {
        try {
            // Copies are written so the in-memory devices keep their type-derived credentials. The
            // listed fields are nulled in the copies only. Write failures are ignored.
            List<ProjectData.device> temp = new ArrayList<>();
            ProjectData.device dPom;
            for (ProjectData.device d : devices) {
                dPom = new ProjectData.device();
                dPom.copy(d);
                dPom.nameBonjour = null;
                dPom.ftpName = null;
                dPom.ftpPassword = null;
                dPom.httpName = null;                
                temp.add(dPom);
            }

            Gson gson = new Gson();

            String json = gson.toJson(temp, (Type) List.class);

            FileUtils.writeStringToFile(new File(getHomeDir()+File.separatorChar+"devices.json"), json, "UTF-8");

        } catch (Exception ex) {
        }
    }
    
    /**
     * Defaultni seznam zarizeni
     * @return 
     */
    private static ArrayList<ProjectData.device> defaultDevices() {
        ProjectData.device d = new ProjectData.device();         
        d.alias = ResourceBundle.getBundle("org/renvimex/datamodule/Bundle").getString("THIS-COMPUTER");
        d.ip = "127.0.0.1";
        d.port = 2121;
        d.type = "myPRO";
        ArrayList<ProjectData.device> list = new ArrayList<ProjectData.device>();
        list.add(d);
        return list;
    }
    
    /**
     * Replaces x to adr(...)
     * @param text
     * @param alias
     * @return 
     */
    public static String replaceX(String text, String alias) {
        // Operator characters that may stand beside a free-standing x. '(' is added on the left
        // and ')' on the right, and the start and end of the string also count.
        String replace = "\\+\\-\\*/%!°&\\|\\^~<>=¬";
        // The alias goes into a replacement string, where $ refers to a group, so it is escaped.
        // ("x*2+1", "T$1") gives "adr(T$1)*2+1". "max" is left alone because its x follows a
        // letter.
        alias = alias.replace("$", "\\$");
        return text.replaceAll("([\\("+replace+"]|^)x([\\)"+replace+"]|$)", "$1adr("+alias+")$2");
        
    }
    
    /**
     * Finds ta musi byt od z a konci na )
     * @param text
     * @param full
     * @return 
     */
    public static ArrayList<String> findTags(String text, boolean full) {
            try {
                // Case-insensitive adr( up to the first ')', so nested parentheses end the match
                // early. full=true returns the match as written, e.g. "ADR(5@PLC1)"; otherwise the
                // inner "5@PLC1". Duplicates are kept once, in first-seen order. A null text
                // returns null.
                Pattern pattern = Pattern.compile("(a|A)(d|D)(r|R)\\([^\\)]*\\)");
                Matcher matcher = pattern.matcher(text);
                
                ArrayList<String> tags = new ArrayList<String>();
                while(matcher.find()) {
                    String found = matcher.group();
                    if (found != null) {
                        if (full) {
                            if (!tags.contains(found)) {
                                tags.add(found);
                            }
                        } else {                            
                            found = found.substring(4, found.length()-1);
                            if (!tags.contains(found)) {
                                tags.add(found);
                            }                            
                        }
                    }
                }
                return tags;
            } catch (Exception ex) {
                printStackTrace(ex);
            }
        return null;
    }

    /**
     * Finds alias musi byt od l a konci na )
     * @param text
     * @param full
     * @return 
     */
    public static ArrayList<String> findAliases(String text, boolean full) {
            try {
                // Same as findTags for alias(...); 6 is the length of "alias(".
                Pattern pattern = Pattern.compile("(a|A)(l|L)(i|I)(a|A)(s|S)\\([^\\)]*\\)");
                Matcher matcher = pattern.matcher(text);
                
                ArrayList<String> tags = new ArrayList<String>();
                while(matcher.find()) {
                    String found = matcher.group();
                    if (found != null) {
                        if (full) {
                            if (!tags.contains(found)) {
                                tags.add(found);
                            }
                        } else {                            
                            found = found.substring(6, found.length()-1);
                            if (!tags.contains(found)) {
                                tags.add(found);
                            }                            
                        }
                    }
                }
                return tags;
            } catch (Exception ex) {
                printStackTrace(ex);
            }
        return null;
    }

    /**
     * Nalezne v textu vsechny znacky objektu $cislo$
     * @param text
     * 
     * @return vraci nalezene znacky
     */
    public static ArrayList<String> findParam(String text) {
            try {
                // "a$1$b$20$" -> ["1", "20"]. Matches do not overlap, so in "$1$2$" only "1" is
                // found.
                Pattern pattern = Pattern.compile("\\$[0-9]+\\$");
                Matcher matcher = pattern.matcher(text);
                
                ArrayList<String> tags = new ArrayList<String>();
                while(matcher.find()) {
                    String found = matcher.group();
                    if (found != null) {
                        found = found.substring(1, found.length()-1);
                        if (!tags.contains(found)) {
                            tags.add(found);
                        }
                    }
                }
                return tags;
            } catch (Exception ex) {
                printStackTrace(ex);
            }
        return null;
    }

    /**
     * Provede zamenu aliasu v textu novym aliasem
     * @param text text
     * @param oldAlias retezec k vymene
     * @param newAlias retezec pro vlozeni
     * @return vraci novy text nebo null, pokud nedoslo ke zmene
     */
    public static String changeAliases(String text, String oldAlias, String newAlias) {
        try {
            
            boolean changed = false;        
            // Three forms. A formula starts with '='; any-case alias( is first rewritten to lower
            // case so the literal replace below can match. A '*' prefix marks a bare alias.
            // Anything else must equal the alias. The case rewrite alone does not count as a
            // change, and null means nothing changed.
            if (text.startsWith("=")) {  
                text = text.replaceAll("(a|A)(l|L)(i|I)(a|A)(s|S)\\(", "alias(");
                ArrayList<String> list = data.findAliases(text, false);
                if (!list.isEmpty()) {
                    for(String alias : list) {
                        if (alias.equals(oldAlias)) {
                            text = text.replace("alias("+oldAlias+")", "alias("+newAlias+")");
                            changed = true;
                        }
                    }
                }
            } else if (text.startsWith("*")) {
                if (text.substring(1).equals(oldAlias)) {
                    text = "*" + newAlias;
                    changed = true;
                }
            } else {
                if (text.equals(oldAlias)) {
                    text = newAlias;
                    changed = true;
                }
            }            

            if (changed) {
                return text;
            }
        } catch (Exception ex) {
        }
        return null;
    }
    
    /**
     * Provede zamenu retezce tag v textu novym retezcem
     * @param text text
     * @param oldTag retezec k vymene
     * @param newTag retezec pro vlozeni
     * @return vraci novy text
     */
    public static String changeTags(String text, String oldTag, String newTag) {
        try {
            
            boolean changed = false;        
            // Like changeAliases but for adr(...). A '*'-prefixed text is compared whole, '*'
            // included.
            if (text.startsWith("=")) {  
                text = text.replaceAll("(a|A)(d|D)(r|R)\\(", "adr(");
                ArrayList<String> list = data.findTags(text, false);
                if (!list.isEmpty()) {
                    for(String tag : list) {
                        if (tag.equals(oldTag)) {
                            text = text.replace("adr("+oldTag+")", "adr("+newTag+")");
                            changed = true;
                        }
                    }
                }
            }  else {
                if (text.equals(oldTag)) {
                    text = newTag;
                    changed = true;
                }
            }            

            if (changed) {
                return text;
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Provede prekresleni vsech table v designeru aby se aktualizovali vychozi hodnoty
     */
    public static void repaintTablesWithTagDB() {
        try {
            for(Mode mode : WindowManager.getDefault().getModes()) {
                TopComponent tp[] = WindowManager.getDefault().getOpenedTopComponents(mode);
                for (TopComponent t : tp) {
                    // Every opened window in every mode gets the event. Old and new values differ,
                    // so it is delivered. Only listeners for "renvimexRedrawTable" react.
                    t.firePropertyChange("renvimexRedrawTable", false, true);
                }
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * Zpracovani rovnice yje syntaxe y = ax + b
     * @param text
     * @return 
     */
    public static Double[] parseEquationABC(String text) {
        // Defaults {a=1, b=1, c=0} are returned for anything not shaped like a*x/b±c. Only the
        // text before the first ';' is parsed, with '=' removed. "=2*adr(5)/10+3" gives {2, 10,
        // 3}, and "2*x/-10-3" gives {2, -10, -3}.
        Double[] result = new Double[] {1d, 1d, 0d};
        Utility method = new Utility();
                
        if (text.contains(";")) {
            String c[] = text.split(";");
            if (c != null && c.length > 0) {
                text = c[0];
            }
        }

        text = text.replace("=", "");
        
        String a[] = text.split("\\*");
        if (a.length >= 2) {
            result[0] = method.string2Double(a[0]);
            
            String b[] = a[1].split("/");
            if (b.length >= 2) {
                if (b[1].startsWith("-")) {
                    text = b[1].substring(1);
                    // A divisor must be followed by +c or -c, because c[1] is read directly.
                    String c[] = text.split("\\+|-");
                    
                    result[1] = -1 * method.string2Double(c[0]);
                    result[2] = method.string2Double(c[1]);                            
                    // The sign of c comes from any '-' left after the divisor's own sign was cut
                    // off.
                    if (text.contains("-")) {
                        result[2] = -1 * result[2];
                    }                            
                } else {
                    String c[] = b[1].split("\\+|-");
                    
                    result[1] = method.string2Double(c[0]);
                    result[2] = method.string2Double(c[1]);                            
                    if (b[1].contains("-")) {
                        result[2] = -1 * result[2];
                    }
                }
            }
        }                
        return result;
    }    
    
    /**
     * Zpracovani rovnice yje syntaxe y = adr(cisloTagu)
     * @param text
     * @return
     */
    public static String parseEquationTag(String text) {
        String tag = "";
        try {
            ArrayList<String> tags = data.findTags(text, true);
            if (tags.size() > 0) {
                // findTags keeps the original case, so the fixed length of "adr(" is cut rather
                // than matched: "=ADR(12)*2" gives "12". No tag, or a null text, gives "".
                tag = tags.get(0).replace(")", "");
                tag = tag.substring("adr(".length());
            }
        } catch (Exception ex) {
            printStackTrace(ex);
        }
        return tag;
    }    
    
    /**
     * zjisti jestli neni konektini tag pouze alias
     * @param text
     * @return 
     */
    public static Boolean isAlias(String text) {
        if (text.startsWith("*")) {
            return true;
        }        
        return false;
    }

    /**
     * Odstrani ze stringu art sekvence ;;
     * @param text
     * 
     * @return 
     */
    public static String removeZeroString(String text) {
        // A loop is needed because replace does not overlap: ";;;" becomes "; ;;" after one pass
        // and "; ; ;" after two.
        while (text.contains(";;")) {
            text = text.replace(";;", "; ;");
        }
        // String.split drops trailing empty fields, and the added space keeps the last field.
        // "a;;b;" gives "a; ;b; ".
        if (text.endsWith(";")) {
            text = text + " ";
        }
        return text;
    }    

    /**
     * Odstrani ze stringu art sekvence ' art. 'nazev'#'nazev2#
     * @param text
     * 
     * @return 
     */
    public static String removeZeroStringApostrof(String text) {
        // Same loop for quotes: "''''" takes two passes to become "' ' ' '".
        while (text.contains("''")) {
            text = text.replace("''", "' '");
        }
        return text;
    }    
    
    /**
     * K tagu pripoji pripojeni
     * @param text
     * @param conn
     * @return 
     */
    public static String addConn2Tag(String text, String conn) {
        try {
            // Empty text or an empty conn returns text unchanged.
            if (!text.isEmpty() && !conn.isEmpty()) {
                if (text.startsWith("=")) {  
                    text = text.replaceAll("(a|A)(d|D)(r|R)\\(", "adr(");
                    ArrayList<String> list = data.findTags(text, false);
                    if (!list.isEmpty()) {
                        for(String tag : list) {
                            String tags[] = tag.split("@");
                            // A tag counts as unbound when it has no '@' or only blanks after it.
                            // With conn "PLC1", adr(5) and adr(5@) become adr(5@PLC1), while
                            // adr(5@X) stays.
                            if (tags.length < 2 || tags[1].trim().isEmpty()) {
                                text = text.replace("adr("+tag+")", "adr("+tags[0]+"@"+conn+")");
                            }
                        }
                    }
                }  else {
                    // '*'-prefixed aliases are never given a connection.
                    if (!isAlias(text)) {
                        String tags[] = text.split("@");
                        if (tags.length < 2 || tags[1].trim().isEmpty()) {
                            text = tags[0] + "@" + conn;
                        }
                    }
                }        
            }
        } catch (Exception ex) {
        }
        return text;
    }

    /**
     * Odstrani z tagu pripojeni
     * @param text
     * @return 
     */
    public static String removeConnFromTag(String text) {
        // Everything from the first '@' on is dropped: "5@PLC1" -> "5". Text without '@' is
        // returned as it is.
        String tags[] = text.split("@");
        if (tags != null && tags.length > 1) {
            text = tags[0];
        }
        return text;
    }

    /**
     * Vrati alias pro tag || puvodni tag
     * @param tag
     * @param alias
     * @return 
     */
    public static String getTagAliasForShow(String tag, String alias) {
        String tagAlias = "";
        try {
            // With showAlias on and an alias set: a formula alias is shown as it is, a blank alias
            // as "", and any other alias with the '*' mark that isAlias looks for. Otherwise the
            // tag is shown.
            if (GlobalData.showAlias && alias != null && !alias.isEmpty()) {
                if (alias.startsWith("=")) {
                    tagAlias = alias;
                } else {
                    if (alias.trim().isEmpty()) {
                        tagAlias = "";
                    } else {
                        tagAlias = "*" + alias;
                    }
                }
            } else {
                tagAlias = tag;
            }
        } catch (Exception ex) {
        }
        return tagAlias;
    }
        
    /**
     * Vrati font barvy a link jako text
     * @param text
     * @param fontColor
     * @param link
     * @return 
     */
    public static String getCASAlarmLinkColorText(String text, Color fontColor, String link
) {
        String result = "<html>";
        // The link is left out when text is empty.
        if (!text.isEmpty()) {
            result += link;
        }
        // The ';' before the text is the separator getLinkFromCASAlarmLinkColorText splits on.
        // ("Alarm", red, "L") gives <html>L<span style="color:rgb(255,0,0)">;Alarm</span></html>.
        result += "<span style=\"color:rgb(" + fontColor.getRed()
                + "," + fontColor.getGreen() + "," + fontColor.getBlue() + ")\">";        
        result += ";" + text;
        result += "</span>";                
        result += "</html>";
        return result;
    }
        
    /**
     * Vrati link ze stringu
     * @param text
     * @return 
     */
    public static String getLinkFromCASAlarmLinkColorText(String text) {
        return getLinkFromCASAlarmLinkColorText(text, true);
    }
        
    /**
     * Vrati link ze stringu
     * @param text
     * @param removeHtmlTags
     * @return 
     */
    public static String getLinkFromCASAlarmLinkColorText(String text, boolean removeHtmlTags) {
        String result = "";
        // Splits at the first ';', so a ';' inside the link moves the cut. The part after it is
        // returned, with tags removed when asked: the example above gives "Alarm". Text with no
        // ';' gives "".
        String rr[] = text.split(";", 2);
        if (rr != null && rr.length == 2) {
            result = rr[1];
            if (removeHtmlTags) {
                result = result.replaceAll("<[^>]*>", "");
            }
        }
        return result;
    }
    
    
    /**
     * Nastavi sjednoceni zapisu do himod
     * Pokud jsou okna zdrsnena na horni limit (u toyopuc), podiva se jestli toti nemaji samostatne zapisy a ty tez sjednoti
     * @param project
     * @param grouped mapa puvodni alias spojeni -> alias sjednoceneho spojeni (s pripadnym prefixem za ;)
     * 
     * @return pole sjednotech zapisu do himod
     */
    public static List<ProjectData.spojeniAll> getSpojeWrites(Project project, HashMap<String,String> grouped) {
        //Hashmapa spojeni jsouci na stejne ip jednotliva spojeni jsou klice
        Map<String, List<ProjectData.spojeniAll>> mapToyoPuc = new HashMap<>();
        //Hashmapa spojeni jsouci na stejne ip jednotliva spojeni jsou klice
        Map<String, List<ProjectData.spojeniAll>> mapMB = new HashMap<>();
        //Hashmapa spojeni sjednocenych s ID device za klic
        Map<String, List<ProjectData.spojeniAll>> mapMBSer = new HashMap<>();
        //Hashmapa spojeni jsouci na stejne ip jednotliva spojeni jsou klice
        Map<String, List<ProjectData.spojeniAll>> mapGenisys = new HashMap<>();
        //Hashmapa spojeni sjednocenych s ID device za klic
        Map<String, List<ProjectData.spojeniAll>> mapGenisysSer = new HashMap<>();
        
        // Result order is fixed: connections kept apart are appended while the first loop runs,
        // then one merged entry per group in this sequence: Toyopuc, TYPE_MB, TYPE_MBSer,
        // TYPE_Genisys, TYPE_GenisysSer. Inside each group the order, and so spojPlc.id, follows
        // HashMap iteration order, not insertion order.
        List<ProjectData.spojeniAll> listSpojeniWrites = new ArrayList<>();
        List<ProjectData.spojeniAll> listSpojeniNonHide = project.getData().getSpojeNonHide();
        //nutno udelat sjednoceni vysledku, aby bylo mozno sjednotit zpetne ke spravnemu nazvu
        
        //Nejprve vypocitam mapy sjednocenych skupin
        String key;
        List<ProjectData.spojeniAll> seznam;
        for(ProjectData.spojeniAll spoj : listSpojeniNonHide) {
            // Database and IoT entries are added as the same objects, not copies, and keep
            // whatever id they already had.
            if (spoj.getPlcType() == ProjectData.TYPE_Database.no) {//Vsechny databaze pridavam bez sjednoceni do vysledku
                listSpojeniWrites.add(spoj);
            } else if (spoj.getPlcType() == ProjectData.TYPE_IoT.no) {//IoT pridavam bez sjednoceni do vysledku
                listSpojeniWrites.add(spoj);
            } else if (spoj.getPlcType() == ProjectData.TYPE_Toyopuc.no) {
                // Toyopuc connections on the same ip:port are always merged, whatever their link
                // path. The path survives only as a prefix on each tag.
                key = spoj.spojPlc.ip + ":" + spoj.spojPlc.port;
                  
                //Nacteni seznamu                
                seznam = mapToyoPuc.get(key);
                if (seznam == null) {
                    seznam = new ArrayList<>();
                }
                
                // Prefix example: relLevel 2, toyopuc_link {0x1A, 0x2}, toyopuc_exchange {0x3,
                // 0x10} gives "1a§2?3§10?". Integer.toHexString writes lower case.
                String linkTemp = "";
                String exchangeTemp = "";
                if (spoj.spojPlc.relLevel != null) {
                    for (int iL = 0; iL < spoj.spojPlc.relLevel; iL++) {
                        if (!linkTemp.isEmpty()) {
                            linkTemp += "§";
                        }
                        linkTemp += Integer.toHexString(spoj.spojPlc.toyopuc_link[iL]);
                        if (!exchangeTemp.isEmpty()) {
                            exchangeTemp += "§";
                        }
                        exchangeTemp += Integer.toHexString(spoj.spojPlc.toyopuc_exchange[iL]);
                    }
                }
                if (!linkTemp.isEmpty()) {
                    // The prefix is written into the project's own connection object, not a copy,
                    // and stays there after this call.
                    spoj.spojPlc.prefix = linkTemp + "?" + exchangeTemp + "?";
                }

                seznam.add(spoj);                
                
                //Ulozeni zpet
                mapToyoPuc.put(key, seznam);
            } else if (spoj.getPlcType() == ProjectData.TYPE_MB.no) {
                // The key includes deviceID. A TYPE_MB connection joins the ip:port group only
                // when it is the sole one with this ip:port:deviceID. Otherwise it stays a
                // separate connection.
                key = spoj.spojPlc.ip + ":" + spoj.spojPlc.port + ":" + spoj.spojPlc.deviceID;
                  
                //Nacteni seznamu
                long counter = 0;
                for(ProjectData.spojeniAll spojPom : listSpojeniNonHide) {
                    if (spojPom.getPlcType() == ProjectData.TYPE_MB.no) {
                        String keyTemp = spojPom.spojPlc.ip + ":" + spojPom.spojPlc.port + ":" + spojPom.spojPlc.deviceID;
                        if (key.equals(keyTemp)) {
                            counter++;
                        }
                    }
                }
                // A connection kept apart becomes a copy with its own id. When separateWrites is
                // set, a second copy follows with "_Write" appended to the alias and
                // separateWrites cleared, so that copy is not split again.
                if (counter > 1) {//Bylo vice nez jedno spojeni na stejne IP, takze se neslucuje
                    ProjectData.spojeniAll s = new ProjectData.spojeniAll();
                    s.copy(spoj);
                    s.spojPlc.id = listSpojeniWrites.size();
                    listSpojeniWrites.add(s);                    
                    if (s.spojPlc.separateWrites != null && s.spojPlc.separateWrites) {
                        s = new ProjectData.spojeniAll();
                        s.copy(spoj);
                        s.spojPlc.id = listSpojeniWrites.size();
                        s.spojPlc.alias = s.spojPlc.alias + "_Write";
                        s.spojPlc.separateWrites = false;
                        listSpojeniWrites.add(s);
                    }
                } else {//Je jen jedno spojeni na stejne IP, takze sype do jednoho spojeni
                    //vytvorim klic bez deviceID
                    key = spoj.spojPlc.ip + ":" + spoj.spojPlc.port;
                    seznam = mapMB.get(key);
                    if (seznam == null) {
                        seznam = new ArrayList<>();
                    }
                    seznam.add(spoj);                
                    //Ulozeni zpet
                    mapMB.put(key, seznam);
                }
            } else if (spoj.getPlcType() == ProjectData.TYPE_MBSer.no) {
                // Serial connections are grouped by device.toString() alone, with no per-key
                // count, so every TYPE_MBSer connection on one device is merged.
                key = spoj.spojPlc.device.toString();
                //Nacteni seznamu                
                seznam = mapMBSer.get(key);
                if (seznam == null) {
                    seznam = new ArrayList<>();
                }
                seznam.add(spoj);                
                //Ulozeni zpet
                mapMBSer.put(key, seznam);
            } else if (spoj.getPlcType() == ProjectData.TYPE_Genisys.no) {
                // Same rule as the TYPE_MB branch above, counted over TYPE_Genisys connections
                // only.
                key = spoj.spojPlc.ip + ":" + spoj.spojPlc.port + ":" + spoj.spojPlc.deviceID;
                  
                //Nacteni seznamu
                long counter = 0;
                for(ProjectData.spojeniAll spojPom : listSpojeniNonHide) {
                    if (spojPom.getPlcType() == ProjectData.TYPE_Genisys.no) {
                        String keyTemp = spojPom.spojPlc.ip + ":" + spojPom.spojPlc.port + ":" + spojPom.spojPlc.deviceID;
                        if (key.equals(keyTemp)) {
                            counter++;
                        }
                    }
                }
                if (counter > 1) {//Bylo vice nez jedno spojeni na stejne IP, takze se neslucuje
                    ProjectData.spojeniAll s = new ProjectData.spojeniAll();
                    s.copy(spoj);
                    s.spojPlc.id = listSpojeniWrites.size();
                    listSpojeniWrites.add(s);                    
                    if (s.spojPlc.separateWrites != null && s.spojPlc.separateWrites) {
                        s = new ProjectData.spojeniAll();
                        s.copy(spoj);
                        s.spojPlc.id = listSpojeniWrites.size();
                        s.spojPlc.alias = s.spojPlc.alias + "_Write";
                        s.spojPlc.separateWrites = false;
                        listSpojeniWrites.add(s);
                    }
                } else {//Je jen jedno spojeni na stejne IP, takze sype do jednoho spojeni
                    //vytvorim klic bez deviceID
                    key = spoj.spojPlc.ip + ":" + spoj.spojPlc.port;
                    seznam = mapGenisys.get(key);
                    if (seznam == null) {
                        seznam = new ArrayList<>();
                    }
                    seznam.add(spoj);                
                    //Ulozeni zpet
                    mapGenisys.put(key, seznam);
                }
            } else if (spoj.getPlcType() == ProjectData.TYPE_GenisysSer.no) {
                // Like TYPE_MBSer: grouped by device alone, with no count.
                key = spoj.spojPlc.device.toString();
                //Nacteni seznamu                
                seznam = mapGenisysSer.get(key);
                if (seznam == null) {
                    seznam = new ArrayList<>();
                }
                seznam.add(spoj);                
                //Ulozeni zpet
                mapGenisysSer.put(key, seznam);
            } else {
                ProjectData.spojeniAll s = new ProjectData.spojeniAll();
                s.copy(spoj);
                listSpojeniWrites.add(s);
                if (s != null && s.spojPlc != null) {
                    s.spojPlc.id = listSpojeniWrites.size();
                    
                    if (s.spojPlc.separateWrites != null && s.spojPlc.separateWrites) {
                        s = new ProjectData.spojeniAll();
                        s.copy(spoj);
                        s.spojPlc.id = listSpojeniWrites.size();
                        s.spojPlc.alias = s.spojPlc.alias + "_Write";
                        // Only for these types does the write copy move to separateWritesPort.
                        // Other types keep the read port.
                        if (spoj.getPlcType() == ProjectData.TYPE_MELSEC.no || spoj.getPlcType() == ProjectData.TYPE_Toyopuc.no) {
                            s.spojPlc.port = s.spojPlc.separateWritesPort;
                        }
                        s.spojPlc.separateWrites = false;
                        listSpojeniWrites.add(s);                        
                    }
                }
            }
        }
        
        //Ted vem kazdou mapu spojeni a udelam pro ne rozumne sjednoceni
        int value;
        ProjectData.spojeniAll spojeniSub;
        for(Map.Entry<String, List<ProjectData.spojeniAll>> entry : mapToyoPuc.entrySet()) {
            seznam = entry.getValue();
            // Starts at the larger of the two optWinMax values and drops to the smallest optwindow
            // in the group, so the merged window never exceeds any member's window.
            value = Math.max(ProjectData.TYPE_MELSEC.optWinMax, ProjectData.TYPE_Toyopuc.optWinMax);
            //Pokud je JEDEN ZAPIS samostatny (zapisy se nesjednocuji s ctenim), tak se port zapisovaciho spojeni nastavi na tento port
            boolean exitSeparateWrites = false;
            // Defaults to the first member's port. If several members ask for separate writes, the
            // last one's separateWritesPort wins.
            int separateWritesPort = seznam.get(0).spojPlc.port;
            //Mam list jednotlivych spojeni, kdy kazdyt ma jine rozsahy na stejnem ip!
            //Ted musim vypocitat jakou optimalni hodnotu okna (optwindow) bych nastavil.
            //Typove je to pro vsechny stejny, akorat maji jine rozsahy.
            for(ProjectData.spojeniAll spoj : seznam) {
                //Nastavim okno na minimum ze vsech
                if (spoj.spojPlc.optwindow < value) {
                    value = spoj.spojPlc.optwindow;
                }
                //kontrola separate writes
                if(spoj.spojPlc.separateWrites != null && spoj.spojPlc.separateWrites) {
                    exitSeparateWrites = true;
                    separateWritesPort = spoj.spojPlc.separateWritesPort;
                }
            }
            //Vynuluji link a datovy switch a vlozim do vysledku jako sjednotene spojeni
            spojeniSub = new ProjectData.spojeniAll();
            spojeniSub.copy(seznam.get(0));
            spojeniSub.spojPlc.optwindow = value;
            // Routing is cleared on the merged connection because each tag now carries its own
            // link/exchange prefix. Only the first 4 entries are reset, so both arrays must hold
            // at least 4 elements.
            spojeniSub.spojPlc.relLevel = 0;
            for (int i = 0; i < 4; i++) {
                spojeniSub.spojPlc.toyopuc_exchange[i] = 0;
                spojeniSub.spojPlc.toyopuc_link[i] = 0;
            }
            spojeniSub.spojPlc.separateWrites = exitSeparateWrites;
            spojeniSub.spojPlc.id = listSpojeniWrites.size();            
            // The merged read connection is added before its "_Write" copy. The alias lookup below
            // stops at the first ip:port match, so it finds the read connection.
            listSpojeniWrites.add(spojeniSub);
            if (exitSeparateWrites) {
                ProjectData.spojeniAll spojWrite = new ProjectData.spojeniAll();
                spojWrite.copy(spojeniSub);
                spojWrite.spojPlc.id = listSpojeniWrites.size();
                spojWrite.spojPlc.alias = spojWrite.spojPlc.alias + "_Write";
                spojWrite.spojPlc.separateWrites = false;
                spojWrite.spojPlc.port = separateWritesPort;
                listSpojeniWrites.add(spojWrite);                        
            }
        }

        for(Map.Entry<String, List<ProjectData.spojeniAll>> entry : mapMB.entrySet()) {
            seznam = entry.getValue();
            //vlozim to jakozto sjednocene spojeni
            spojeniSub = new ProjectData.spojeniAll();
            spojeniSub.copy(seznam.get(0));
            spojeniSub.spojPlc.id = listSpojeniWrites.size();            
            listSpojeniWrites.add(spojeniSub);
        }

        for(Map.Entry<String, List<ProjectData.spojeniAll>> entry : mapMBSer.entrySet()) {
            seznam = entry.getValue();
            //vlozim to jakozto sjednocene spojeni
            spojeniSub = new ProjectData.spojeniAll();
            spojeniSub.copy(seznam.get(0));
            spojeniSub.spojPlc.id = listSpojeniWrites.size();            
            listSpojeniWrites.add(spojeniSub);
        }

        for(Map.Entry<String, List<ProjectData.spojeniAll>> entry : mapGenisys.entrySet()) {
            seznam = entry.getValue();
            //vlozim to jakozto sjednocene spojeni
            spojeniSub = new ProjectData.spojeniAll();
            spojeniSub.copy(seznam.get(0));
            spojeniSub.spojPlc.id = listSpojeniWrites.size();            
            listSpojeniWrites.add(spojeniSub);
        }

        for(Map.Entry<String, List<ProjectData.spojeniAll>> entry : mapGenisysSer.entrySet()) {
            seznam = entry.getValue();
            //vlozim to jakozto sjednocene spojeni
            spojeniSub = new ProjectData.spojeniAll();
            spojeniSub.copy(seznam.get(0));
            spojeniSub.spojPlc.id = listSpojeniWrites.size();            
            listSpojeniWrites.add(spojeniSub);
        }
        
        //Ted musim dohledat jednotlive aliasy, kam se mi je ukrouhlil tak, abych vedel, v ktere alias mam psat
        for(ProjectData.spojeniAll spojOld : listSpojeniNonHide) {
            String alias = spojOld.getAlias();

            if (spojOld.getPlcType() == ProjectData.TYPE_Toyopuc.no) {
                key = spojOld.spojPlc.ip + ":" + spojOld.spojPlc.port;
                //Budu vybirat z map nic se do nich nemusi ukladat
                //potrebuju vedet, jaky je alias token sjednocenych dat
                for(ProjectData.spojeniAll spojNew : listSpojeniWrites) {
                    if (spojNew.getPlcType() == ProjectData.TYPE_Toyopuc.no) {
                        //Je to stejne spojeni, takze toto sjednoceni obsahuje hledane informace
                        String keyNew = spojNew.spojPlc.ip + ":" + spojNew.spojPlc.port;
                        if (keyNew.equals(key)) {
                            //Nastavim si token tohoto prvku
                            alias = spojNew.getAlias();
                            break;
                        }
                    }
                }
                
                
                key = spojOld.spojPlc.ip + ":" + spojOld.spojPlc.port;
                //Nacteni seznamu                
                seznam = mapToyoPuc.get(key);
                //myslim, ze nemuze byt nullovy
                for (ProjectData.spojeniAll sJoin : seznam) {
                    if (spojOld.getAlias().equals(sJoin.getAlias())) {
                        alias += ";" + sJoin.spojPlc.prefix;
                        break;
                    }
                }
            } else if (spojOld.getPlcType() == ProjectData.TYPE_MB.no) {
                key = spojOld.spojPlc.ip + ":" + spojOld.spojPlc.port + ":" + spojOld.spojPlc.deviceID;
                  
                //Nacteni seznamu
                long counter = 0;
                for(ProjectData.spojeniAll spojPom : listSpojeniNonHide) {
                    if (spojPom.getPlcType() == ProjectData.TYPE_MB.no) {
                        String keyTemp = spojPom.spojPlc.ip + ":" + spojPom.spojPlc.port + ":" + spojPom.spojPlc.deviceID;
                        if (key.equals(keyTemp)) {
                            counter++;
                        }
                    }
                }
                // counter == 1 mirrors the first-pass condition, so only connections that actually
                // went into an ip:port group get a unit token.
                if (counter == 1) {//Je jen jedno spojeni na stejne IP, takze bylo sjednoceno
                    //vytvorim klic bez deviceID
                    key = spojOld.spojPlc.ip + ":" + spojOld.spojPlc.port;

                    for(ProjectData.spojeniAll spojNew : listSpojeniWrites) {
                        if (spojNew.getPlcType() == ProjectData.TYPE_MB.no) {
                            //Je to stejne spojeni, takze toto sjednoceni obsahuje hledane informace
                            String keyNew = spojNew.spojPlc.ip + ":" + spojNew.spojPlc.port;
                            if (keyNew.equals(key)) {
                                //Nastavim si token tohoto prvku
                                alias = spojNew.getAlias() + ";" + String.format("U%03d", spojOld.spojPlc.deviceID);
                                break;
                            }
                        }
                    }
                }  
            } else if (spojOld.getPlcType() == ProjectData.TYPE_MBSer.no) {
                key = spojOld.spojPlc.device.toString();
                //Budu vybirat z map nic se do nich nemusi ukladat
                //potrebuju vedet, jaky je alias token sjednocenych dat
                for(ProjectData.spojeniAll spojNew : listSpojeniWrites) {
                    if (spojNew.getPlcType() == ProjectData.TYPE_MBSer.no) {
                        //Je to stejne spojeni, takze toto sjednoceni obsahuje hledane informace
                        String keyNew = spojNew.spojPlc.device.toString();
                        if (keyNew.equals(key)) {
                            //Nastavim si token tohoto prvku
                            alias = spojNew.getAlias() + ";" + String.format("U%03d", spojOld.spojPlc.deviceID);
                            break;
                        }
                    }
                }
            } else if (spojOld.getPlcType() == ProjectData.TYPE_Genisys.no) {
                key = spojOld.spojPlc.ip + ":" + spojOld.spojPlc.port + ":" + spojOld.spojPlc.deviceID;
                  
                //Nacteni seznamu
                long counter = 0;
                for(ProjectData.spojeniAll spojPom : listSpojeniNonHide) {
                    if (spojPom.getPlcType() == ProjectData.TYPE_Genisys.no) {
                        String keyTemp = spojPom.spojPlc.ip + ":" + spojPom.spojPlc.port + ":" + spojPom.spojPlc.deviceID;
                        if (key.equals(keyTemp)) {
                            counter++;
                        }
                    }
                }
                if (counter == 1) {//Je jen jedno spojeni na stejne IP, takze bylo sjednoceno
                    //vytvorim klic bez deviceID
                    key = spojOld.spojPlc.ip + ":" + spojOld.spojPlc.port;

                    for(ProjectData.spojeniAll spojNew : listSpojeniWrites) {
                        if (spojNew.getPlcType() == ProjectData.TYPE_Genisys.no) {
                            //Je to stejne spojeni, takze toto sjednoceni obsahuje hledane informace
                            String keyNew = spojNew.spojPlc.ip + ":" + spojNew.spojPlc.port;
                            if (keyNew.equals(key)) {
                                //Nastavim si token tohoto prvku
                                alias = spojNew.getAlias() + ";" + String.format("U%03d", spojOld.spojPlc.deviceID);
                                break;
                            }
                        }
                    }
                }  
            } else if (spojOld.getPlcType() == ProjectData.TYPE_GenisysSer.no) {
                key = spojOld.spojPlc.device.toString();
                //Budu vybirat z map nic se do nich nemusi ukladat
                //potrebuju vedet, jaky je alias token sjednocenych dat
                for(ProjectData.spojeniAll spojNew : listSpojeniWrites) {
                    if (spojNew.getPlcType() == ProjectData.TYPE_GenisysSer.no) {
                        //Je to stejne spojeni, takze toto sjednoceni obsahuje hledane informace
                        String keyNew = spojNew.spojPlc.device.toString();
                        if (keyNew.equals(key)) {
                            //Nastavim si token tohoto prvku
                            alias = spojNew.getAlias() + ";" + String.format("U%03d", spojOld.spojPlc.deviceID);
                            break;
                        }
                    }
                }
            }
            
            // Keyed by original alias. A later connection with the same alias overwrites the
            // earlier entry.
            grouped.put(spojOld.getAlias(), alias);
        }
        
        return listSpojeniWrites;

    }

    
    /**
     * Upravi tag tak, aby obsahoval token ze sjednoceni
     * @param tag
     * @param spoj
     * @param grouped
     * 
     * @return 
     */
    public static String upravaTaguSjednoceni(String tag, String spoj, Map<String, String> grouped) {
        //pridani tokenu    
        String puvodni = spoj;
        // Forward mapping. A tag with its own "@connection" uses that connection; otherwise the
        // spoj argument is used. split with limit 2 leaves any further '@' in the connection part.
        // With PLC2 -> "PLC1;1a?3?", "D100@PLC2" becomes "1a?3?D100@PLC1". Without an entry the
        // tag is only brought to the tag@connection form.
        if (tag.contains("@")) {
            String tags[] = tag.split("@", 2);
            if (tags.length > 0) {
                tag = tags[0];
            }
            if (tags.length > 1) {
                puvodni = tags[1];
            }
        }
        if (grouped != null) {            
            String token = grouped.get(puvodni);

            if (token != null) {
                // Only the first two ';' fields are used. A token without ';' adds no prefix.
                String tokenSpojeni[] = token.split(";");
                String tokenPrefix = "";
                if (tokenSpojeni.length > 1) {
                    tokenPrefix = tokenSpojeni[1];
                }
                tag = tokenPrefix + tag;
                puvodni = tokenSpojeni[0];
            } 
        }
        return tag + "@" + puvodni;
    }
    
        
    /**
     * Vrati tag ze sjednoceneho tvaru zpet na puvodni spojeni
     * @param tag sjednoceny tag
     * @param grouped
     * @return vraci tag s puvodnim spojenim
     */
    public static String upravaTaguSjednoceniZpet(String tag, HashMap<String, String> grouped) {
        String puvodni = "";
        if (tag.contains("@")) {
            String tags[] = tag.split("@", 2);
            if (tags.length > 0) {
                tag = tags[0];
            }
            if (tags.length > 1) {
                puvodni = tags[1];
            }
        }
        
        if (grouped != null) {
            //Toto je pro sjednoceni Genisys a Toyopuc, kdy vim puvodni spojeni a potrebuju za ne dohledat jet token, pomoci ktereho
            //z adr v konfigureci spojeni mi vypocita adresu taga.
            //Pak tyto adresy v konfiguracich apod. zamenuju a spranvi adresa
            for (Map.Entry<String, String> entry : grouped.entrySet()) {
                String spoj = entry.getKey();
                String alias = entry.getValue();

                String tokenSpojeni = alias;
                String tokenPrefix = "";
                if (alias.contains(";")) {
                    String tokenSpojeniDetail[] = alias.split(";");
                    tokenSpojeni = tokenSpojeniDetail[0];
                    tokenPrefix = tokenSpojeniDetail[1];
                } 
                if (puvodni.equals(tokenSpojeni)) {
                    if (tag.startsWith(tokenPrefix)) {
                        return tag.substring(tokenPrefix.length()) + "@" + spoj;
                    }                    
                }
            }

        }
        // With no match the tag comes back as it was, with "@" appended even when it had no
        // connection.
        return tag + "@" + puvodni;
    }

    /**
     * Pokud na konci isou cisla, zvysim je a pokud ne, pridam na konec _1
     * @param text
     * 
     * @return 
     */
    public static String addIndex2Text(String text) {
        return addIndex2Text(text, 0);
    }
    
    /**
     * Pokud na konci isou cisla, zvysim je a pokud ne, pridam na konec _1
     * @param text
     * @param maxLength
     * 
     * @return 
     */
    public static String addIndex2Text(String text, int maxLength) {
        try {
            // Examples: "Tank" -> "Tank_1", "Tank_9" -> "Tank_10", "Tank_a" -> "Tank_a_1", "Tank_"
            // -> "Tank__1". A maxLength of 2 or less disables trimming.
            int indexPosition = text.lastIndexOf("_");
            if (indexPosition < 0) {
                // Two characters are reserved for "_1": maxLength 6 turns "Pressure" into
                // "Pres_1".
                if (maxLength > 2 && text.length() > maxLength - 2) {
                    text = text.substring(0, maxLength - 2);
                }
                text += "_1";
            } else if (text.substring(indexPosition + 1).matches("^[0-9]+$")) {
                Integer index = 0;
                try {
                    // Digits too long for an int leave index at 0, so the suffix becomes _1.
                    index = Integer.parseInt(text.substring(indexPosition + 1));
                } catch (Exception ex) {
                }                
                index++;
                text = text.substring(0, indexPosition);
                text += "_" + index.toString();
                if (maxLength > 2 && text.length() > maxLength) {
                    // The base is trimmed so base + '_' + index fits: with maxLength 8, "Valve_99"
                    // -> "Valve_100" (9 characters) -> "Valv_100". If the index alone would not
                    // fit, the over-long text is returned.
                    int newIndexPosition = maxLength - (index.toString().length() + 1);
                    if (newIndexPosition > 0) {
                        text = text.substring(0, newIndexPosition);
                        text += "_" + index.toString();
                    }
                }
            } else {
                if (maxLength > 2 && text.length() > maxLength - 2) {
                    text = text.substring(0, maxLength - 2);
                }
                text += "_1";
            }
        } catch (Exception ex) {
        }
        return text;
    }
    
    /**
     * List IP addres
     * @return list ip addres
     */
    public static Map<String, String> getIpv4Address() {
        //Adresy
        Map<String, String> addresses = new HashMap<String, String>();
        
        try {
            // The map is used as a set of keys, and every value is "". Loopback addresses are
            // included. IPv6 addresses fail the dotted pattern.
            Enumeration en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                Enumeration enumIpAddr = intf.getInetAddresses();
                // A failure on one interface skips only that interface.
                try {
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();

                        if (!inetAddress.isMulticastAddress()) {
                            String adr = inetAddress.getHostAddress();

                            Pattern IPv4 = Pattern.compile("^([0-9]{1,3}\\.){3}[0-9]{1,3}$");
                            Matcher m = IPv4.matcher(adr);

                            if (m.matches()) {                                
                                addresses.put(adr, "");
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {}
        
        return addresses;
    }

    /**
     * Dostane soubor fontu a nakopiruje ho do TMP adresare pro dalsi praci z nej
     * @param file
     * 
     * @return 
     */
    public static File getTmpFontFile(File file) {
        if (file.exists()) {
            //Nakopiruju soubor do TEMP souboru
            File pom = new File(getFontsTmpDir());
            // The copy is named in lower case and reused when present. A later change to the
            // source is not picked up, and sources differing only in case share one copy. Returns
            // null when the source does not exist.
            File f = new File(pom, file.getName().toLowerCase());
            if (!f.exists()) {
                Utility utility = new Utility();
                utility.fileCopy(file.getAbsolutePath(), f.getAbsolutePath());
            }
            return f;
        }
        return null;
    }

    /**
     * Dostane soubor fontu a nakopiruje ho do TMP adresare pro dalsi praci z nej
     * @param file
     * 
     * @return 
     */
    public static File getTmpFontFile(String file) {
        return getTmpFontFile(new File(file));
    }

}
