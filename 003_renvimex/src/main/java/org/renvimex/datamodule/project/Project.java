package org.renvimex.datamodule.project;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.ProjectDataConstants;
import org.renvimex.datamodule.Utility;
import org.renvimex.datamodule.css.Colors;
import org.renvimex.datamodule.data;
import org.openide.windows.WindowManager;

/**
 * Serializable project handle. projectData is transient, so it is null after deserialization and
 * is rebuilt by getData.
 */
public class Project implements Serializable {

    /**
     * Ten parameter slots. Indices outside 0-9 are ignored on write, and they and unset slots read
     * as an empty string.
     */
    private String[] param = new String[10];
    private String pathProj = "";
    private ProjectData.device deviceLiveView = null;
    private int type=0;

    // Data v projektu
    private transient ProjectData projectData = null;           // Data v projectu
    public static final int TypeProject=0;
    public static final int TypeLibrary=1;
    public static final int TypeDevice=2;
    public static final int TypeIcon=3;

    /**
     * Vytvori novy projekt
     * @param project Cesta k projektu
     * @param typ Typ projektu
     */
    public Project(String project, int typ) {
        pathProj = project;
        type = typ;
    }

    /**
     * @return the name
     */
    public String getName() {
        return new File(pathProj).getName();
    }

    /**
     * @return the param
     */
    public String getParam(Integer number) {
        if (number < 0 || number >= param.length) return "";
        if (param[number]==null) return "";
        return param[number];
    }

    /**
     * @param value the param to set
     */
    public void setParam(Integer number, String value) {
        if (number < 0 || number >= param.length) return;
        param[number] = value;
    }

    /**
     * @return the pathProj
     */
    public String getPathProj() {
        return pathProj;
    }

    /**
     * Renames the directory on disk before switching the path. projectData is null until getData
     * has loaded it, and the catch covers that case.
     */
    public void setPathProj(String path) {
        new File(pathProj).renameTo(new File(path));
        pathProj = path;
        try {
            projectData.cesta = new File(pathProj);
        } catch (Exception e) {
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Vrati data projectu
     * @return Data projektu
     */
    public ProjectData getData() {
         // Only TypeProject loads data, and only once, so other types always get null here. Once
         // projectData is set, later calls return it without reloading or reporting again.
         if (projectData==null && type==Project.TypeProject) {
             final ArrayList<String> list = new ArrayList<String>();
             final boolean loaded = load(list);             // Nacita
             // load assigns projectData first, so null here means it could not even be created and
             // nothing is reported.
             if (projectData==null) return projectData;

             if (!loaded || !list.isEmpty()) {
                 // Reports are queued on the event thread so the caller gets its data first.
                 SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                         new Utility().showIdError(list);
                         if (!loaded) JOptionPane.showMessageDialog(WindowManager.getDefault().getMainWindow(), ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("DATALOG-HAS-BAD-ALARMID"), ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("DATALOG-ERROR"), JOptionPane.INFORMATION_MESSAGE);
                     }
                 });
            }
        }
        return projectData;
     }

    public ProjectData.device getDeviceLiveView() {
        return deviceLiveView;
    }

    public void setDeviceLiveView(ProjectData.device deviceLiveView) {
        this.deviceLiveView = deviceLiveView;
    }

    /**
     * Creates projectData and fills it from pathProj, collecting reported ids in list. Returns
     * readProject's result, or true if an exception escapes. projectData.cesta is set first
     * because the following steps use it.
     */
    private boolean load(ArrayList<String> list) {
        try {
            // Vytvori objekt data v projekte
            projectData = new ProjectData();
            projectData.cesta = new File(pathProj);
            ProjectDataConstants.setDefaultSounds(projectData.cesta.getCanonicalPath());
            // The project is registered before registerProjectFonts runs.
            data.fontsRegister.add(this);
            new Utility().registerProjectFonts();
            data.fontsChangeFontChooser=1;

            // Ak chyba colors.css, vytvori ho z predvolenych farieb
            try {
                String colorsFile = getPathProj()+File.separator+"colors.css";
                // An existing colors.css is never overwritten, and empty defaults write nothing.
                if (!new File(colorsFile).exists()) {
                    String colors = new Colors().getColors("colors.css");
                    if (!colors.isEmpty()) new Utility().setFileText(colorsFile, colors);
                }
            } catch (Exception e) { }

            // Pripravi adresar pouzivatelskych suborov a predvoleny font
            File userFiles = new File(projectData.cesta, "Scripts"+File.separator+"UserFiles");
            userFiles.mkdirs();
            File fontFile = new File(userFiles, "Ubuntu-R.ttf");
            // The bundled font is copied only when absent, so a file already there is kept.
            if (!fontFile.exists()) {
                InputStream in = getClass().getResourceAsStream("Ubuntu-R.ttf");
                OutputStream out = new FileOutputStream(fontFile);
                try {
                    IOUtils.copy(in, out);
                } catch (Exception e) { }
                try {
                    in.close();
                } catch (Exception e) { }
                try {
                    out.close();
                } catch (Exception e) { }
            }

            boolean error = projectData.readProject(false, list);

            // Nastavi ci je pisatelny
            try {
                // Writability is judged by setting.json alone; if that file is missing, canWrite
                // gives false and the warning is shown.
                projectData.isWritable = new File(projectData.cesta, "setting.json").canWrite();
            } catch (Exception e) {
                projectData.isWritable = false;
            }
            if (!projectData.isWritable) {
                JOptionPane.showMessageDialog(WindowManager.getDefault().getMainWindow(), String.format(ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("PROJECT-WRITABLE-NO"), getName()), ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("PROJECT-WRITABLE"), JOptionPane.ERROR_MESSAGE);
            }

            try {
                String directory = pathProj+File.separator+"Layouts"+File.separator+ProjectData.directoryDataEveryImages;
                String internal = pathProj+File.separator+ProjectData.directoryDataEveryImages;

                // Copies images from Layouts into the project root, skipping names already
                // present. A missing source directory makes listFiles return null and ends the
                // copy through the outer catch.
                File fromFiles[] = new File(directory).listFiles();
                for (File from: fromFiles) {
                    File to = new File(internal, from.getName());
                    if (to.exists()) continue;
                    try {
                        FileUtils.copyFile(from, new File(internal, from.getName()));
                    } catch (Exception e) { }
                }

            } catch (Exception e) { }

            return error;

        } catch (Exception e) {
            data.printStackTrace(e);
        }
        return true;
    }

}
