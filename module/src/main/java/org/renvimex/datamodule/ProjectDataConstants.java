/*
 * Static helpers for the designer: module version lookup, copying default sounds into a project,
 * sorting a Swing table model, and reading and writing the tag database file tag.db by Java
 * serialisation. readTagDb drives loading. It retries loadTagDb, which deserialises the file,
 * drops malformed tag keys and writes the database back when something changed. It then normalises
 * alias paths and saves again if needed. A static flag keeps the load-error dialog from opening
 * twice, and shared colour constants serve table rendering.
 */
package org.renvimex.datamodule;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.renvimex.datamodule.buttons.OptionPaneDialogs;
import org.renvimex.datamodule.tagdb.TagDatabase;
import org.renvimex.datamodule.tagdb.TagDatabaseData;
import org.renvimex.datamodule.tagdb.TagUnitNew;
import org.netbeans.api.autoupdate.UpdateElement;
import org.netbeans.api.autoupdate.UpdateManager;
import org.netbeans.api.autoupdate.UpdateUnit;
import org.openide.filesystems.FileUtil;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class ProjectDataConstants {
 /**
     * operation Bundle Api for download from Language properties
     */
    private static final ResourceBundle bundle = java.util.ResourceBundle.getBundle("org/renvimex/datamodule/Bundle"); // NOI18N

    public static final Boolean newTagDB = true;

    /**
     * Color of the table grid lines
     */
    public static final Color tableGridColor = new Color(204, 204, 204);
    
    public static Boolean isAndroid = false;

    /**
     * Color definition of Table light Color theme
     */
    public static final Color tableLightRowColor1 = new Color(255, 255, 255);
    public static final Color tableLightRowColor2 = new Color(243, 243, 243);
    public static final Color tableLightColSelColor = new Color(75, 173, 221);

    public static final Color tableDarkRowColor1 = new Color(69, 73, 74);
    public static final Color tableDarkRowColor2 = new Color(60, 63, 65);
    public static final Color tableDarkColSelColor = new Color(75, 173, 221);

    public static final Color tableColumnColor = new Color(255, 255, 210); //Цвет отрисовки колонок 1го типа в таблице

    /**
     * @return always null
     */
    public static File getProjectDirectoryFile() {
        return null;
    }

    /**
     * Finds the jar holding clazz through the URL of its own .class file, cuts that URL after the
     * "!" separator and reads OpenIDE-Module-Specification-Version from the jar's manifest.
     */
    public static String getVersion(Class clazz) {
        //метод читает версию из MANIFEST.MF класса clazz
        String className = clazz.getSimpleName();
        String classFileName = className + ".class";
        URL url = clazz.getResource(classFileName);
        String urlString = url.toString();
        // Without a "!" in the URL, indexOf gives -1 and cut is 0, so the manifest URL lacks a
        // protocol; the resulting MalformedURLException is an IOException and leads to the UNKNOWN
        // text.
        int cut = urlString.indexOf("!") + 1;
        urlString = urlString.substring(0, cut);

        String manifestLocation = urlString + "/META-INF/MANIFEST.MF";
        try {
            URL urlManifest = new URL(manifestLocation);
            Manifest manifest = new Manifest(urlManifest.openStream());
            Attributes ma = manifest.getMainAttributes();
            // Returns null when the manifest lacks the attribute; only an IOException leads to
            // UNKNOWN.
            return ma.getValue("OpenIDE-Module-Specification-Version");
        } catch (IOException e) {
            data.printStackTrace(e);
            return java.util.ResourceBundle.getBundle("org/renvimex/datamodule/Bundle").getString("UNKNOWN");
        }
    }
    
    /**
     * Scans every update unit the update manager knows and returns the specification version of
     * the first installed one whose code name matches; units not installed are skipped, and no
     * match gives the bundle's UNKNOWN text.
     */
    public static String getVersion(String codeNameBase) {        
            for (UpdateUnit updateUnit : UpdateManager.getDefault().getUpdateUnits()) {
                // Take installed updates        
                UpdateElement updateElement = updateUnit.getInstalled();
                if (updateElement != null  && codeNameBase.equals(updateElement.getCodeName())) {                    
                    return updateElement.getSpecificationVersion();
                }            
            }       
        return ResourceBundle.getBundle("org/renvimex/datamodule/Bundle").getString("UNKNOWN");
    }

    /**
     * Copies the default sounds (mp3 and matching ogg) into the "sounds" folder of the target folder.
     *
     * @param targetFolderName String name of target folder
     * @return names of the default sound files
     */
    public static ArrayList<String> setDefaultSounds(String targetFolderName) {
        ArrayList<String> newList = new ArrayList<>();
        File[] list = null;
        // When no mp3 list comes back, nothing is copied and the result is an empty list.
        if ((list = data.loadFiles(data.getSoundDefaultDir(), "mp3")) != null) {
            for (File f : list) {
                InputStream is = null;
                OutputStream os = null;
                try {//MP3
                    is = new FileInputStream(f);
                    File targetPath = new File(targetFolderName, "sounds");
                    // The folder is created here, before the mp3 copy; the ogg copy below relies
                    // on it existing.
                    targetPath.mkdirs();
                    os = new FileOutputStream(new File(targetPath, f.getName())); //Copy file here :-)
                    FileUtil.copy(is, os);
                    // The name is added only after the mp3 copy succeeded; a failure for one file
                    // is swallowed and the loop goes on with the next.
                    newList.add(data.getFileName(f));
                } catch (Exception ex) {
                }
                try {
                    is.close();
                } catch (Exception ex) {
                }
                try {
                    os.close();
                } catch (Exception ex) {
                }

                is = null;
                os = null;
                try {//OGG
                    // The ogg partner is the name data.getFileName gives for the mp3 plus .ogg, in
                    // the same folder; when it is missing the copy is skipped silently and the mp3
                    // name stays in the list.
                    File src = new File(f.getParent(), data.getFileName(f) + ".ogg");
                    is = new FileInputStream(src);
                    File targetPath = new File(targetFolderName, "sounds");
                    os = new FileOutputStream(new File(targetPath, src.getName())); //Copy file here :-)                                
                    FileUtil.copy(is, os);
                } catch (Exception ex) {
                }
                try {
                    is.close();
                } catch (Exception ex) {
                }
                try {
                    os.close();
                } catch (Exception ex) {
                }

            }
        }
        return newList;
    }

    public static List<ProjectData.datalog> getDatalogs() {
        return null;
    }

    public static void sortAllRowsBy(DefaultTableModel model, int colIndex, boolean ascending) {
        // Sorts the model's own row vector in place; each row is a Vector of cells, read at
        // colIndex.
        Vector data = model.getDataVector();
        Collections.sort(data, new RowComparator(colIndex, ascending));
        model.fireTableStructureChanged(); //refresh the table
    }

    /* 
     * rozsireny o moznost triedenia null hodnoit
     * 
     * bude zoradene vzdy podla hodnoty nie hoci ci tam mas null
     * 
     * jeden string bude vzdy pred null
     * dve nullove hodnoty sa pokladaju za rovnake
     * 
     */
    static final class RowComparator implements Comparator {

        private int sortColumn;
        private boolean ascending;

        public RowComparator(int sortColumn, boolean ascending) {
            this.sortColumn = sortColumn;
            this.ascending = ascending;
        }

        /**
         * Rows are Vectors that must each have an entry at sortColumn; empty strings count as
         * null, and nulls sort after every value in both directions, because the null branches
         * return before ascending is looked at. Example: descending on "b", "", "a" gives "b",
         * "a", then the empty cell.
         */
        @Override
        public final int compare(Object a, Object b) {
            Vector v1, v2;
            Object o1, o2;

            v1 = (Vector) a;
            v2 = (Vector) b;
            o1 = v1.get(this.sortColumn);
            o2 = v2.get(this.sortColumn);

            //osetrime na prazdne stringy
            if (o1 instanceof String && ((String) o1).length() == 0) {
                o1 = null;
            }
            if (o2 instanceof String && ((String) o2).length() == 0) {
                o2 = null;
            }
            // Null-Handling: null values always go last
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 == null) {
                return 1;
            } else if (o2 == null) {
                return -1;
            }

            /* We compare by the object interface */
            if (o1 instanceof Comparable) {
                // The column must hold mutually comparable values; descending simply swaps the
                // compareTo arguments.
                if (ascending) {
                    return ((Comparable) o1).compareTo(o2);
                } else {
                    return ((Comparable) o2).compareTo(o1);
                }
            } else {
                // Values that are not Comparable are ordered by their toString text.
                if (ascending) {
                    return o1.toString().compareTo(o2.toString());
                } else {
                    return o2.toString().compareTo(o1.toString());
                }
            }
        }
    }

    /**
     * Set before the error dialog is queued and cleared after it has run, so another failed load
     * meanwhile does not queue a second dialog.
     */
    private static boolean tagDbDialogShown = false;

    /**
     * Returns true only when the file deserialised and data remains set; on any exception the data
     * is reset to null, so readTagDb can retry or fall back to an empty database.
     */
    private static boolean loadTagDb(String filename, TagDatabase tagDb) {
        boolean errorFlag = false;
        boolean done = false;
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filename);
            ois = new ObjectInputStream(fis);
            // The result of setDBData seeds errorFlag, which later decides whether the file is
            // written back.
            errorFlag = tagDb.setDBData(ois.readObject());

            /**
             * Remove broken tag keys from the tag database
             */
            List<String> brokenCodesList = new ArrayList<>();
            // Keys are gathered first and removed in a second loop, since removing entries while
            // iterating the entry set would break the iteration.
            for (Map.Entry<String, String> entry : tagDb.getDbTag().entrySet()) {
                String key = entry.getKey();
                // A key is dropped when it starts with "=", contains $digits$ ($$ included), lacks
                // "@" or ends with it, or contains adr(...) or alias(...) in any letter case; for
                // example "x@plc" stays, while "x@" and "=x@plc" go.
                if (key.trim().startsWith("=")
                        || key.matches("^.*\\$[0-9]*\\$.*$")
                        || !key.contains("@") || key.trim().endsWith("@")
                        || key.matches("^.*(a|A)(d|D)(r|R)\\(.+\\).*$")
                        || key.matches("^.*(a|A)(l|L)(i|I)(a|A)(s|S)\\(.+\\).*$")
                        ) {
                    brokenCodesList.add(key);
                }
            }
            for (String key : brokenCodesList) {
                errorFlag = true;
                try {
                    // The key maps to a guid that also keys the alias map, so both entries are
                    // removed together and the two maps stay in step.
                    String guid = tagDb.getDbTag().get(key);
                    tagDb.getDbTag().remove(key);
                    if (guid != null) {
                        tagDb.getDbAlias().remove(guid);
                    }
                } catch (Exception ex) {

                }
            }
            tagDb.CopyIdData();
            done = true; //tag database is loaded
        } catch (Exception ex) {
            data.printStackTrace(ex); //log for debug
            tagDb.setDBData(null); //reset the tag database data
        } finally {
            try {
                ois.close();
            } catch (Exception ex) {
            }
            try {
                fis.close();
            } catch (Exception ex) {
            }
        }
        //write the database back if it was changed and fully loaded
        if (errorFlag && done) {
            writeTagDb(new File(filename).getParentFile(), tagDb);
        }
        return done && tagDb.getDBData() != null;
    }

    /**
     *
     * @param targetFolder folder containing tag.db
     * @param tagDb tag database to fill
     * @return the given tag database
     */
    public static TagDatabase readTagDb(File targetFolder, TagDatabase tagDb) {
        return readTagDb(targetFolder, tagDb, true);
    }

    /**
     * The same as readTagDb(File, TagDatabase); the error dialog is shown only if isViewErr.
     */
    public static TagDatabase readTagDb(File targetFolder, TagDatabase tagDb, boolean isViewErr) {
        String filename = targetFolder.getAbsolutePath() + File.separator + "tag.db";
        //do we actualy have something to read ?
        boolean load = new File(filename).exists();
        // The pre-decrement runs the loop at most three times (retryCount 2, 1, 0); it stops at
        // the first success and is skipped when tag.db does not exist.
        int retryCount = 3; //how many times
        boolean done = false; //the loading is done here, not yet...
        while (load && !done && --retryCount >= 0) {
            //try to load it
            done = loadTagDb(filename, tagDb);
        }
        //if not loaded, set new default tagdbdata
        if (!done) {
            // A missing file and three failed loads both end here with empty data, so callers
            // always get a usable database.
            tagDb.setDBData(new TagDatabaseData()); //set actualy empty DB (active DB data), continue to use this
            // The dialog is kept for a file that exists but could not be read; a missing file
            // stays silent.
            if (load && isViewErr && !tagDbDialogShown) { //don't show the dialog when it is already displayed
                tagDbDialogShown = true; //before we open the dialog
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public final void run() {
                        OptionPaneDialogs opd = new OptionPaneDialogs();
                        opd.MessageDialog(WindowManager.getDefault().getMainWindow(), bundle.getString("TAGDB-DONT-READED"),
                                bundle.getString("OPEN-PROJECT-ERROR"), 1);
                        //tell project top component that there was a problem loading tagdb
                        try {
                            TopComponent tc = WindowManager.getDefault().findTopComponent("ProjectTopComponent");
                            if (tc != null) {
                                // The property name carries the project folder path, so a listener
                                // can tell which project failed.
                                tc.firePropertyChange("renviMexTagDBReadFromProject#" + targetFolder.getAbsolutePath(), false, true);
                            }
                        } catch (Exception ex) {
                        }
                        tagDbDialogShown = false;
                    }
                });
            }
        }
        //aliases without valid paramsData as first path element get the default paramsData
        boolean changed = false;
        // Aliases of type 1 keep their path as a JSON list of strings whose first element should
        // be a paramsData JSON object.
        for (Map.Entry<String, TagUnitNew> al : tagDb.getDbAlias().entrySet()) {
            TagUnitNew u = al.getValue(); //get field object
            if (u != null && u.getType().intValue() == 1) {
                try {
                    //load list of strings
                    LinkedList<String> l = new Gson().fromJson(u.getPath(), new TypeToken<LinkedList<String>>() {
                    }.getType());
                    if (l == null) {
                        l = new LinkedList<String>();
                    } //if null then empty ...

                    boolean hasParams = false; //does the first element hold named paramsData ?
                    // A first element that is not a JSON object, or empty text that Gson turns
                    // into null, throws inside this try and counts as missing params.
                    if (l.size() > 0) {
                        try {
                            //try to load it
                            ProjectData.paramsData pd = new Gson().fromJson(l.get(0), ProjectData.paramsData.class);
                            //test the name
                            if (!pd.name.isEmpty()) {
                                hasParams = true;
                            }
                        } catch (Exception t) {
                        }
                    }

                    if (!hasParams) {
                        changed = true;

                        //lets put there default paramsData 
                        if (l.size() <= 0) {
                            l.add("");
                        } //to be at least one element
                        // set replaces rather than inserts: for a path ["a","b"] the "a" is
                        // overwritten, giving the default paramsData JSON followed by "b".
                        l.set(0, new Gson().toJson(new ProjectData.paramsData(), ProjectData.paramsData.class));

                        //store it back into tag db !!
                        u.setPath(new Gson().toJson(l, LinkedList.class));
                    }
                } catch (Exception e) {
                }
            }
        }
        //do write if anything has been changed
        if (changed) {
            // Once the fixed paths are saved, a later load finds nothing to change and writes
            // nothing.
            writeTagDb(targetFolder, tagDb);
        }

        return tagDb;
    }

    /**
     * Writes the tag database data into tag.db in the given folder.
     *
     * @param targetFolder folder for tag.db
     * @param tagDb tag database to write
     */
    public static void writeTagDb(File targetFolder, TagDatabase tagDb) {

        // Overwrites any existing tag.db; only getDBData() is serialised, matching what loadTagDb
        // hands back to setDBData.
        String filename = targetFolder.getAbsolutePath() + File.separator + "tag.db";

        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try {
            fos = new FileOutputStream(filename);
            out = new ObjectOutputStream(fos);

            out.writeObject(tagDb.getDBData());
            out.flush();

        } catch (Exception ex) {
            // Errors are logged, not thrown, so callers such as ProjectData.writeTagDb cannot tell
            // whether the file was written.
            data.printStackTrace(ex); //log
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    public static void viewsTrqsRead(File configFile, List<ProjectData.obrazovka> operationViews) {
    }
    
}
