/*
 * Holds the designer's shared static state and helpers: the font and project lists, the device
 * catalog, a small queue of SVG selections, and working folders that are resolved lazily under the
 * user's home and cached in dirCache. Files in those folders persist the state. The startup flag
 * and the project list are Java-serialized, and the project list is also mirrored to JSON with
 * Gson. The device catalog is JSON that createDevices loads or migrates and writeDevices stores.
 * getRenvimexDataDir copies default data files into place on its first call, so the loaders that
 * read from that folder find them. Text helpers parse and rewrite tag expressions built from
 * adr(...), alias(...) and $n$ parameters, and the a*x/b+c scaling form. getSpojeWrites merges a
 * project's connections per device and fills an alias map, which upravaTaguSjednoceni and
 * upravaTaguSjednoceniZpet then use to move tags onto the merged connections and back.
 */
package org.renvimex.datamodule;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.io.File;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.harawata.appdirs.AppDirs;
import net.harawata.appdirs.impl.MacOSXAppDirs;
import net.harawata.appdirs.impl.ShellFolderResolver;
import net.harawata.appdirs.impl.UnixAppDirs;
import net.harawata.appdirs.impl.WindowsAppDirs;

import org.apache.commons.io.FileUtils;
import org.jdesktop.swingx.util.OS;
import org.renvimex.datamodule.dialog.OpenProjectJDialog;
import org.renvimex.datamodule.project.Project;
import org.renvimex.datamodule.project.ProjectSave;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Every member is static, so the fields act as shared state for all callers. The SVG selection
 * list is the only field guarded by an explicit lock object, and some directory getters are
 * synchronized while others are not.
 */
public class data {
    public static String fonts[] = {"Ubuntu"};
    public static FontTTFExtractor fontsTTF = new FontTTFExtractor();
    public static ArrayList<Project> fontsRegister = new ArrayList<Project>();
    public static int fontsChangeFontChooser = 0;
    
    /**
     * A plain holder of a folder name and the icon names in it; the constructor sets nothing, so
     * callers fill both fields.
     */
    public static class icon {
        public String folderName;
        public ArrayList<String> names = new ArrayList<>();
        
        public icon() {
            
        }
    }
    
    //seznam vybranych svg souboru
    public static class DataSelectSvg {
        /**
         * These defaults are replaced by the only constructor, which sets all three fields from
         * its arguments.
         */
        public Project project = null;
        public String name = "";
        public boolean isLayout = false;
        
        public DataSelectSvg(Project project_, String name_, boolean isLayout_) {
            this.project = project_;
            this.name = name_;
            this.isLayout = isLayout_;
        }
    }    
    /**
     * Holds at most three recent selections, oldest first; it is read and written only inside
     * synchronized blocks on zamekSelectSvg.
     */
    private static final ArrayList<DataSelectSvg> selectSvgs = new ArrayList<>();
    
    //dialogy
    public static Project[] projects = new Project[0];
    /**
     * Null until createOpenProjectJDialog first runs; after that the same dialog is reused.
     */
    public static OpenProjectJDialog openProjectJDialog = null;
    public static boolean openProjectRun = false;
    
    //seznam zarizeni myBOX/myPRO
    public static List<ProjectData.device> devices = new LinkedList<>();
    /**
     * A project of type ProjectData.TypeDevice with an empty name, created when the class loads.
     */
    public static  Project device = new Project("", ProjectData.TypeDevice);
   
    //pole pro ukladani adresaru
    private static int dirCacheSize = 0;
    /**
     * Each index takes the next value of dirCacheSize in declaration order, so docDirIndex is 0,
     * homeDirIndex is 1 and so on up to renvimexDataDirIndex at 24, leaving dirCacheSize at 25.
     * Static initializers run top to bottom, so dirCache must stay declared after the last index
     * or the array would be too small.
     */
    private static final int docDirIndex  = dirCacheSize++;
    private static final int homeDirIndex  = dirCacheSize++;
    private static final int downloadsDirIndex  = dirCacheSize++;
    private static final int libDirIndex  = dirCacheSize++;
    private static final int libTmpDirIndex  = dirCacheSize++;
    private static final int renvimexLibDirIndex   = dirCacheSize++;
    private static final int binaryDirIndex = dirCacheSize++;
    private static final int effDirIndex  = dirCacheSize++;
    private static final int renvimexEffDirIndex  = dirCacheSize++;
    private static final int wwwDirIndex  = dirCacheSize++;
    private static final int wwwDataDirIndex  = dirCacheSize++;
    private static final int debugDirIndex  = dirCacheSize++;
    private static final int nodeSourcesDirIndex  = dirCacheSize++;
    private static final int nodeModulesDirIndex  = dirCacheSize++;
    private static final int customLookDirIndex  = dirCacheSize++;
    private static final int soundDefaultDirIndex = dirCacheSize++;
    private static final int almTypeDirIndex = dirCacheSize++;
    private static final int fontsDirIndex = dirCacheSize++;
    private static final int fontsCustomDirIndex = dirCacheSize++;
    private static final int fontsTmpDirIndex = dirCacheSize++;
    private static final int htmlDirIndex = dirCacheSize++;
    private static final int pythonScriptDirIndex = dirCacheSize++;
    private static final int onvifDirIndex = dirCacheSize++;
    private static final int renvimexDirIndex = dirCacheSize++;
    private static final int renvimexDataDirIndex = dirCacheSize++;
    /**
     * One slot per index above, and null means not yet resolved. Once a getter stores a path
     * nothing here resets it, so a folder moved or deleted later is still reported at its old
     * path.
     */
    private static final String[] dirCache = new String[dirCacheSize];

    //zamky
    public static final Object zamekSelectSvg = new Object();
    
    /**
     * Prints only when ProjectData.DEBUG is true; otherwise the exception is dropped, so failures
     * routed here report nothing.
     */
    public static void printStackTrace(final Exception e) {
        if (ProjectData.DEBUG)
            e.printStackTrace();
    }
    
    //přidej selekci svg souboru nebo komponenty
    public static void addSelectSvg(DataSelectSvg in) {
        // Appends first and then trims from the front, so the three newest selections remain;
        // adding a fourth entry removes the one at index 0.
        synchronized(zamekSelectSvg) {
            selectSvgs.add(in);
            while (selectSvgs.size() > 3)
                selectSvgs.remove(0);
        }
    }    
    
    //načti selekci svg souboru nebo komponenty -- vždy jen na posledni
    public static DataSelectSvg getSelectSvg() {
        DataSelectSvg out = null;
        synchronized(zamekSelectSvg) {
            // Only the newest entry is returned and the whole list is cleared, so a second call
            // returns null until addSelectSvg runs again; older entries are discarded unread.
            if (data.selectSvgs.size() > 0) {
                out = data.selectSvgs.get(data.selectSvgs.size() - 1);
                data.selectSvgs.clear();
            }
        }
        return out;
    }
    
    //nacti startup bool hodnotu
    public static Boolean loadStartup() {
        // true is the default: a missing file, a read error, or content that is not a Boolean
        // (ClassCastException) all lead to true.
        Boolean startup = true;
        ObjectInputStream inputStream = null;
        try    {
            // Načti soubor startup.set.
            FileInputStream fileIn = new FileInputStream(data.getHomeDir() + File.separator + "startup.set");
            inputStream = new ObjectInputStream(fileIn);
            startup = (Boolean) inputStream.readObject();
            inputStream.close();

        }
        catch(Exception ex)    {
            startup = true;
        }
        finally
        {
            // The finally block also closes the stream when readObject or the cast throws before
            // the explicit close is reached.
            if(inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch(Exception ex){}
            }
        }                
        return startup;
    }      
    
    public static boolean saveStartup(Boolean startup) {
        // Returns true only when writeObject and flush succeed; a failure on the later close is
        // ignored and does not change the result.
        boolean ret = false; 
        ObjectOutputStream outputStream = null;
        try
        {               
            // Writes the same startup.set in getHomeDir that loadStartup reads, as a
            // Java-serialized Boolean.
            FileOutputStream fileOut = new FileOutputStream(data.getHomeDir() + File.separator + "startup.set");    
            outputStream = new ObjectOutputStream(fileOut);
            outputStream.writeObject(startup);
            outputStream.flush();
            ret = true;
        }
        catch (Exception io)
        {
            printStackTrace(io);
            ret = false;
        }
        finally {
            if(outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch(Exception ex){}
            }
        }
        return ret;
    }    
    
    //nacti seznam projektu
    public static Project[] loadProjects(Map<String, String> projectKO) {
        Project[] project = null;
        if (project == null) {
            ObjectInputStream inputStream = null;
            try    {
                // Načti soubor projects.prj.
                FileInputStream fileIn = new FileInputStream(data.getRenvimexDataDir() + File.separator + "projects.prj");
                inputStream = new ObjectInputStream(fileIn);
                // Any failure here, including a missing file or content that is not a Project
                // array, leaves project null; the error is printed only in debug mode.
                project = (Project[]) inputStream.readObject();
            }
            catch(Exception ex)    {
                printStackTrace(ex);
            }
            finally {
                if(inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch(IOException ex){
                    }
                }
            }              
        }
              
        //vyradime neexistujici a duplicitni projekty, jejich seznam vratime v projectKO
        if (project == null) {
            // From here on project is non-null, so callers always get an array, possibly empty.
            project = new Project[0];
        }
        if (project != null) {
            // Each pass scans from the start and removes the first entry that is null, has a null
            // path, points to a folder that does not exist, or repeats the name of an earlier
            // entry. After a removal the pass restarts, and the loop ends after a pass that
            // removes nothing. Example: [A at /p1 (exists), B at /p2 (missing), A at /p3 (exists)]
            // loses B on pass one and the second A on pass two, leaving [A at /p1], while
            // projectKO gains B -> /p2 and A -> /p3.
            boolean noDuplicity = false;
            while (!noDuplicity) {
                noDuplicity = true;
                for (int pos = 0; pos < project.length; pos++) {
                    boolean match = true;
                    if (project[pos] != null && project[pos].getPathProj() != null) {
                        File dir = new File(project[pos].getPathProj());
                        if (dir.exists()) {
                            match = false;  
                            for (int pos2 = 0; pos2 < pos; pos2++) {
                                // Entries before pos already passed this check in the current
                                // pass, because the first failing entry ends the pass, so
                                // project[pos2] is non-null here.
                                if (project[pos2].getName().equals(project[pos].getName())) {
                                    match = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (match) {
                        //vyhod projekty, ktere neexistuji nebo maji duplicitni jmeno
                        if (projectKO != null && project[pos] != null)
                            projectKO.put(project[pos].getName(), project[pos].getPathProj());
                        // projectKO is keyed by name, so when two removed entries share a name
                        // only the later path is kept; null entries are removed without being
                        // recorded.
                        noDuplicity = false;
                        // Copies every entry except the one at pos into an array one shorter,
                        // keeping their order.
                        Project[] okno = new Project[project.length - 1];
                        int i2 = 0, i3 = 0;
                        for (i2 = 0; i2 < pos; i2++) {
                            okno[i3] = project[i2];
                            i3++;
                        }
                        for (i2 = pos + 1; i2 < project.length; i2++) {
                            okno[i3] = project[i2];
                            i3++;
                        }            
                        project = okno;
                        break;
                    }
                }          
            }
        }          
                  
        return project;
    }    
    
    //ulozeni seznamu projektu
    public static boolean saveProjects(Project[] project) {
        // The JSON mirror stores a reduced ProjectSave per project: path, type, the live view
        // device when set, and params 0 to 9, so save.param must hold at least ten slots.
        LinkedList<ProjectSave> saveList = new LinkedList<>();
        for (Project v : project) {
            ProjectSave save = new ProjectSave();
            save.pathProj = v.getPathProj();
            save.type = v.getType();
            // The live view device is wrapped in a new device object, so the saved list holds its
            // own instance.
            if (v.getDeviceLiveView() != null)
                save.deviceLiveView = new ProjectData.device(v.getDeviceLiveView());
            for (int pos = 0; pos < 10; pos++) {
                save.param[pos] = v.getParam(pos);
            }
            saveList.add(save);
        }
        // getHomeDir sits inside the .renviMex folder, so its parent places projects.json directly
        // in .renviMex. A failure writing the JSON is ignored and does not stop the serialized save
        // below.
        File f = new File(new File(data.getHomeDir()).getParent(), "projects.json");
        try {
            // The raw LinkedList class is passed as the type, so Gson serializes each element by
            // its runtime class, ProjectSave.
            FileUtils.writeStringToFile(f, (new Gson()).toJson(saveList, LinkedList.class), "UTF-8");
        } catch (Exception io) {
        }
        
        
        ObjectOutputStream outputStream = null;

        try
        {
            // Ulož soubor projects.prj.
            FileOutputStream fileOut = new FileOutputStream(data.getRenvimexDataDir() + File.separator + "projects.prj");
            // Stores the full Project array, not the ProjectSave list, so every Project must be
            // serializable; a NotSerializableException is an IOException and makes the method
            // return false.
            outputStream = new ObjectOutputStream(fileOut);
            outputStream.writeObject(project);
            outputStream.flush();
        }
        catch (FileNotFoundException f1)
        {
            printStackTrace(f1);
            return false;
        }
        catch (IOException io)
        {
            printStackTrace(io);
            return false;
        }
        finally {
            if(outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch(IOException ex){}
            }    
        }   
        
        // The result reports only the serialized projects.prj write; the JSON mirror above can
        // fail without affecting it.
        return true;
    }    

    //vrátí cestu k uzivatelské složce dokumentů
    public static String getDocDir() {           
        // definice složky
        if (dirCache[docDirIndex] == null) {    
            // If FileSystemView throws, the entry stays null, "" is returned and the lookup is tried
            // again on the next call.
            try {
                String home = javax.swing.filechooser.FileSystemView.getFileSystemView()
                        .getDefaultDirectory().getPath();
                dirCache[docDirIndex] = home;
            } catch (Exception e) {
            }
        }
        // Never returns null. "" signals that the lookup failed, and the documents-based getters
        // below test for it and fall back to getHomeDir.
        return dirCache[docDirIndex] == null ? "" : dirCache[docDirIndex];
    }
    
    /**
     * Returns the absolute path of the application directory.
     *
     * @return the absolute path of the application directory.
     */    
    public synchronized static String getAppDir() {
        // On Linux the application directory is the home folder itself, and no AppDirs object is
        // created.
        if (OS.isLinux()) {
            return getHomeDir();
        }
    
        AppDirs appDirs;
        if (OS.isMacOSX()) {
            appDirs = new MacOSXAppDirs();
        }
        else if (OS.isWindows()) {
            ShellFolderResolver res = new ShellFolderResolver();
            appDirs =  new WindowsAppDirs(res);
        }
        else {
            appDirs = new UnixAppDirs();
        }

        // Only the grandparent of the path that getSharedDir returns for these arguments is used,
        // so the two innermost segments are dropped. That grandparent is created if missing, and
        // creation errors are ignored.
        File f = new File(appDirs.getSharedDir("a", "a", "renviMex"));
        if (!f.getParentFile().getParentFile().exists()) {
            try {
                f.getParentFile().getParentFile().mkdirs();
            } catch (Exception e) {}
        }
        return f.getParentFile().getParentFile().getAbsolutePath();
    }
    
    /**
     * Called by getRenvimexDataDir when it first resolves its folder; each file is copied only
     * when absent from destDirFile, so existing data is never overwritten.
     */
    private static void copyDefaultFiles(File destDirFile) {
        copyFileIfMissing(destDirFile, "projects.prj");
        copyFileIfMissing(destDirFile, "devices.json");
        copyFileIfMissing(destDirFile, "locale.loc");
    }

    private static void copyFileIfMissing(File destDirFile, String fileName) {
        // Search order: an existing destination wins, then a file of the same name in sibling
        // versioned folders next to the home folder, newest version first, then the fixed fallback
        // folder. A failed copy is swallowed and the next candidate is tried.
        File destFile = new File(destDirFile, fileName);
        if (destFile.exists()) {
            return;
        }

        File homeDirFile = new File(getHomeDir());
        String homeDirName = homeDirFile.getName();
        // The home folder name is DesignerDirectoryMain followed by "<app>.<version>". Versions
        // are searched downward from the current one and stop above 22. For example, suffix "8.25"
        // tries 8.25, 8.24 and 8.23. Both parts must be integers, because Integer.parseInt throws
        // otherwise and nothing here catches it.
        if (homeDirName.startsWith(ProjectData.DesignerDirectoryMain)) {
            String suffix = homeDirName.substring(ProjectData.DesignerDirectoryMain.length());
            String[] parts = suffix.split("\\.");
            if (parts != null && parts.length == 2) {
                int app = Integer.parseInt(parts[0]);
                int version = Integer.parseInt(parts[1]);
                // The first candidate is the home folder's own name when its digits round-trip
                // through parseInt (for example "8.25" but not "8.025"), so a file already sitting
                // in the home folder is preferred.
                for (int ver = version; ver > 22; ver--) {
                    File srcFile = new File(homeDirFile.getParent()
                            + File.separator
                            + ProjectData.DesignerDirectoryMain + app + "." + ver,
                            fileName);
                    if (srcFile.exists()) {
                        try {
                            FileUtils.copyFile(srcFile, destFile);
                            return;
                        } catch (Exception io) {
                        }
                    }
                }
            }
        }

        // Reached when no versioned sibling had the file or every copy failed. A missing fallback
        // file makes copyFile throw, which is ignored, and the destination then stays absent.
        File srcFile = new File(homeDirFile.getParent()
                + File.separator
                + "myDESIGNER8",
                fileName);
        try {
            FileUtils.copyFile(srcFile, destFile);
        } catch (Exception io) {
        }
    }    
    
    public synchronized static String getRenvimexDir() {
        if (dirCache[renvimexDirIndex] == null) {
            // Resolved from user.home and cached. mkdirs failures are ignored, so the path is
            // cached even when the folder could not be created.
            String home = System.getProperty("user.home");
            File f = new File(home, ".renviMex");
            if (!f.exists()) {
                try {
                    f.mkdirs();
                } catch (Exception e) {}
            }
            dirCache[renvimexDirIndex] = f.getAbsolutePath();
        }
        return dirCache[renvimexDirIndex];
    }    
    
    public synchronized static String getRenvimexDataDir() {
        if (dirCache[renvimexDataDirIndex] == null) {
            File f = new File(getRenvimexDir(), "myDESIGNERData");
            if (!f.exists()) {
                try {
                    f.mkdirs();
                } catch (Exception e) {
                }
            }
            // Runs inside the uncached branch of a synchronized getter, so the default files are
            // copied at most once per process, before this path is first returned. loadProjects,
            // saveProjects, createDevices and writeDevices all use files in this folder.
            copyDefaultFiles(f);
            dirCache[renvimexDataDirIndex] = f.getAbsolutePath();
        }
        return dirCache[renvimexDataDirIndex];
    }        
   
    // slozka home
    public synchronized static String getHomeDir () {
        // definice složky
        if (dirCache[homeDirIndex] == null) {
            // ProjectData.DesignerDirectory names this folder inside the hidden user folder.
            // copyFileIfMissing parses the same name to find versioned siblings, and saveProjects
            // writes to its parent.
            File f = new File(getRenvimexDir(), ProjectData.DesignerDirectory);
            if (!f.exists()) {
                    try {
                            f.mkdirs();
                    } catch (Exception e) {}
            }
            dirCache[homeDirIndex] = f.getAbsolutePath();
        }
        return dirCache[homeDirIndex];
    }       

    // Stahování 
    public synchronized static String getDownloadsDir () {
        // Only the path is computed; unlike most getters here, this one does not create the
        // folder.
        if (dirCache[downloadsDirIndex] == null) {
            String home = System.getProperty("user.home");
            File f = new File(home, "Downloads");
            dirCache[downloadsDirIndex] = f.getAbsolutePath();
        }
        return dirCache[downloadsDirIndex];
    }

    // slozka lib
    public static String getLibDir () {
        // definice složky
        if (dirCache[libDirIndex] == null) {
            // When the documents folder cannot be resolved, the folder is placed under getHomeDir
            // instead. The choice is cached, so it does not change later in the process.
            String docDir = getDocDir();
            if (docDir.isEmpty()) {
                docDir = getHomeDir();
            }
            File f = new File(docDir, "mySCADAComponents7");
            try { f.mkdirs(); } catch (Exception e) {}
            dirCache[libDirIndex] = f.getAbsolutePath();
        }
        return dirCache[libDirIndex];
    }

    // slozka libTmp
    public static String getLibTmpDir() {
        // Same fallback and caching as getLibDir, with a separate folder name.
        if (dirCache[libTmpDirIndex] == null) {
            String docDir = getDocDir();
            if (docDir.isEmpty()) {
                docDir = getHomeDir();
            }
            File f = new File(docDir, "mySCADAComponents7Tmp");
            try { f.mkdirs(); } catch (Exception e) {}
            dirCache[libTmpDirIndex] = f.getAbsolutePath();
        }
        return dirCache[libTmpDirIndex];
    }    
    
    // slozka effekty
    public static String getEffDir () {
        // definice složky
        if (dirCache[effDirIndex] == null) {
            String docDir = getDocDir();
            if (docDir.isEmpty()) {
                docDir = getHomeDir();
            }
            File f = new File(docDir, "mySCADAEffects7");
            try {
                    f.mkdirs();
            } catch (Exception e) {}
            dirCache[effDirIndex] = f.getAbsolutePath();
        }
        return dirCache[effDirIndex];
    }    
    
    // slozka renviMex lib
    public static String getRenvimexLibDir () {
        if (dirCache[renvimexLibDirIndex] == null) {
            // The home subfolders follow one pattern: the folder is built on the first call,
            // mkdirs runs with its errors ignored, and the absolute path is cached in the getter's
            // dirCache slot.
            File f = new File(getHomeDir(), "lib");
            try {
                    f.mkdirs();
            } catch (Exception e) {}
            dirCache[renvimexLibDirIndex] = f.getAbsolutePath();
        }
        return dirCache[renvimexLibDirIndex];
    }    
    
    // slozka renviMex eff
    public static String getRenvimexEffDir () {
        if (dirCache[renvimexEffDirIndex] == null) {
            File f = new File(getHomeDir(), "eff");
            try {
                    f.mkdirs();
            } catch (Exception e) {}
            dirCache[renvimexEffDirIndex] = f.getAbsolutePath();
        }
        return dirCache[renvimexEffDirIndex];
    }        
    
    // slozka visu
    public static String getVisuDir () {
        // Not cached: each call rebuilds the path and calls mkdirs again, so a folder deleted in
        // between is recreated.
        File f = new File(getHomeDir(), "visu");
        try {
                f.mkdirs();
        } catch (Exception e) {}
        return f.getAbsolutePath();
    }    
    
    // slozka mobilniho visu
    public static String getVisumobileDir () {
        File f = new File(getHomeDir(), "visumobile");
        try {
                f.mkdirs();
        } catch (Exception e) {}
        return f.getAbsolutePath();
    }    
    
    // slozka zip visu
    public static String getVisuzipDir () {
        File f = new File(getHomeDir(), "visuzip");
        try {
                f.mkdirs();
        } catch (Exception e) {}
        return f.getAbsolutePath();
    }     
    
    // slozka zip mobilniho visu
    public static String getVisuzipmobileDir () {
        File f = new File(getHomeDir(), "visuzipmobile");
        try {
                f.mkdirs();
        } catch (Exception e) {}
        return f.getAbsolutePath();
    }      
    

    // slozka sound default
    public static String getSoundDefaultDir () {
        if (dirCache[soundDefaultDirIndex] == null) {
            File f = new File(getHomeDir(), "soundDefault");
            try {
                    f.mkdirs();
            } catch (Exception e) {}
            dirCache[soundDefaultDirIndex] = f.getAbsolutePath();
        }
        return dirCache[soundDefaultDirIndex];   
    }
    
    // slozka almType
    public static String getAlmTypeDir () {
        if (dirCache[almTypeDirIndex] == null) {
            File f = new File(getHomeDir(), "almType");
            try {
                    f.mkdirs();
            } catch (Exception e) {}
            dirCache[almTypeDirIndex] = f.getAbsolutePath();
        }
        return dirCache[almTypeDirIndex];   
    }    
    
    // slozka cbImage
    public static String getCbImageDir (String projName) {
        // One folder per project name under cbImage, not cached; a name that contains separators
        // creates nested folders.
        File f = new File(getHomeDir(), "cbImage");
        f = new File(f.getPath(), projName);
        try {
                f.mkdirs();
        } catch (Exception e) {}
        return f.getAbsolutePath();
    }    
    
    // slozka opcBrowser
    public static String getOpcBrowserDir () {
        File f = new File(getHomeDir(), "opcBrowser");
        try {
                f.mkdirs();
        } catch (Exception e) {}
        return f.getAbsolutePath();
    }    

    // slozka fonts
    public static String getFontsDir () {
        if (dirCache[fontsDirIndex] == null) {
            File f = new File(getHomeDir(), "fonts");
            try {
                    f.mkdirs();
            } catch (Exception e) {}
            dirCache[fontsDirIndex] = f.getAbsolutePath();
        }
        return dirCache[fontsDirIndex];
    }    
    
    // slozka fontsCustom
    public static String getFontsCustomDir () {
        if (dirCache[fontsCustomDirIndex] == null) {
            File f = new File(getHomeDir(), "fontsCustom");
            try {
                    f.mkdirs();
            } catch (Exception e) {}
            dirCache[fontsCustomDirIndex] = f.getAbsolutePath();
        }
        return dirCache[fontsCustomDirIndex];
    }        
    
    // slozka fontsTmp
    public static String getFontsTmpDir () {
        if (dirCache[fontsTmpDirIndex] == null) {
            // The folder on disk is named "fontstmp" in lower case, and getTmpFontFile places its
            // copies here.
            File f = new File(getHomeDir(), "fontstmp");
            try {
                    f.mkdirs();
            } catch (Exception e) {}
            dirCache[fontsTmpDirIndex] = f.getAbsolutePath();
        }
        return dirCache[fontsTmpDirIndex]; 
    }         
    
    // slozka win
    public static String getOpcBrowserWinDir () {
        // Not cached; getOpcBrowserDir runs first and creates the parent folder.
        File f = new File(getOpcBrowserDir(), "win");
        try {
                f.mkdirs();
        } catch (Exception e) {}
        return f.getAbsolutePath();
    }    
    
    // slozka lin
    public static String getOpcBrowserLinDir () {
        File f = new File(getOpcBrowserDir(), "lin");
        try {
                f.mkdirs();
        } catch (Exception e) {}
        return f.getAbsolutePath();
    }        
    
    // slozka mac
    public static String getOpcBrowserMacDir () {
        File f = new File(getOpcBrowserDir(), "mac");
        try {
                f.mkdirs();
        } catch (Exception e) {}
        return f.getAbsolutePath();
    }       
    
    // slozka binary
    public static String getBinaryDir () {
        if (dirCache[binaryDirIndex] == null) {
            File f = new File(getHomeDir(), "binary");
            try {
                    f.mkdirs();
            } catch (Exception e) {}
            dirCache[binaryDirIndex] = f.getAbsolutePath();
        }
        return dirCache[binaryDirIndex];
    }     
    
    /**
     * With a system name the path gains an ext level, so type "t" and system "s" give
     * binary/t/ext/s, and a null or empty system gives binary/t. The folder is created on each
     * call, and the result is not cached.
     */
    public static String getBinaryDir (String type, String system) {
        File f = new File(getBinaryDir(), type);
        if (system != null && !system.isEmpty()) {
            f = new File(new File(f.getAbsolutePath(), "ext").getAbsolutePath(), system);
        }
        try {
                f.mkdirs();
        } catch (Exception e) {}
        return f.getAbsolutePath();
    }    
    
    // slozka www
    public static String getWWWDir () {
        if (dirCache[wwwDirIndex] == null) {
            File f = new File(getHomeDir(), "www");
            try {
                    f.mkdirs();
            } catch (Exception e) {}
            dirCache[wwwDirIndex] = f.getAbsolutePath();
        }
        return dirCache[wwwDirIndex];
    }   
    
    // slozka wwwData
    public static String getWWWDataDir () {
        if (dirCache[wwwDataDirIndex] == null) {
            // Nested in the www folder, so getWWWDir runs first and creates its parent.
            File f = new File(getWWWDir(), "data");
            try {
                    f.mkdirs();
            } catch (Exception e) {}
            dirCache[wwwDataDirIndex] = f.getAbsolutePath();
        }
        return dirCache[wwwDataDirIndex];
    }      

    // slozka pythonScript
    public static String getPythonScriptDir () {
        if (dirCache[pythonScriptDirIndex] == null) {
            File f = new File(getHomeDir(), "pythonScript");
            try {
                    f.mkdirs();
            } catch (Exception e) {}
            dirCache[pythonScriptDirIndex] = f.getAbsolutePath();
        }
        return dirCache[pythonScriptDirIndex];
    } 

    // slozka onvif
    public static String getOnvifDir () {
        if (dirCache[onvifDirIndex] == null) {
            File f = new File(getHomeDir(), "onvif");
            try {
                    f.mkdirs();
            } catch (Exception e) {}
            dirCache[onvifDirIndex] = f.getAbsolutePath();
        }
        return dirCache[onvifDirIndex];
    }    
    
    // slozka debug
    public static String getDebugDir () {
        if (dirCache[debugDirIndex] == null) {
            File f = new File(getHomeDir(), "debug");
            try {
                    f.mkdirs();
            } catch (Exception e) {}
            dirCache[debugDirIndex] = f.getAbsolutePath();
        }
        return dirCache[debugDirIndex];
    }      
    
    // slozka nodeSources
    public static String getNodeSourcesDir () {
        if (dirCache[nodeSourcesDirIndex] == null) {
            File f = new File(getHomeDir(), "nodeSources");
            try {
                    f.mkdirs();
            } catch (Exception e) {}
            dirCache[nodeSourcesDirIndex] = f.getAbsolutePath();
        }
        return dirCache[nodeSourcesDirIndex];
    }       

    // slozka nodeModules
    public static String getNodeModulesDir () {
        if (dirCache[nodeModulesDirIndex] == null) {
            File f = new File(getHomeDir(), "node_modules");
            try {
                f.mkdirs();
            } catch (Exception e) {
            }
            dirCache[nodeModulesDirIndex] = f.getAbsolutePath();
        }
        return dirCache[nodeModulesDirIndex];
    }   
    
    // slozka customLook
    public static String getCustomLookDir () {
        if (dirCache[customLookDirIndex] == null) {
            File f = new File(getHomeDir(), "customLook");
            try {
                    f.mkdirs();
            } catch (Exception e) {}
            dirCache[customLookDirIndex] = f.getAbsolutePath();
        }
        return dirCache[customLookDirIndex];
    }       
    
    // slozka projectOld
    public static String getProjectOldDir () {
        File f = new File(getHomeDir(), "projectOld");
        try {
                f.mkdirs();
        } catch (Exception e) {}
        return f.getAbsolutePath();
    }          

    public static String getHtmlDir () {
        if (dirCache[htmlDirIndex] == null) {
            File f = new File(getHomeDir(), "HTML");
            try {
                    f.mkdirs();
            } catch (Exception e) {}
            dirCache[htmlDirIndex] = f.getAbsolutePath();
        }
        return dirCache[htmlDirIndex];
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
    public static String getOpcBrowserWin32Dir() {
        // Unlike the win, lin and mac getters, these four only build the path and never create the
        // folder.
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

    public static String getDebugTmpDir() {
        String dir = getHomeDir();

        // Not cached, like the visu getters; the folder is created on every call.
        File fontstmpDir = new File(dir, "debugTmp");
        try {
            fontstmpDir.mkdirs();
        } catch (Exception ex) {
        }

        return fontstmpDir.getAbsolutePath();
    }

    
    // vrátí název souboru bez přípony a příponu
    public static String[] getFileName(String name) {
        // Splits at the last dot. "a.b.svg" gives {"a.b", "svg"}, "noext" gives {"noext", ""},
        // ".hidden" gives {"", "hidden"} and "file." gives {"file", ""}. The array always has two
        // elements, and a null name throws.
        String[] ret = {"", ""};

        int index = name.lastIndexOf(".");
        if (index < 0) {
            ret[0] = name;
        }
        else {                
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
        }
        return ret;        
    }   
    
    // vrátí název souboru bez přípony 
    public static String getFileName(File name) {
        // Uses only the last path element, so dots in folder names do not affect the result.
        return getFileName(name.getName())[0];       
    }    
    
    // vrátí příponu souboru
    public static String getFileExt(File name) {
        // Gives the part after the last dot of the file name, or "" when the name has no dot.
        String ret[] = getFileName(name.getName());
        if (ret != null && ret.length > 1) {
            return ret[1];
        }
        return "";       
    }    
    
    //vrátí projekt odpovídající cestě
    public static Project getProject(String path) {
        // The path gets a trailing separator, and a project matches when the path starts with its
        // folder plus a separator. So "/p/a" and "/p/a/s" both match project /p/a, while "/p/ab"
        // does not. The first match in data.projects wins, and a project whose check throws, such
        // as a null entry, is skipped.
        if (path == null || path.isBlank())
            return null;
        //pridam na konec lomitko
        if (!path.endsWith(File.separator))
            path = path + File.separator;
        for (Project pr : data.projects) {
            try {
                if (!path.startsWith(pr.getPathProj() + File.separator))
                    continue;
                return pr;
            } catch (Exception e) {}
        }
        return null;
    }
    
    public static ProjectData.obrazovka getScreen(String path) {
        // The project is found from the file's parent folder. The screen name is then compared,
        // ignoring case, with the file name minus ".svg", so /p/a/Main.SVG matches screen "Main".
        // A path with no parent passes null to getProject and so returns null.
        Project pr = getProject(new File(path).getParent());
        if (pr == null)
            return null;      
        if (pr.getData().obrazovky == null)
            return null;
        for (ProjectData.obrazovka scr : pr.getData().obrazovky) {
            File f = new File(path);
            if (scr.name.equalsIgnoreCase(f.getName().toLowerCase().replace(".svg", ""))) {
                return scr;
            }                
        }
        return null;
    }
    
    //vrátí spojení odpovídajícímu cestě a názvu spojení
    public static ProjectData.spojeniAll getSpojeni(String path, String spoj) {
        try {
            // Any failure, including a null path, yields null.
            Project pr = getProject(new File(path).getParent());
            if (pr == null)
                return null;      
            return pr.getData().getSpoj(spoj);
        } catch (Exception e) {}
        return null;
    }    
    
    //  načti soubory se zadanou příponou
    public static File[] loadFiles(String path, final String ext) {
        File[] files = null;
        
        try {
            java.io.FileFilter dirFilter = new java.io.FileFilter() {

                @Override
                public final boolean accept(File file) {
                    // The file name is lowercased but ext is not, so ext must be given in lower
                    // case: "svg" matches A.SVG, while "SVG" matches nothing. Directories never
                    // match.
                    if (file.isFile() && file.getName().toLowerCase().endsWith("." + ext)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            };
            // listFiles returns null when path is not a readable directory, so callers must handle
            // a null result as well as an empty array.
            files = new File(path).listFiles(dirFilter);
        }
        catch (Exception ex) {
            printStackTrace(ex);
        }
        
        return files;
    }  
    
    //doplni vychozi typ spojeni a http hash zarizeni, vrati true pri zmene
    private static boolean fillDeviceDefaults(ProjectData.device device) {
        boolean changed = false;
        // Step one: a connection type of 0 becomes 2, with port 443, for every device type other
        // than the literal tested here. Both steps run independently, and the result is true if
        // either one changed the device.
        if (device.connType == 0 && !device.type.equalsIgnoreCase("myMOBILE")) {
            changed = true;
            device.connType = 2;
            device.port = 443;
        }
        // Step two runs only while httpHash is empty. It builds "name:secret" and stores it
        // Base64-encoded, so "u:p" becomes "dTpw". httpName, httpPassword and httpHash must be
        // non-null, since isEmpty is called on them.
        if (device.httpHash.isEmpty()) {
            changed = true;
            if (device.httpName.isEmpty())
                device.httpName = ProjectData.typeDeviceArray[0].httpName;
            String httpHash = device.httpName + ":";
            // The secret is the serial number for the type tested first. It is the first
            // typeDeviceArray entry's password when the device's own password is empty or equals
            // the literal here, and the device's own password otherwise.
            if (device.type.equalsIgnoreCase("myBOX"))
                httpHash = httpHash + device.serNo;
            else if (device.httpPassword.isEmpty() || device.httpPassword.equals("renvimex"))
                httpHash = httpHash + ProjectData.typeDeviceArray[0].httpPassword;
            else
                httpHash = httpHash + device.httpPassword;
            // getBytes uses the platform default charset, so the encoded bytes of non-ASCII names
            // depend on that charset.
            device.httpHash = org.apache.commons.codec.binary.Base64.encodeBase64String(httpHash.getBytes());
            // The plain password is cleared once it is encoded, so afterwards only httpHash
            // carries it, and step two does not run again for this device.
            device.httpPassword = "";
        }
        return changed;
    }
    
      public static void createDevices() {
        // There are two paths. When devices.json exists it is parsed into fresh copies; otherwise
        // the list is migrated from the serialized devices.dev in the home folder, or taken from
        // defaultDeviceList. save records whether the result must be written back, and it is
        // always true on the migration path.
        boolean save = false;
        
        //cesta pro novy katalog
        String newDevDir = getRenvimexDataDir() + File.separator + "devices.json";
        File dev = new File(newDevDir);
        if (dev != null && dev.exists()) {
            try {
                //cteni json souboru
                String json = FileUtils.readFileToString(dev, "UTF-8");
                Type type = new TypeToken<List<ProjectData.device>>() {
                }.getType();
                // An empty file makes fromJson return null, so the loop throws and the catch logs
                // it. Any failure before clear leaves the previous devices list untouched, and a
                // failure inside the loop leaves it partly filled.
                List<ProjectData.device> deviceList = new Gson().fromJson(json, type);

                // On this path the list is refilled in place, so references to it stay valid; the
                // migration path instead replaces the devices field with a new list.
                devices.clear();
                for (ProjectData.device dev2 : deviceList) {
                    ProjectData.device dev3 = new ProjectData.device();
                    dev3.copy(dev2);

                    //nastav tyhle veci podle defaultu
                    for (ProjectData.TypeDevice type2 : ProjectData.typeDeviceArray) {
                        // writeDevices stores these fields as null, so they are restored from the
                        // matching type template on every load; a device whose type matches no
                        // template is left as copied.
                        if (type2.name.equals(dev3.type)) {
                            dev3.ftpName = type2.ftpName;
                            dev3.ftpPassword = type2.ftpPassword;
                            dev3.httpName = type2.httpName;
                            break;
                        }
                    }

                    //vloz do devices
                    if (fillDeviceDefaults(dev3))
                        save = true;                                       
                    // A device changed by fillDeviceDefaults sets save, so the filled values are
                    // written back at the end of the method.
                    devices.add(dev3);                    
                }
                
            } catch (Exception io) {
                data.printStackTrace(io);
            }
            //pokud soubor neexistuje, tak vytvoříme devices z minulé verze
        } else {
            // Always written back, so the next start takes the JSON path.
            save = true;
                        
            //ted nacti devices soubor z minule verze
            ArrayList<ProjectData.device> devicesLoad = null;
            ObjectInputStream inputStream = null;
            try {
                // devices.dev is read from the home folder, while the JSON catalog lives in the
                // data folder.
                String newDevFile = getHomeDir() + File.separator + "devices.dev";
                File dev2 = new File(newDevFile);
                if (dev2 != null && dev2.exists()) {
                    // Načti soubor devices.dev.
                    FileInputStream fileIn = new FileInputStream(newDevFile);
                    inputStream = new ObjectInputStream(fileIn);
                    // The cast is unchecked; an object that is not an ArrayList fails here and
                    // falls to the catch, which uses the default list.
                    devicesLoad = (ArrayList<ProjectData.device>) inputStream.readObject();
                    inputStream.close();
                } else {
                    devicesLoad = defaultDeviceList();
                }
            } catch (Exception ex) {
                devicesLoad = defaultDeviceList();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ex) {
                    }
                }
            }
            // Also covers an empty serialized list.
            if (devicesLoad == null || devicesLoad.isEmpty()) {
                devicesLoad = defaultDeviceList();
            }
            //nastav vychozi zarizeni
            if (devicesLoad != null) {
                devices = devicesLoad;
            }
            
            //vymaz pristupove udaje na zarizeni
            for (ProjectData.device dev2 : devices) {
                // Only devices whose type is renamed below get credentials back from the template;
                // the rest reach fillDeviceDefaults with empty names and passwords.
                dev2.ftpName = "";
                dev2.ftpPassword = "";
                dev2.httpName = "";
                dev2.httpPassword = "";
            }

            //projdi vsechny, prejmenuj stare typy a pristupove udaje nastav podle defaultu
            for (ProjectData.device dev3 : devices) {
                // typeDeviceOldNew is looked up with the lowercased type, so old names match in
                // any case; the type must be non-null.
                String newName = ProjectData.typeDeviceOldNew.get(dev3.type.toLowerCase());
                if (newName != null) {
                    dev3.type = newName;
                    for (ProjectData.TypeDevice type2 : ProjectData.typeDeviceArray) {
                        if (type2.name.equals(dev3.type)) {
                            dev3.ftpName = type2.ftpName;
                            dev3.ftpPassword = type2.ftpPassword;
                            dev3.httpName = type2.httpName;
                            dev3.httpPassword = type2.httpPassword;
                            break;
                        }
                    }
                }
                // Its return value is ignored because save is already true on this path.
                fillDeviceDefaults(dev3);
            }
            
        }
        
        if (save) {
            writeDevices();
        }
        
        // Runs after the write, so a default list substituted here is kept in memory but not
        // written in this call.
        if (devices == null || devices.isEmpty()) {
            devices = defaultDeviceList();
        }
    }
    
    public static void writeDevices() {
        try {
            // Works on copies, so clearing fields below does not touch the in-memory devices. Gson
            // leaves null fields out by default, so those fields are absent from the file and
            // createDevices refills them from the type templates; httpPassword and httpHash are
            // written as they are.
            List<ProjectData.device> serList = new LinkedList<>();
            for (ProjectData.device dev : devices) {
                ProjectData.device dev2 = new ProjectData.device();
                dev2.copy(dev);
                //vymaz data, co nebudu serializovat
                dev2.nameBonjour = null;
                dev2.ftpName = null;
                dev2.ftpPassword = null;
                dev2.httpName = null;
                
                //vloz do seznamu
                serList.add(dev2);
            }
            
            String json = new Gson().toJson(serList, List.class);
            // Errors are swallowed without even reaching printStackTrace, so a failed write
            // reports nothing.
            FileUtils.writeStringToFile(new File(data.getRenvimexDataDir(), "devices.json"), json, "UTF-8");
        } catch (Exception io2) {
        }        
        
    }    
    
    private static ArrayList<ProjectData.device> defaultDeviceList() {
        ArrayList<ProjectData.device> ret = new ArrayList<>();
        ProjectData.device dev = new ProjectData.device();
        // The alias comes from the module's resource bundle. The single entry points at the
        // loopback address with connection type 2 and port 443, the same values that
        // fillDeviceDefaults sets.
        dev.alias = java.util.ResourceBundle.getBundle("org/renvimex/datamodule/Bundle").getString("THIS-COMPUTER");
        dev.ip = "127.0.0.1";
        dev.port = 443;
        dev.connType = 2;
        dev.type = "myPRO";
        ret.add(dev);
        
        return ret;
    }    
    
    //zamena samostatneho x za adr(changeTo)
    public static String replaceX(String text, String changeTo) {
        //znaky operatoru, ktere mohou stat kolem x
        final String charRegExp = "\\+\\-\\*/%!°&\\|\\^~<>=¬";
        //$ escapuj pro nahradu v regexu
        changeTo = changeTo.replace("$", "\\$");
        // Only an x standing alone is replaced. It must have '(' or an operator or the start of
        // text before it, and ')' or an operator or the end of text after it. So "(x+1)" becomes
        // "(adr(T)+1)" and "x*x" becomes "adr(T)*adr(T)", while "max" and "x + 1" stay unchanged,
        // because a space is not a delimiter.
        text = text.replaceAll("([\\(" + charRegExp + "]|^)x(?=[\\)" + charRegExp + "]|$)", "$1adr(" + changeTo + ")");
        // The match is case-sensitive, so "(X+1)" stays unchanged.
        return text;
    }   
    
    //seznam adres v textu
    public static ArrayList<String> findTags(final String tag, final boolean full) {
        try {
            // Matches adr( in any letter case up to the first closing parenthesis, so nested
            // parentheses end the match early. With full the whole match is kept; otherwise the
            // four-character adr( and the final ) are cut off. Duplicates are dropped and
            // first-seen order is kept, so "=adr(T1@C)+ADR(T2)+adr(T1@C)" gives ["adr(T1@C)",
            // "ADR(T2)"] or ["T1@C", "T2"].
            final String regExVar = "(a|A)(d|D)(r|R)\\([^\\)]*\\)";
            ArrayList<String> value = null;
            //vytahni vnitrek ze zavorek
            Pattern pt = Pattern.compile(regExVar);
            Matcher m = pt.matcher(tag);            
            value = new ArrayList<>();
            while (m.find()) {
                String val = m.group();
                if (val != null) {
                    if (full) {
                        if (!value.contains(val))
                            value.add(val);
                    }
                    else {
                        val = val.substring(4, val.length() - 1);
                        if (!value.contains(val))
                            value.add(val);
                    }
                }
            }       
            return value;
        } catch (Exception e) {
            printStackTrace(e);
            // null comes back only when the call fails, for example on a null text; callers that
            // then call methods on the result end in their own catch blocks.
            return null;
        }
    }    
    
    //seznam adres v textu, za kterymi nenasleduje mezera
    public static ArrayList<String> findTagsSpace(final String tag) {
        try {
            // (?! ) rejects a match that is followed directly by a space, so in "adr(A) +
            // adr(B)+1" only "adr(B)" is returned. Matches are kept whole and never trimmed to the
            // inner text.
            final String regExVar = "(a|A)(d|D)(r|R)\\([^\\)]*\\)(?! )";
            ArrayList<String> value = null;
            Pattern pt = Pattern.compile(regExVar);
            Matcher m = pt.matcher(tag);            
            value = new ArrayList<String>();
            while (m.find()) {
                String val = m.group();
                if (val != null) {
                    if (!value.contains(val)) {
                        value.add(val);
                    }
                }
            }       
            return value;
        } catch (Exception e) {
            printStackTrace(e);
            return null;
        }
    }        
    
    //seznam aliasu v textu
    public static ArrayList<String> findAliases(final String tag, final boolean full) {
        try {
            // Same scheme as findTags, for alias( in any case; without full, the six-character
            // alias( and the final ) are cut off.
            final String regExVar = "(a|A)(l|L)(i|I)(a|A)(s|S)\\([^\\)]*\\)";
            ArrayList<String> value = null;
            //vytahni vnitrek ze zavorek
            Pattern pt = Pattern.compile(regExVar);
            Matcher m = pt.matcher(tag);            
            value = new ArrayList<String>();
            while (m.find()) {
                String val = m.group();
                if (val != null) {
                    if (full) {
                        if (!value.contains(val))
                            value.add(val);
                    }
                    else {
                        val = val.substring(6, val.length() - 1);
                        if (!value.contains(val))
                            value.add(val);
                    }
                }
            }       
            return value;
        } catch (Exception e) {
            printStackTrace(e);
            return null;
        }
    }      
    
    //seznam parametru $n$ v textu
    public static ArrayList<String> findParam(final String tag) {
        try {
            // Each $digits$ yields its digits, deduplicated in order, so "a$1$b$12$c$1$" gives
            // ["1", "12"]. Matches do not overlap, so "$1$2$" gives only ["1"].
            final String regExVar = "\\$[0-9]+\\$";
            //vytahni cislo mezi znaky $
            Pattern pt = Pattern.compile(regExVar);
            Matcher m = pt.matcher(tag);            
            ArrayList<String> value = new ArrayList<String>();
            while (m.find()) {
                String val = m.group();
                if (val != null) {
                    val = val.substring(1, val.length() - 1);
                    if (!value.contains(val))
                        value.add(val);
                }
            }       
            return value;
        } catch (Exception e) {
            printStackTrace(e);
            return null;
        }
    }      
    
    //zmeni vsechny aliasy v textu 
    public static String changeAliases(String text, String tagOld, String tagNew) {
        try {
            boolean change = false;
            // In an expression every alias( prefix is lowercased first, so the replace below can
            // use one spelling: "=ALIAS(A)+alias(B)" with A -> Z becomes "=alias(Z)+alias(B)".
            // tagOld must equal the whole inner text.
            if (text.startsWith("=")) {
                text = text.replaceAll("(a|A)(l|L)(i|I)(a|A)(s|S)\\(", "alias("); //dam do pocatecniho rezimu regexu
                ArrayList<String> list = findAliases(text, false);
                if (!list.isEmpty()) {
                    for (String s : list) {
                        if (s.equals(tagOld)) {
                            text = text.replace("alias(" + tagOld + ")", "alias(" + tagNew + ")");
                            change = true;
                        }                
                    }
                }
            } else if (text.startsWith("*")) {
                // A star form changes only when the rest equals tagOld exactly, so "*A" becomes
                // "*Z".
                if (text.substring(1).equals(tagOld)) {
                    text = "*" + tagNew;
                    change = true;
                }
            } else if (text.equals(tagOld)) {
                text = tagNew;
                change = true;
            }
            
            // null means no change, and in that case the lowercasing done above is discarded too;
            // a null text also ends in the catch and returns null.
            if (change)
                return text;
            else
                return null;
        } catch (Exception e) {
            return null;
        }
    }    
        
    //zmeni vsechny tagy v textu 
    public static String changeTags(String text, String tagOld, String tagNew) {
        try {
            boolean change = false;
            if (text.startsWith("=")) {            
                // Same scheme as changeAliases, for adr(, with no star form. "=adr(T1@C)*2" with
                // T1@C -> T2@C gives "=adr(T2@C)*2", while tagOld "T1" would not match, because
                // the connection is part of the inner text.
                text = text.replaceAll("(a|A)(d|D)(r|R)\\(", "adr("); //dam do pocatecniho rezimu regexu
                ArrayList<String> list = findTags(text, false);
                if (!list.isEmpty()) {
                    for (String s : list) {
                        if (s.equals(tagOld)) {
                            text = text.replace("adr(" + tagOld + ")", "adr(" + tagNew + ")");
                            change = true;
                        }
                    }
                }
            } else if (text.equals(tagOld)) {
                text = tagNew;
                change = true;
            }
            if (change)
                return text;
            else
                return null;
        } catch (Exception e) {
            return null;
        }
    }        
    
    //posli vsem otevrenym komponentam pozadavek na prekresleni tabulek
    public static void repaintTablesWithTagDB() {
        try {
            // Walks every window mode and each top component opened in it; any exception stops the
            // walk silently.
            for (Mode mode : WindowManager.getDefault().getModes()) {
                for (TopComponent comp : WindowManager.getDefault().getOpenedTopComponents(mode)) {
                    // The old and new values differ, so the change event is actually fired.
                    // Listeners must filter by the "renvimexRedrawTable" name.
                    comp.firePropertyChange("renvimexRedrawTable", false, true);
                }
            }
        } catch (Exception e) {}
    }
    
    //rozklad zapisu =a*x/b+c na pole {a, b, c}
    public static Double[] parseEquationABC(String text) {
        // This parses only the first ";" segment. For example, "=2*x/4+1" gives {2, 4, 1} and
        // "=2*x/-4-1" gives {2, -4, -1}. Without "*" or "/" the result stays {1, 1, 0}. Without a
        // "+c" or "-c" offset after "/", c stays 0.
        Utility ut = new Utility();
        // With "*" but no "/", only a is set, so "=2*x" gives {2, 1, 0}. Every "=" is removed, not
        // only a leading one.
        Double[] abc = {1.0, 1.0, 0.0};
        String[] pole;
        if (text.contains(";")) {
            pole = text.split(";");
            if (pole != null && pole.length > 0) {
                text = pole[0];
            }
        }
        text = text.replace("=", "");
        String[] pole2 = text.split("\\*");
        if (pole2.length >= 2) {
            abc[0] = ut.string2Double(pole2[0]);
            String[] pole3 = pole2[1].split("/");
            if (pole3.length >= 2) {
                // "+-" and "-+" collapse to "-" and a leading "+" is dropped, so "4+-1" and "+4-1"
                // both give b = 4, c = -1.
                String x = pole3[1].replace("+-", "-");
                x = x.replace("-+", "-");
                if (x.startsWith("+")) {
                    x = x.substring(1);
                }
                // A leading minus belongs to b. It is stripped before splitting, because splitting
                // on "+" or "-" would otherwise yield an empty first part. c is negative only if a
                // "-" remains after b, so "-4+1" gives b = -4, c = 1.
                if (x.startsWith("-")) {
                    x = x.substring(1);
                    pole3 = x.split("\\+|-");
                    abc[1] = -ut.string2Double(pole3[0]);
                    abc[2] = pole3.length > 1 ? ut.string2Double(pole3[1]) : 0.0;
                    if (x.contains("-")) {
                        abc[2] = -abc[2];
                    }
                } else {                
                    pole3 = x.split("\\+|-");
                    abc[1] = ut.string2Double(pole3[0]);
                    abc[2] = pole3.length > 1 ? ut.string2Double(pole3[1]) : 0.0;
                    if (x.contains("-")) {
                        abc[2] = -abc[2];
                    }
                }                

            }
        }
        return abc;
    }      
    
    //rozklad zapisu =a*x/b+c na textove pole {a, b, c}
    public static String[] parseEquationABCString(String text) {
        // Same parsing as parseEquationABC, but the parts stay text, so "=2.5*x/-4-1" gives
        // {"2.5", "-4", "-1"}, and nothing is converted or validated.
        String[] abc = {"1", "1", "0"};
        String[] pole;
        if (text.contains(";")) {
            pole = text.split(";");
            if (pole != null && pole.length > 0) {
                text = pole[0];
            }
        }
        text = text.replace("=", "");
        String[] pole2 = text.split("\\*");
        if (pole2.length >= 2) {
            abc[0] = pole2[0];
            String[] pole3 = pole2[1].split("/");
            if (pole3.length >= 2) {
                String x = pole3[1].replace("+-", "-");
                x = x.replace("-+", "-");
                if (x.startsWith("+")) {
                    x = x.substring(1);
                }
                if (x.startsWith("-")) {
                    x = x.substring(1);
                    pole3 = x.split("\\+|-");
                    abc[1] = "-" + pole3[0];
                    abc[2] = pole3.length > 1 ? pole3[1] : "0";
                    if (x.contains("-")) {
                        abc[2] = "-" + abc[2];
                    }
                } else {                
                    pole3 = x.split("\\+|-");
                    abc[1] = pole3[0];
                    abc[2] = pole3.length > 1 ? pole3[1] : "0";
                    if (x.contains("-")) {
                        abc[2] = "-" + abc[2];
                    }
                }                

            }
        }
        return abc;
    }       
    
    //vytahni prvni adresu z textu
    public static String parseEquationTag(String text) {
        try {
            ArrayList<String> val = findTags(text, true);
            if (val.size() <= 0) {
                return "";
            }
            // Uses the first adr() in the text: every ")" is removed and then the four-character
            // adr( prefix is cut, so "=2*adr(T1@C)/4" gives "T1@C". No tag, or a null text, gives
            // "".
            return val.get(0).replace(")", "").substring(4);
        } catch (Exception e) {
            printStackTrace(e);
            return "";
        }
    }
    
    //je alias?
    public static Boolean isAlias(String text) {
        try {
            // Only a leading "*" counts; a null text ends in the catch and gives FALSE.
            if (text.startsWith("*")) {
                return Boolean.TRUE;
            }
            else {
                return Boolean.FALSE;
            }
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }      

    //vyplni prazdne polozky mezi strednicky mezerou
    public static String removeZeroString(String value) {           
        // Repeated because one replace pass does not revisit its own output: ";;;" becomes "; ;;"
        // after one pass and "; ; ;" after two. A trailing ";" gets a space but a leading one does
        // not, so "a;;b;" becomes "a; ;b; ".
        while (value.contains(";;")) {
            value = value.replace(";;", "; ;");
        }
        if (value.endsWith(";")) {
            value = value + " ";
        }
        return value;
    }
    
    //vyplni prazdne retezce mezi apostrofy mezerou
    public static String removeZeroStringApostrof(String value) {           
        // Looped for the same reason as removeZeroString: "'''" needs two passes to become "' '
        // '".
        while (value.contains("''")) {
            value = value.replace("''", "' '");
        }
        return value;
    }     
     
    //přidej spojení k tagu ve formátu adr(0110000@XXX)
    public static String addConn2Tag(String text, String conn) {
        try {
            // Empty text or an empty conn returns the text unchanged. In an expression each adr()
            // without a connection gets @conn, so "=adr(T1)+adr(T2@X)" with C gives
            // "=adr(T1@C)+adr(T2@X)".
            if (!text.isEmpty() && !conn.isEmpty()) {
                //vyraz -- spojeni se doplni ke vsem adr()
                if (text.startsWith("=")) {
                    text = text.replaceAll("(a|A)(d|D)(r|R)\\(", "adr("); //dam do pocatecniho rezimu regexu
                    ArrayList<String> list = findTags(text, false);
                    for (String s : list) {
                        String[] pole = s.split("@");
                        // split drops trailing empty parts, so "T1@" splits to one part and also
                        // receives the connection, as does "T1@ " with a blank one.
                        if (pole.length < 2 || pole[1].trim().isEmpty()) {
                            text = text.replace("adr(" + s + ")", "adr(" + pole[0] + "@" + conn + ")");
                        }
                    }
                } else {
                    // Star aliases are left alone, and a plain "T1" becomes "T1@C". On an
                    // exception the text is returned as changed so far.
                    if (!isAlias(text)) {
                        String[] pole = text.split("@");
                        if (pole.length < 2 || pole[1].trim().isEmpty()) {
                            text = pole[0] + "@" + conn;
                        }
                    }
                }
            }
        } catch (Exception e) {}
        return text;
    }
    
    //odstrani spojeni z tagu
    public static String removeConnFromTag(String text) {
        // Keeps the text before the first "@": "T1@C@D" gives "T1" and "@C" gives "". "T1@" splits
        // to one part and comes back unchanged, with its "@". A null text throws here, since
        // nothing is caught.
        String[] pole = text.split("@");
        if (pole != null && pole.length > 1) {
            text = pole[0];
        }
        return text;
    }
    
    //aplikuje alias pro zobrazení
    public static String getTagAliasForShow(String tag, String alias) {
        // Results: "T1@C" with a blank alias shows "*T1"; a given alias shows "*alias"; a tag with
        // no "@", or an expression, with no alias comes back unchanged. Expressions lose the leading star and repeated
        // stars collapse to one. If the call throws, whatever ret holds is returned, which is ""
        // on a null tag.
        String ret = "";
        try {
            // When GlobalData.Data.showAlias is off, every tag is shown unchanged and the alias is
            // ignored.
            if (!GlobalData.Data.showAlias) {
                return tag;
            }
                       
            //pokud tag obsahuje parametry, tak alias IGNORUJI
            if (tag.matches("^.*\\$[0-9]+\\$.*$")) {
                return tag;
            }
            
            ret = "*";
            if (alias != null && !alias.isBlank()) {
                ret = ret + alias;
            }
            else if (tag.contains("@") && !tag.startsWith("=")) {
                ret = ret + data.removeConnFromTag(tag);
            }        
            if (ret.equals("*")) {
                ret = tag;
            }        
            if (ret.startsWith("*=")) {
                ret = ret.substring(1);
            }     
            // A star that is already present collapses here: tag "*A@C" with no alias first
            // becomes "**A", then "*A".
            while (ret.startsWith("**")) {
                ret = ret.substring(1);
            }
        } catch (Exception e) {}
        return ret;
    }         
        
    //text pro css a alarm list
    public static String getCASAlarmLinkColorText(final String text, final Color color, final String linkText) {
        // The link comes first, then a span colored from the red, green and blue parts of color,
        // holding ";" and the text; the link is left out when text is empty. Text "Hi", red and
        // link "L" give <html>L<span style="color:rgb(255,0,0)">;Hi</span></html>.
        String ret = "<html>";
        ret = ret + (text.isEmpty() ? "" : linkText);
        ret = ret + "<span style=\"color:" + "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")"+ "\">";
        ret = ret + ";" + text;
        ret = ret + "</span></html>";
        return ret;
    }   
    
    public static String getLinkFromCASAlarmLinkColorText(final String text) {
        return getLinkFromCASAlarmLinkColorText(text, true);
    }
    
    public static String getLinkFromCASAlarmLinkColorText(final String text, final boolean removeHTML) {
        String ret = "";
        String[] pole;
        // Returns what follows the first ";", which the builder above places before the text, so
        // with removeHTML its example gives back "Hi". This holds only while the link itself
        // contains no ";". Text without ";" gives "".
        pole = text.split(";", 2);
        if (pole != null && pole.length == 2) {
            ret = pole[1];
            if (removeHTML) {
                ret = ret.replaceAll("<[^>]*>", "");                
            }
        }
        return ret;
    }
    
    //reorganizace spoju -- vice spoju na stejne zarizeni se slouci do jednoho
    public static List<ProjectData.spojeniAll> getSpojeWrites(final Project project, final HashMap<String, String> aliasKO) {
        //spoje seskupene podle zarizeni
        HashMap<String, List<ProjectData.spojeniAll>> projectToyopucSpoj = new HashMap<>();
        HashMap<String, List<ProjectData.spojeniAll>> projectMBIPSpoj = new HashMap<>();   
        HashMap<String, List<ProjectData.spojeniAll>> projectMBSERSpoj = new HashMap<>();
        HashMap<String, List<ProjectData.spojeniAll>> projectGenisysIPSpoj = new HashMap<>();   
        HashMap<String, List<ProjectData.spojeniAll>> projectGenisysSERSpoj = new HashMap<>();
        List<ProjectData.spojeniAll> spoje = new ArrayList<>();
        
        // First pass: each original connection goes either straight into spoje or into a grouping
        // map. Copies get spojPlc.id equal to their index in spoje, while the database and IoT
        // branches add the original object itself and leave its id as it was.
        List<ProjectData.spojeniAll> spojAll = project.getData().getSpojeNonHide();
        for (ProjectData.spojeniAll spoj2 : spojAll) {
            if (spoj2.getPlcType() == ProjectData.TYPE_Database.no) {
                spoje.add(spoj2);
                continue;
            }
            if (spoj2.getPlcType() == ProjectData.TYPE_IoT.no) {
                spoje.add(spoj2);
                continue;
            }                      
            if (spoj2.getPlcType() == ProjectData.TYPE_Toyopuc.no) {
                String key = spoj2.spojPlc.ip + ":" + spoj2.spojPlc.port;
                List<ProjectData.spojeniAll> list = projectToyopucSpoj.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                }
                // The routing prefix joins the first relLevel link and exchange numbers, in
                // lowercase hex, with "§": relLevel 2, link {0x12, 0x3} and exchange {0x1, 0xA}
                // give "12§3?1§a?". Both arrays must hold at least relLevel entries.
                String toyopuc_link = "";
                String toyopuc_exchange = "";
                if (spoj2.spojPlc.relLevel != null)
                for (int pos2 = 0; pos2 < spoj2.spojPlc.relLevel; pos2++) {
                    if (!toyopuc_link.isEmpty()) {
                        toyopuc_link += "§";
                    }
                    toyopuc_link += Integer.toHexString(spoj2.spojPlc.toyopuc_link[pos2]);
                    if (!toyopuc_exchange.isEmpty()) {
                        toyopuc_exchange += "§";
                    }
                    toyopuc_exchange += Integer.toHexString(spoj2.spojPlc.toyopuc_exchange[pos2]);
                }
                // This writes into the project's own connection object, not a copy. The alias
                // pass below reads the prefix back from here; without routing it is empty.
                spoj2.spojPlc.prefix = toyopuc_link.isEmpty() ? "" : toyopuc_link + "?" + toyopuc_exchange + "?";
                list.add(spoj2);                
                projectToyopucSpoj.put(key, list);
            }
            else if (spoj2.getPlcType() == ProjectData.TYPE_MB.no) {
                String key = spoj2.spojPlc.ip + ":" + spoj2.spojPlc.port + ":" + spoj2.spojPlc.deviceID;
                // count includes this connection, so count > 1 means another TYPE_MB connection
                // shares its ip, port and unit. Example on one ip:port: A unit 1, B unit 2, C unit
                // 1. A and C are copied here as separate entries, and B goes to the per-ip:port
                // group.
                int count = 0;
                for (ProjectData.spojeniAll spoj21 : spojAll) {
                    if (spoj21.getPlcType() == ProjectData.TYPE_MB.no) {
                        String key2 = spoj21.spojPlc.ip + ":" + spoj21.spojPlc.port + ":" + spoj21.spojPlc.deviceID;
                        if (key.equals(key2)) {
                            count++;
                        }
                    }
                }                
                if (count > 1) {
                    ProjectData.spojeniAll spoj3 = new ProjectData.spojeniAll();
                    spoj3.copy(spoj2);
                    spoj3.spojPlc.id = spoje.size();
                    spoje.add(spoj3);
                    
                    //samostatny spoj pro zapisy
                    if (spoj3.spojPlc.separateWrites != null && spoj3.spojPlc.separateWrites) {
                        // A copy named alias + "_Write" follows its read entry at the next index,
                        // with separateWrites off so it is not split again.
                        ProjectData.spojeniAll spoj4 = new ProjectData.spojeniAll();
                        spoj4.copy(spoj2);
                        spoj4.spojPlc.id = spoje.size();
                        spoj4.spojPlc.alias += "_Write";
                        spoj4.spojPlc.separateWrites = Boolean.FALSE;
                        spoje.add(spoj4);                       
                    }
                }
                else {
                    // The key drops the unit, so every single-unit connection on one ip:port
                    // shares one merged entry.
                    key = spoj2.spojPlc.ip + ":" + spoj2.spojPlc.port;
                    List<ProjectData.spojeniAll> list = projectMBIPSpoj.get(key);
                    if (list == null) {
                        list = new ArrayList<ProjectData.spojeniAll>();
                    }
                    list.add(spoj2);                
                    projectMBIPSpoj.put(key, list);  
                }
            } 
            else if (spoj2.getPlcType() == ProjectData.TYPE_MBSer.no) {
                // Serial connections are grouped by the device object's string form, whatever
                // their unit.
                String key = spoj2.spojPlc.device.toString();
                List<ProjectData.spojeniAll> list = projectMBSERSpoj.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(spoj2);                
                projectMBSERSpoj.put(key, list);
            }      
            else if (spoj2.getPlcType() == ProjectData.TYPE_Genisys.no) {
                // Same rule as for TYPE_MB above, applied to TYPE_Genisys.
                String key = spoj2.spojPlc.ip + ":" + spoj2.spojPlc.port + ":" + spoj2.spojPlc.deviceID;
                int count = 0;
                for (ProjectData.spojeniAll spoj21 : spojAll) {
                    if (spoj21.getPlcType() == ProjectData.TYPE_Genisys.no) {
                        String key2 = spoj21.spojPlc.ip + ":" + spoj21.spojPlc.port + ":" + spoj21.spojPlc.deviceID;
                        if (key.equals(key2)) {
                            count++;
                        }
                    }
                }                
                if (count > 1) {
                    ProjectData.spojeniAll spoj3 = new ProjectData.spojeniAll();
                    spoj3.copy(spoj2);
                    spoj3.spojPlc.id = spoje.size();
                    spoje.add(spoj3);
                    
                    //samostatny spoj pro zapisy
                    if (spoj3.spojPlc.separateWrites != null && spoj3.spojPlc.separateWrites) {
                        ProjectData.spojeniAll spoj4 = new ProjectData.spojeniAll();
                        spoj4.copy(spoj2);
                        spoj4.spojPlc.id = spoje.size();
                        spoj4.spojPlc.alias += "_Write";
                        spoj4.spojPlc.separateWrites = Boolean.FALSE;
                        spoje.add(spoj4);                       
                    }
                }
                else {
                    key = spoj2.spojPlc.ip + ":" + spoj2.spojPlc.port;
                    List<ProjectData.spojeniAll> list = projectGenisysIPSpoj.get(key);
                    if (list == null) {
                        list = new ArrayList<ProjectData.spojeniAll>();
                    }
                    list.add(spoj2);                
                    projectGenisysIPSpoj.put(key, list);  
                }
            } 
            else if (spoj2.getPlcType() == ProjectData.TYPE_GenisysSer.no) {
                String key = spoj2.spojPlc.device.toString();
                List<ProjectData.spojeniAll> list = projectGenisysSERSpoj.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(spoj2);                
                projectGenisysSERSpoj.put(key, list);
            }                                    
            else {
                // Other types are copied one to one. Their write copy takes separateWritesPort
                // only for TYPE_MELSEC or TYPE_Toyopuc, and keeps the port otherwise.
                ProjectData.spojeniAll spoj3 = new ProjectData.spojeniAll();
                spoj3.copy(spoj2);
                spoje.add(spoj3);
                // A copied connection without spojPlc gets no id and no write copy.
                if (spoj3.spojPlc != null) {
                    // The id is the index of this entry, as in every other branch.
                    spoj3.spojPlc.id = spoje.size() - 1;
                    //samostatny spoj pro zapisy
                    if (spoj3.spojPlc.separateWrites != null && spoj3.spojPlc.separateWrites) {
                        ProjectData.spojeniAll spoj4 = new ProjectData.spojeniAll();
                        spoj4.copy(spoj2);
                        spoj4.spojPlc.id = spoje.size();
                        spoj4.spojPlc.alias += "_Write";
                        if (spoj2.getPlcType() == ProjectData.TYPE_MELSEC.no || spoj2.getPlcType() == ProjectData.TYPE_Toyopuc.no) {
                            spoj4.spojPlc.port = spoj4.spojPlc.separateWritesPort;
                        }
                        spoj4.spojPlc.separateWrites = Boolean.FALSE;
                        spoje.add(spoj4);                       
                    }                       
                }
            }
        }
        
        //projdi spoje abys spojil adr so stejneho zarizeni do jednoho spoje, ktery ma minimalni optimaliazcni okno
        for (Map.Entry<String, List<ProjectData.spojeniAll>> entry : projectToyopucSpoj.entrySet()) {
            // HashMap iteration order, which is unspecified, fixes the order and the ids of these
            // merged entries and of those in the loops below.
            List<ProjectData.spojeniAll> list = entry.getValue();
            
            //urci optimalizacni okno jako nejmensi z urcenych
            int optWin = Math.max(ProjectData.TYPE_MELSEC.optWinMax, ProjectData.TYPE_Toyopuc.optWinMax);
            boolean separateWrites = false;
            int separateWritesPort = list.get(0).spojPlc.port;
            for (ProjectData.spojeniAll spoj21 : list) {
                if (spoj21.spojPlc.optwindow < optWin) {
                    optWin = spoj21.spojPlc.optwindow;
                }
                // Writes are split when any member asks for it, and the last such member decides
                // the write port.
                if (spoj21.spojPlc.separateWrites != null && spoj21.spojPlc.separateWrites) {
                    separateWrites = true;
                    separateWritesPort = spoj21.spojPlc.separateWritesPort;
                }
            }
            // The merged entry is a copy, so zeroing its routing below leaves the originals and
            // their prefixes intact.
            ProjectData.spojeniAll spoj2 = new ProjectData.spojeniAll();
            spoj2.copy(list.get(0));
            spoj2.spojPlc.optwindow = optWin;
            // The merged entry carries no routing: relLevel is reset and the first four link and
            // exchange slots are zeroed, so those arrays must hold at least four entries. Each
            // original's route lives on in its prefix in aliasKO.
            spoj2.spojPlc.relLevel = 0;
            for (int pos = 0; pos < 4; pos++) {
                spoj2.spojPlc.toyopuc_exchange[pos] = 0;
                spoj2.spojPlc.toyopuc_link[pos] = 0;
            }
            spoj2.spojPlc.separateWrites = separateWrites;
            spoj2.spojPlc.id = spoje.size();
            // The merged alias is the alias of the group's first member in spojAll order.
            spoje.add(spoj2);
            //samostatny spoj pro zapisy
            if (separateWrites) {
                ProjectData.spojeniAll spoj3 = new ProjectData.spojeniAll();
                spoj3.copy(spoj2);
                spoj3.spojPlc.id = spoje.size();
                spoj3.spojPlc.alias += "_Write";
                spoj3.spojPlc.separateWrites = Boolean.FALSE;
                // The write copy connects on separateWritesPort, while the read entry keeps the
                // first member's port.
                spoj3.spojPlc.port = separateWritesPort;
                spoje.add(spoj3);                       
            }            
        }

        //jeden spoj za kazde zarizeni
        for (Map.Entry<String, List<ProjectData.spojeniAll>> entry : projectMBIPSpoj.entrySet()) {
            List<ProjectData.spojeniAll> list = entry.getValue();
            // One copy of the first member stands for the whole group; the other members add no
            // entry of their own.
            ProjectData.spojeniAll spoj2 = new ProjectData.spojeniAll();
            spoj2.copy(list.get(0));
            spoj2.spojPlc.id = spoje.size();
            spoje.add(spoj2);
        }      
     
        //jeden spoj za kazde zarizeni
        for (Map.Entry<String, List<ProjectData.spojeniAll>> entry : projectMBSERSpoj.entrySet()) {
            List<ProjectData.spojeniAll> list = entry.getValue();
            ProjectData.spojeniAll spoj2 = new ProjectData.spojeniAll();
            spoj2.copy(list.get(0));
            spoj2.spojPlc.id = spoje.size();
            spoje.add(spoj2);
        }     
        
        //jeden spoj za kazde zarizeni
        for (Map.Entry<String, List<ProjectData.spojeniAll>> entry : projectGenisysIPSpoj.entrySet()) {
            List<ProjectData.spojeniAll> list = entry.getValue();
            ProjectData.spojeniAll spoj2 = new ProjectData.spojeniAll();
            spoj2.copy(list.get(0));
            spoj2.spojPlc.id = spoje.size();
            spoje.add(spoj2);
        }      
     
        //jeden spoj za kazde zarizeni
        for (Map.Entry<String, List<ProjectData.spojeniAll>> entry : projectGenisysSERSpoj.entrySet()) {
            List<ProjectData.spojeniAll> list = entry.getValue();
            ProjectData.spojeniAll spoj2 = new ProjectData.spojeniAll();
            spoj2.copy(list.get(0));
            spoj2.spojPlc.id = spoje.size();
            spoje.add(spoj2);
        }               
        
        //pro kazdy puvodni spoj urci alias slouceneho spoje a prefix adresy ve tvaru alias;prefix
        if (spojAll != null) {
            for (ProjectData.spojeniAll spoj2 : spojAll) {
                // Second pass: every original alias maps in aliasKO to the alias it is sent under,
                // plus an optional ";" and prefix; connections that are not merged map to their
                // own alias. aliasKO must be non-null.
                String adr = spoj2.getAlias();
                if (spoj2.getPlcType() == ProjectData.TYPE_Toyopuc.no) {
                    String key = spoj2.spojPlc.ip + ":" + spoj2.spojPlc.port;

                    //alias
                    for (ProjectData.spojeniAll spoj3 : spoje) {
                        // spoje holds TYPE_Toyopuc entries only from the merge loop, each merged
                        // entry before its write copy, so the first hit on ip:port is the merged
                        // read entry.
                        if (spoj3.getPlcType() == ProjectData.TYPE_Toyopuc.no) {
                            String key2 = spoj3.spojPlc.ip + ":" + spoj3.spojPlc.port;
                            if (key2.equals(key)) {
                                adr = spoj3.getAlias();
                                break;
                            }
                        }
                    }

                    List<ProjectData.spojeniAll> list = projectToyopucSpoj.get(key);
                    // The group list contains this very connection, so its own prefix is appended,
                    // giving for example "M;12§3?1§a?", or "M;" with no routing.
                    for (ProjectData.spojeniAll spoj3 : list) {
                        if (spoj2.getAlias().equals(spoj3.getAlias())) {                                
                            adr += ";" + spoj3.spojPlc.prefix;
                            break;
                        }
                    }     
                }     
                else if (spoj2.getPlcType() == ProjectData.TYPE_MB.no) {
                    String key = spoj2.spojPlc.ip + ":" + spoj2.spojPlc.port + ":" + spoj2.spojPlc.deviceID;
                    int count = 0;
                    for (ProjectData.spojeniAll spoj31 : spojAll) {
                        if (spoj31.getPlcType() == ProjectData.TYPE_MB.no) {
                            String key2 = spoj31.spojPlc.ip + ":" + spoj31.spojPlc.port + ":" + spoj31.spojPlc.deviceID;
                            if (key.equals(key2)) {
                                count++;
                            }
                        }
                    }                
                    // Only single-unit connections were grouped, so a shared-unit one keeps its
                    // own alias and no prefix. The target is the first TYPE_MB entry in spoje on
                    // the same ip:port, and the unit becomes a prefix padded to three digits: unit
                    // 7 gives "U007" and unit 1234 gives "U1234".
                    if (count == 1) {
                        key = spoj2.spojPlc.ip + ":" + spoj2.spojPlc.port;
                        for (ProjectData.spojeniAll spoj3 : spoje) {
                            if (spoj3.getPlcType() == ProjectData.TYPE_MB.no) {
                                String key2 = spoj3.spojPlc.ip + ":" + spoj3.spojPlc.port;
                                if (key2.equals(key)) {
                                    adr = spoj3.getAlias();
                                    adr += ";" + String.format("U%03d", spoj2.spojPlc.deviceID);
                                    break;
                                }
                            }
                        }
                    }
                } 
                else if (spoj2.getPlcType() == ProjectData.TYPE_MBSer.no) {
                    // Serial connections always get a unit prefix, taken from the first serial
                    // entry in spoje with the same device string.
                    String key = spoj2.spojPlc.device.toString();
                    for (ProjectData.spojeniAll spoj3 : spoje) {
                        if (spoj3.getPlcType() == ProjectData.TYPE_MBSer.no) {
                            String key2 = spoj3.spojPlc.device.toString();
                            if (key2.equals(key)) {
                                adr = spoj3.getAlias();
                                adr += ";" + String.format("U%03d", spoj2.spojPlc.deviceID);
                                break;
                            }
                        }
                    }
                }  
                else if (spoj2.getPlcType() == ProjectData.TYPE_Genisys.no) {
                    // Mirrors the TYPE_MB rule, with TYPE_Genisys entries.
                    String key = spoj2.spojPlc.ip + ":" + spoj2.spojPlc.port + ":" + spoj2.spojPlc.deviceID;
                    int count = 0;
                    for (ProjectData.spojeniAll spoj31 : spojAll) {
                        if (spoj31.getPlcType() == ProjectData.TYPE_Genisys.no) {
                            String key2 = spoj31.spojPlc.ip + ":" + spoj31.spojPlc.port + ":" + spoj31.spojPlc.deviceID;
                            if (key.equals(key2)) {
                                count++;
                            }
                        }
                    }                
                    if (count == 1) {
                        key = spoj2.spojPlc.ip + ":" + spoj2.spojPlc.port;
                        for (ProjectData.spojeniAll spoj3 : spoje) {
                            if (spoj3.getPlcType() == ProjectData.TYPE_Genisys.no) {
                                String key2 = spoj3.spojPlc.ip + ":" + spoj3.spojPlc.port;
                                if (key2.equals(key)) {
                                    adr = spoj3.getAlias();
                                    adr += ";" + String.format("U%03d", spoj2.spojPlc.deviceID);
                                    break;
                                }
                            }
                        }
                    }
                } 
                else if (spoj2.getPlcType() == ProjectData.TYPE_GenisysSer.no) {
                    String key = spoj2.spojPlc.device.toString();
                    for (ProjectData.spojeniAll spoj3 : spoje) {
                        if (spoj3.getPlcType() == ProjectData.TYPE_GenisysSer.no) {
                            String key2 = spoj3.spojPlc.device.toString();
                            if (key2.equals(key)) {
                                adr = spoj3.getAlias();
                                adr += ";" + String.format("U%03d", spoj2.spojPlc.deviceID);
                                break;
                            }
                        }
                    }
                }  

                // Keys are original aliases, so two originals with the same alias keep only the
                // later mapping.
                aliasKO.put(spoj2.getAlias(), adr);
            }
        }
        
        return spoje;
    }  
    
    //upravy tagu pro spolecny nadspoj
    public static String upravaTaguSjednoceni(String tag, final String spojAlias, final Map<String, String> aliasKO) {
        // The connection after the first "@" wins over spojAlias, and a tag without "@" uses
        // spojAlias. With aliasKO {C1 -> "M;U007"}, "40001@C1" becomes "U00740001@M".
        String spoj = spojAlias;
        if (tag.contains("@")) {
            String[] pole = tag.split("@", 2);
            if (pole.length > 0) {
                tag = pole[0];
            }
            if (pole.length > 1) {
                spoj = pole[1];
            }
        }
        if (aliasKO != null) {
            String alias = aliasKO.get(spoj);
            if (alias != null) {
                // split drops a trailing empty part, so a value "M;" yields prefix "". A
                // connection missing from aliasKO keeps its own name.
                String[] pole = alias.split(";");
                String spoj2 = pole[0];
                String prefix = "";
                if (pole.length > 1) {
                    prefix = pole[1];
                }
                tag = prefix + tag;
                spoj = spoj2;
            }
        }
        
        return tag + "@" + spoj;
    }  
    
    //upravy tagu ze spolecneho nadspoje zpet na puvodni spoj
    public static String upravaTaguSjednoceniZpet(String tag, final HashMap<String, String> aliasKO) {
        // A tag without "@" leaves spoj empty, so it normally comes back as tag + "@".
        String spoj = "";
        if (tag.contains("@")) {
            String[] pole = tag.split("@", 2);
            if (pole.length > 0) {
                tag = pole[0];
            }
            if (pole.length > 1) {
                spoj = pole[1];
            }
        }
        if (aliasKO != null) {
            // Entries are tried in HashMap order, and the first whose merged alias matches and
            // whose prefix starts the tag wins. An empty prefix matches any tag, so when several
            // originals share a merged alias the result depends on that order. "U00740001@M" with
            // C1 -> "M;U007" gives "40001@C1".
            for (Map.Entry<String, String> entry : aliasKO.entrySet()) {
                String spoj2 = entry.getKey();
                String alias = entry.getValue();
                String prefix = "";
                String spoj3 = alias;
                if (alias.contains(";")) {
                    // The -1 limit keeps an empty prefix, so "M;" yields ["M", ""] and pole[1]
                    // exists.
                    String[] pole = alias.split(";", -1);
                    spoj3 = pole[0];
                    prefix = pole[1];
                }       
                if (spoj.equals(spoj3)) {
                    if (tag.startsWith(prefix)) {
                        alias = tag.substring(prefix.length());
                        alias += "@" + spoj2;
                        return alias;
                    }
                }
            }
        }
        return tag + "@" + spoj;
    }      
    
    // pridej na konec index
    public static String addIndex2Text (String name) {
        return addIndex2Text(name, 0, 1);
    }

    public static String addIndex2Text (String name, int max_len) {
        return addIndex2Text(name, max_len, 1);
    }

    // pridej na konec index
    public static String addIndex2Text (String name, int max_len, int indexDef) {
        // A numeric suffix after the last "_" is incremented: "Pump_3" becomes "Pump_4" and
        // "a_007" becomes "a_8". Without one, "_" plus indexDef is appended, so "Pump" becomes
        // "Pump_1" and "Pump_a" becomes "Pump_a_1". A max_len of 2 or less turns truncation off.
        try {
            int index = name.lastIndexOf("_");
            if (index < 0) {
                // Two characters are reserved for "_" and a one-digit index, so "Pumping" with
                // max_len 6 is cut to "Pump" and becomes "Pump_1".
                if (max_len > 2 && name.length() > max_len - 2) {
                    name = name.substring(0, max_len - 2);
                }
                name += "_" + indexDef;
            } else {
                String i = name.substring(index + 1);
                if (i.matches("^[0-9]+$")) {
                    Integer index_i = 0;
                    // A suffix too large for int fails to parse, so index_i stays 0 and the result
                    // ends in "_1".
                    try { index_i = Integer.parseInt(name.substring(index + 1)); } catch (Exception e) {}
                    index_i = index_i + 1;
                    name = name.substring(0, index) + "_" + index_i.toString();
                    if (max_len > 2 && name.length() > max_len) {
                        // The base is shortened so the new index fits: "Pump_9" with max_len 6
                        // becomes "Pump_10", which is too long, so it is cut to "Pum_10".
                        int new_len = max_len - (index_i.toString().length() + 1);
                        if (new_len > 0) {
                            name = name.substring(0, new_len) + "_" + index_i.toString();
                        }
                    }
                }
                else {
                    if (max_len > 2 && name.length() > max_len - 2) {
                        name = name.substring(0, max_len - 2);
                    }
                    name += "_" + indexDef;
                }
            }
        } catch (Exception e) {}
        return name;        
    }
    
    //vrati seznam ipv4
    public static Map<String, String> getIpv4Address() {
        // Keys are the dotted IPv4 addresses of all interfaces, loopback included, and every value
        // is "", so the map serves as a set.
        Map<String, String> ret = new HashMap<>();
        try {
            final Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
            while (networks.hasMoreElements()) {
                final NetworkInterface inf = networks.nextElement();
                Enumeration<InetAddress> addresses = inf.getInetAddresses();
                // A failure inside one interface stops only that interface; a failure while
                // enumerating the interfaces returns whatever was already collected.
                try {
                    while (addresses.hasMoreElements()) {
                        final InetAddress address = addresses.nextElement();
                        if (!address.isMulticastAddress()) {
                            final String sAddr = address.getHostAddress();
                            final boolean IPv4 = sAddr.matches("^([0-9]{1,3}\\.){3}[0-9]{1,3}$");;
                            if (IPv4) {
                                ret.put(sAddr, "");
                            }
                        }
                    }                        
                } catch (Exception e) {}
            }
        } catch (Exception e) {}                    
        return ret;
                    
    }   
    
    //z orig file vytvori tmp file a tu vrati, jinak null
    public static File getTmpFontFile(File orig) {
        // Copies into the fonts temp folder under the lowercased file name and returns null when
        // orig does not exist. Once a copy exists it is returned without comparing it to orig
        // again, and originals whose names differ only in case share one copy.
        if (orig.exists()) {
            File f = new File(data.getFontsTmpDir());
            File dir = new File(f, orig.getName().toLowerCase());
            if (dir.exists())
                return dir;
            (new Utility()).fileCopy(orig.getAbsolutePath(), dir.getAbsolutePath());
            return dir;
        }
        else
            return null;
    }
                
    //z cesty vytvori tmp file a tu vrati, jinak null
    public static File getTmpFontFile(String orig) {
        return getTmpFontFile(new File(orig));
    }    
    
    public static Boolean isNumber(String value) {
        // Commas become dots and spaces are removed before Double.parseDouble, so "1 234,5" is a
        // number while "1,234.5" (becoming "1.234.5") is not. parseDouble also accepts forms such
        // as "NaN", "1e3" and "1d", and a null value gives FALSE through the catch.
        try {
            value = value.replace(",", ".");
            value = value.trim();
            value = value.replaceAll(" ", "");            
            Double.parseDouble(value);
        }
        catch (Exception e) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
    
    public static void createOpenProjectJDialog() {
        // Creates the dialog only once, and later calls do nothing. It is placed relative to the
        // root pane of ProjectTopComponent when that component is found; otherwise it keeps its
        // default location.
        if (openProjectJDialog == null) {
            WindowManager manager = WindowManager.getDefault();
            openProjectJDialog = new OpenProjectJDialog(manager.getMainWindow(), false);
            TopComponent com = WindowManager.getDefault().findTopComponent("ProjectTopComponent");
            if (com != null) {
                openProjectJDialog.setLocationRelativeTo(com.getRootPane());  
            }
        }         
    }
}
