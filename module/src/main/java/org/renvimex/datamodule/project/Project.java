/*
 * Represents a project, library, device or icon folder by path and type number and loads its
 * ProjectData lazily. In getData, the project type waits while the shared data.openProjectRun flag
 * shows another load. On first use it then registers fonts, creates a missing colors.css, calls
 * loadProject, checks the OEM version and queues dialogs on the Swing event thread before clearing
 * the flag. loadProject builds the ProjectData, sets default sounds and the bundled font, reads
 * the project, tests writability and copies missing shared images from Layouts. Because
 * projectData is transient, a deserialized Project reloads on its next getData call.
 */
package org.renvimex.datamodule.project;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.ProjectDataConstants;
import org.renvimex.datamodule.ProjectDataVersion;
import org.renvimex.datamodule.Utility;
import org.renvimex.datamodule.buttons.OptionPaneDialogs;
import org.renvimex.datamodule.css.Colors;
import org.renvimex.datamodule.data;
import org.renvimex.datamodule.unzipFile.loader;
import org.openide.awt.StatusDisplayer;
import org.openide.util.ImageUtilities;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class Project implements Serializable {

    /**
     * Ten free slots used through getParam and setParam; indices outside 0 to 9 are ignored.
     */
    private String param[] = new String[10];
    private String pathProj = "";
    private ProjectData.device deviceLiveView = null;
    private int type = TypeProject;
    /**
     * Transient, so serialization keeps only the path, type, params and live-view device.
     */
    private transient ProjectData projectData = null;
    public static final int TypeProject = 0;
    public static final int TypeLibrary = 1;
    public static final int TypeDevice = 2;
    public static final int TypeIcon = 3;

    public Project(String pathProj, final int type) {
        this.pathProj = pathProj;
        this.type = type;
    }

    /**
     * Returns the last path element, so "/work/Demo" gives "Demo"; this name also appears in
     * status and dialog texts.
     */
    public  String getName() {
        return new File(pathProj).getName();
    }

    /**
     * Returns "" both for an index outside the array, such as 10, and for a slot never set, so
     * callers cannot tell these apart from a stored empty value.
     */
    public String getParam(Integer id) {
        if (id < 0 || id >= param.length) {
            return "";
        }
        if (param[id] == null) {
            return "";
        }
        return param[id];
    }

    public  void setParam(Integer id, String value) {
        if (id < 0 || id >= param.length) {
            return;
        }
        param[id] = value;
    }

    public String getPathProj() {
        return pathProj;
    }

    /**
     * Renames the folder on disk, then points both this object and any loaded ProjectData at the
     * new path; the try covers the case where no ProjectData has been loaded yet.
     */
    public void setPathProj(String pathProj) {
        // rename project
        File fromPath = new File(this.pathProj);
        File toPath = new File(pathProj);
        fromPath.renameTo(toPath);
        this.pathProj = pathProj;
        //set project path in projectData
        try {
            projectData.cesta = new File(this.pathProj);
        } catch (Exception e) {
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Only the project type loads data; for other types projectData is never assigned and null is
     * returned. A loaded ProjectData is reused, but each call still waits for and sets the shared
     * flag.
     */
    public ProjectData getData() {
        if (type == ProjectData.TypeProject) {
            int i = 0;
            // Waits in 100 ms steps while another load runs; after 601 steps, about 60 seconds, it
            // stops waiting and proceeds anyway.
            while (data.openProjectRun) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                i++;
                if (i > 600) {
                    break;
                }
            }
            // Set before any work so other getData calls wait. It is cleared after both catch
            // blocks, so it is released even when loading throws an Exception.
            data.openProjectRun = true;
            try {
                if (projectData == null) {
                    //zobraz dialog
                    if (ProjectData.OpenProjectWithDialog) {
                        data.openProjectJDialog.showDialog();
                        StatusDisplayer.getDefault().setStatusText(String.format(ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("ProjectOpened"), this.getName()));
                    }
                    try {
                        // register project fonts
                        data.fontsRegister.add(this);
                        new Utility().registerProjectFonts();
                        data.fontsChangeFontChooser = 1;

                        // create colors.css file if not exists
                        try {
                            // colors.css is only written when missing and when the Colors text is
                            // non-empty, so an existing user file is never replaced.
                            String colorsPath = getPathProj() + File.separator + "colors.css";
                            File file = new File(colorsPath);
                            if (!file.exists()) {
                                String text = new Colors().getColors("colors.css");
                                if (!text.isEmpty()) {
                                    new Utility().setFileText(colorsPath, text);
                                }
                            }
                        } catch (Exception ex) {
                        }

                        //open project
                        final ArrayList<String> errors = new ArrayList<>();
                        final boolean loaded = loadProject(errors);
                        if (projectData != null) {
                            // For a project that was just created, the stored OEM version is set
                            // to the current one before the check. The static flag is reset so
                            // only this one load does so.
                            if (ProjectData.createNewProject) {
                                ProjectData.createNewProject = false;
                                //no check OEM version in new project, set OEM version
                                projectData.settings.myDESIGNER_OEMVersion = projectData.settings.getOEMVersion();
                            }
                            //check OEM version
                            projectData.badOEMVersion = !projectData.settings.checkOEMVersion();
                            // A failing OEM check skips readAccessGroups and the load error
                            // dialogs; the user is only warned or asked how to proceed.
                            if (projectData.badOEMVersion) {
                                ProjectData.showBadProject = this;
                                // Dialogs run later on the event thread, after getData has
                                // returned and the flag has been cleared.
                                SwingUtilities.invokeLater(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (ProjectData.ShowBadOEMProject) {
                                            new OptionPaneDialogs().MessageDialog(WindowManager.getDefault().getMainWindow(), String.format(ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("PROJECT-BAD-OEM-VERSION"), getName()), ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("PROJECT-WARNING"), 1);
                                        } else {
                                            Object o[] = new Object[3];
                                            o[0] = ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("CloseProject");
                                            o[1] = ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("EmptyProject");
                                            o[2] = ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("Cancel");

                                            Icon icon[] = new Icon[3];
                                            icon[0] = ImageUtilities.image2Icon(ImageUtilities.loadImage("/org/renvimex/datamodule/icon/projectClose24.svg"));
                                            icon[1] = ImageUtilities.image2Icon(ImageUtilities.loadImage("/org/renvimex/datamodule/icon/empty24.svg"));
                                            icon[2] = ImageUtilities.image2Icon(ImageUtilities.loadImage("/org/renvimex/datamodule/icon/cancel_24px.svg"));
                                            String tooltip[] = new String[3];
                                            tooltip[0] = ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("CloseProjectTooltip");
                                            tooltip[1] = ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("EmptyProjectTooltip");
                                            tooltip[2] = ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("CancelTooltip");

                                            // Choice 0 asks the project view to close the project
                                            // by name, and choice 1 asks it to empty the project
                                            // by path. Any other result does nothing; the
                                            // empty-project option is preselected.
                                            switch (new OptionPaneDialogs().OptionDialog(WindowManager.getDefault().getMainWindow(), String.format(ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("PROJECT-BAD-OEM-VERSION2"), getName()), ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("PROJECT-WARNING"), 1, 3, null, o, o[1], icon, tooltip)) {
                                                case 0: {
                                                    TopComponent comp = WindowManager.getDefault().findTopComponent("ProjectTopComponent");
                                                    if (comp != null) {
                                                        //close TopComponents
                                                        comp.firePropertyChange("ProjectClose>>#;#<<" + getName(), true, false);
                                                    }
                                                    break;
                                                }
                                                case 1: {
                                                    TopComponent comp = WindowManager.getDefault().findTopComponent("ProjectTopComponent");
                                                    if (comp != null) {
                                                        //empty project
                                                        comp.firePropertyChange("ProjectEmpty>>#;#<<" + getPathProj(), true, false);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                });

                            } else {
                                projectData.readAccessGroups();
                                // Errors are shown when readProject reported failure or collected
                                // messages; the extra message box appears only when it returned
                                // false.
                                if (!loaded || !errors.isEmpty()) {
                                    SwingUtilities.invokeLater(new Runnable() {

                                        @Override
                                        public void run() {
                                            new Utility().showIdError(errors);
                                            if (!loaded) {
                                                new OptionPaneDialogs().MessageDialog(WindowManager.getDefault().getMainWindow(), ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("DATALOG-HAS-BAD-ALARMID"), ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("DATALOG-ERROR"), 1);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                    // Runs after each load attempt, even when the steps above threw, since their
                    // exceptions are swallowed.
                    loader.createNbprojectScriptMake(pathProj + File.separator + "nbproject");
                    if (ProjectData.OpenProjectWithDialog) {
                        data.openProjectJDialog.hideDialog();
                    }
                }
            } catch (Exception ex) {
                data.printStackTrace(ex);
            }
            data.openProjectRun = false;
        }
        return this.projectData;
    }

    public ProjectData.device getDeviceLiveView() {
        return deviceLiveView;
    }

    public void setDeviceLiveView(ProjectData.device deviceLiveView) {
        this.deviceLiveView = deviceLiveView;
    }

    /**
     * Returns readProject's result. If an exception is thrown, it is printed and true is returned,
     * so getData shows no load error for it. When the ProjectData constructor itself throws,
     * projectData stays null and the next getData call tries again.
     */
    private boolean loadProject(ArrayList<String> errors) {
        try {
            projectData = new ProjectData(pathProj);
            if (!ProjectDataVersion.IsAMIT) {
                ProjectDataConstants.setDefaultSounds(projectData.cesta.getCanonicalPath());
                // copy font Ubuntu-R.ttf
                File file;
                file = new File(projectData.cesta, "Scripts" + File.separator + "UserFiles");
                // UserFiles is created with its parents before the font check, so the copy has a
                // folder to write into.
                file.mkdirs();
                // The font is copied only when no file exists under that name. An existing file is
                // never replaced; a copy that fails is removed, so the next open copies it again.
                file = new File(file, "Ubuntu-R.ttf");
                if (!file.exists()) {
                    OutputStream os = new FileOutputStream(file);
                    // Resolved relative to this class's package on the classpath.
                    InputStream is = getClass().getResourceAsStream("Ubuntu-R.ttf");
                    try {
                        IOUtils.copy(is, os);
                    } catch (Exception ex) {
                        try {
                            os.close();
                        } catch (Exception e) {
                        }
                        file.delete();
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

            boolean res = projectData.readProject(false, errors);

            //test writable
            try {
                // File.canWrite is also false when setting.json does not exist, so a project
                // without it is treated as read-only.
                projectData.isWritable = new File(projectData.cesta, "setting.json").canWrite();
            } catch (Exception ex) {
                projectData.isWritable = false;
            }
            if (!projectData.isWritable) {
                // Unlike the dialogs in getData, this message is shown directly on the calling
                // thread.
                new OptionPaneDialogs().MessageDialog(WindowManager.getDefault().getMainWindow(), String.format(ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("PROJECT-WRITABLE-NO"), getName()), ResourceBundle.getBundle("org/renvimex/datamodule/project/Bundle").getString("PROJECT-WRITABLE"), 0);
            }
            // copy everyImages from Layouts to project
            try {
                // Only files missing in the project folder are copied, so images already there are
                // never overwritten. If the Layouts folder is missing, listFiles returns null and
                // the outer catch skips the whole copy.
                String from = pathProj + File.separator + "Layouts" + File.separator + ProjectData.directoryDataEveryImages;
                String to = pathProj + File.separator + ProjectData.directoryDataEveryImages;
                for (final File f : new File(from).listFiles()) {
                    File fileTo = new File(to, f.getName());
                    if (!fileTo.exists()) {
                        try {
                            FileUtils.copyFile(f, new File(to, f.getName()));
                        } catch (Exception ex) {
                        }
                    }
                }
            } catch (Exception ex) {
            }
            // end copy everyImages
            return res;
        } catch (Exception ex) {
            data.printStackTrace(ex);
        }
        return true;
    }
}
