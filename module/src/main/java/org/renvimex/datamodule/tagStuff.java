/*
 * Helpers that read the variable list and script functions of the SVG view the user is looking at.
 * getVarFile finds the ".svg.mem" file from the open NetBeans windows, and the other lookups use
 * it when no file path is passed in. Each line of that file is read as a semicolon-separated
 * record: a type code in the first field and the variable name in the second. Lists come back
 * sorted. The matching ".svg.js" script is parsed for its function names. I/O and parse errors go
 * to data.printStackTrace, or are dropped in getFunctions, so callers get a partial or empty
 * result rather than an exception.
 */
package org.renvimex.datamodule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;

import org.apache.commons.io.FileUtils;
import org.renvimex.datamodule.project.Project;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class tagStuff {

    /**
     * Rewrites every "adr(...)" call so its argument becomes myscadatag, found case-insensitively.
     * For example "x=adr(abc)+1" has istart 2 and iend 9, giving "x=" + "adr(myscadatag" + ")+1" =
     * "x=adr(myscadatag)+1".
     */
    public static String replaceTag(String jsBody) {
        //zmena tagu na zapis delajici pro editor kodu
        int istart = jsBody.toLowerCase().indexOf("adr(");
        while (istart >= 0) {
            int iend = jsBody.indexOf(")", istart);
            // With no closing parenthesis after this "adr(", the text is returned as it stands,
            // including any rewrites already made.
            if (iend <= 0) {
                return jsBody;
            }
            jsBody = jsBody.substring(0, istart) + "adr(myscadatag"
                    + jsBody.substring(iend, jsBody.length());
            // Searching from istart + 1 steps past the "adr(" just written, so the same call is
            // not matched again.
            istart = jsBody.toLowerCase().indexOf("adr(", istart + 1);
        }
        return jsBody;
    }

    /**
     * Derives the SVG path by removing ".mem" from the variable file path, so "a.svg.mem" becomes
     * "a.svg". An empty result stays empty.
     */
    public static String getSvgFile(Project actualProject) {
        return getVarFile(actualProject).replace(".mem", "");
    }

    /**
     * Returns the ".svg.mem" path for the visible SVG view, or "" when none is found.
     */
    public static String getVarFile(Project actualProject) {
        String sFile = "";
        // First pass, only when a project is given: a showing window whose class name ends in
        // svgviewTopComponent gives the path, built from the project folder and the window's
        // "jmeno" property.
        if (actualProject != null) {
            Set<? extends Mode> s = WindowManager.getDefault().getModes();
            for (Mode mode : s) {
                for (TopComponent tc : WindowManager.getDefault().getOpenedTopComponents(mode)) {
                    if (tc.getClass().toString().endsWith("svgviewTopComponent")) {
                        if (tc.isShowing()) {
                            String jmeno = (String) tc.getClientProperty("jmeno");
                            sFile = actualProject.getPathProj() + File.separator + jmeno + ".svg.mem";
                            // The break leaves only the current mode's window loop, so a matching
                            // window in a later mode overwrites sFile.
                            break;
                        }
                    }
                }
            }
        }

        // Second pass, used when there is no project or the first pass found nothing. A showing
        // SVG viewer supplies its own "projectpath" property. A showing script editor that is
        // marked as a view script supplies the path of its ".svg.js" file.
        if (sFile.isEmpty()) {
            Set<? extends Mode> s = WindowManager.getDefault().getModes();
            for (Mode mode : s) {
                for (TopComponent tc : WindowManager.getDefault().getOpenedTopComponents(mode)) {
                    if (tc.isShowing()) {
                        if (tc.getClass().toString().endsWith("svgviewTopComponent")) {
                            String jmeno = (String) tc.getClientProperty("jmeno");
                            String projectPath = (String) tc.getClientProperty("projectpath");
                            // The path is set only when both properties are present. Either way,
                            // the break ends the scan of this mode.
                            if (jmeno != null && projectPath != null) {
                                sFile = projectPath + File.separator + jmeno + ".svg.mem";
                            }
                            break;
                        } else {
                            if (tc.getClientProperty("mySCRIPT") != null) {
                                Boolean isViewScript = (Boolean) tc.getClientProperty("isViewScript");
                                if (isViewScript != null && isViewScript) {
                                    String filePath = (String) tc.getClientProperty("file");
                                    if (filePath != null && filePath.toLowerCase().endsWith(".svg.js")) {
                                        // Dropping the final two characters "js" and adding "mem"
                                        // turns "a.svg.js" into "a.svg.mem".
                                        sFile = filePath.substring(0, filePath.length() - 2) + "mem";
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }

        return sFile;
    }

    /**
     * Reports whether the first record named varNameIn has 'S' or 's' as the second character of
     * its type. Returns false if the name is not found, no view is visible or reading fails.
     */
    public static boolean getVariableTypeString(String varNameIn) {
        try {
            // With a null project only the second, window-property pass of getVarFile applies.
            String sFile = getVarFile(null);
            if (sFile.length() > 0) {
                List<String> lines = FileUtils.readLines(new File(sFile), "UTF-8");
                for (String line : lines) {
                    if (line == null || line.isEmpty()) {
                        continue;
                    }
                    String[] prom = line.split(";");
                    if (prom == null || prom.length < 2) {
                        continue;
                    }
                    String varName = prom[1];
                    if(!varName.equals(varNameIn))
                        continue;
                    String varType = prom[0];
                    // A type "MS" yields true. A type "M" is shorter than two characters and "MI"
                    // has 'I' as its second character, so both yield false.
                    if (varType.length() >= 2 && varType.substring(1, 2).equalsIgnoreCase("S")) {
                        return true;
                    }
                    // only the first matching variable decides
                    return false;
                }

            }
        } catch (IOException iOException) {
            data.printStackTrace(iOException);
        }
        return false;
    }

    public static ArrayList<String> getVariables() {
        return getVariables(false, "", false);
    }

    public static ArrayList<String> getVariables(boolean delInput) {
        return getVariables(delInput, "", false);
    }

    public static ArrayList<String> getVariables(boolean delInput, String fileMemIn) {
        return getVariables(delInput, fileMemIn, false);
    }

    /**
     * Collects variable names from fileMemIn, or from the visible view's file when fileMemIn is
     * empty or null. It adds the default script variables that are not already present and sorts
     * the result.
     */
    public static ArrayList<String> getVariables(boolean delInput, String fileMemIn, boolean vratvsechny) {

        String sFile = "";
        if (fileMemIn != null && !fileMemIn.isEmpty()) {
            sFile = fileMemIn;
        } else {
            sFile = getVarFile(null);
        }

        ArrayList<String> par = new ArrayList<String>();
        if (sFile.length() > 0) {
            try {

                ArrayList<String> status = new ArrayList<String>();
                if (new File(sFile).exists()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            new FileInputStream(sFile), "UTF-8"));
                    String line;
                    try {
                        while ((line = in.readLine()) != null) {
                            try {
                                if (line == null || line.isEmpty()) {
                                    continue;
                                }
                                String[] p = line.split(";");
                                if (p == null || p.length < 2) {
                                    continue;
                                }
                                String s = p[1];
                                String varTyp = p[0];
                                // Unless vratvsechny is set, only single-character type codes are
                                // kept, so "M" passes and "MS" is skipped.
                                if (varTyp.length() != 1 && !vratvsechny) {
                                    continue;
                                }

                                // delInput drops input records, meaning types beginning with I.
                                // vratvsechny overrides this.
                                if ((varTyp.toUpperCase()).startsWith("I")
                                        && delInput && !vratvsechny) {
                                    continue;
                                }

                                par.add(s);
                                // When inputs are kept, each "I" record also yields a status name,
                                // so "I;pump" gives both "pump" and "pump_status".
                                if (!delInput && varTyp.equalsIgnoreCase("I")) {
                                    status.add(s + "_status");
                                }

                            } catch (Exception ex) {
                                data.printStackTrace(ex);
                            }
                        }
                    } catch (Exception ex) {
                        data.printStackTrace(ex);
                    }
                    try {
                        in.close();
                    } catch (Exception ex_s) {
                    }
                }
                // Status names are held apart and appended after the file is read. The sort below
                // decides their final position.
                for (String r : status) {
                    par.add(r);
                }

            } catch (Exception ex) {
                data.printStackTrace(ex);
            }
        }
        // Defaults are added even when no file is found. In that case the result holds only these
        // defaults.
        for (String s : ProjectData.defScriptVariable) {
            if (!par.contains(s)) {
                par.add(s);
            }
        }
        Collections.sort(par);
        return par;
    }

    /**
     * Lists names whose type is exactly "MS" when be_MS_memory is true, or exactly "M" when it is
     * false, case-insensitive. The file comes from getVarFile with the given project.
     */
    public static ArrayList<String> getVariablesMemory(boolean be_MS_memory, Project project) {
        String sFile = getVarFile(project);

        ArrayList<String> par = new ArrayList<String>();
        if (sFile.length() > 0) {
            try {

                if (new File(sFile).exists()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            new FileInputStream(sFile), "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        try {
                            if (line == null || line.isEmpty()) {
                                continue;
                            }
                            String[] p = line.split(";");
                            if (p == null || p.length < 2) {
                                continue;
                            }
                            String s = p[1];
                            String varTyp = p[0];

                            if (be_MS_memory && varTyp.equalsIgnoreCase("MS")) {
                                par.add(s);
                                continue;
                            }
                            if (!be_MS_memory && varTyp.equalsIgnoreCase("M")) {
                                par.add(s);
                                continue;
                            }

                        } catch (Exception ex) {
                            data.printStackTrace(ex);
                        }
                    }
                    try {
                        in.close();
                    } catch (Exception ex_s) {
                    }
                }

            } catch (Exception ex) {
                data.printStackTrace(ex);
            }
        }
        Collections.sort(par);
        return par;
    }

    public static LinkedList<String> getFunctions() {
        return getFunctions(null);
    }

    /**
     * Returns the function names of the script belonging to a ".svg.mem" file. A temporary
     * JComboBox is filled by FindScriptFunctions and then copied into the list.
     */
    public static LinkedList<String> getFunctions(String memFileIn) {
        LinkedList<String> functions = new LinkedList<String>();
        String memFile;
        if (memFileIn != null && !memFileIn.isEmpty()) {
            memFile = memFileIn;
        } else {
            memFile = getVarFile(null);
        }
        // Any other file name, including an empty one, yields an empty list.
        if (memFile.toLowerCase().endsWith(".svg.mem")) {
            // Dropping "mem" and adding "js" turns "a.svg.mem" into "a.svg.js".
            memFile = memFile.substring(0, memFile.length() - 3) + "js";
            try {
                File fJS = new File(memFile);
                if (fJS.exists()) {
                    String js = FileUtils.readFileToString(fJS, "UTF-8");
                    if (js != null && !js.isBlank()) {
                        JComboBox control = new JComboBox();
                        FindScriptFunctions f = new FindScriptFunctions();
                        f.setScriptFunction(control, js);
                        for (int i = 0; i < control.getItemCount(); i++) {
                            functions.add((String) control.getItemAt(i));
                        }
                    }
                }

            } catch (Exception ex) {

            }
        }
        return functions;
    }
}
