/*
 * Serialised project entry. type defaults to Project.TypeProject, and param always starts as ten
 * null slots.
 */
package org.renvimex.datamodule.project;

import org.renvimex.datamodule.ProjectData;

/**
 * Zaznam projektu v projects.json (Gson).
 */
public class ProjectSave {

    public String pathProj = "";
    public int type = Project.TypeProject;
    public ProjectData.device deviceLiveView = null;
    public String[] param = new String[10];

    public ProjectSave() {
    }
}
