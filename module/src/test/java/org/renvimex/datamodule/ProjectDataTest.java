/*
 * Holds helpers shared by the data-model tests and checks project and global-settings persistence.
 * newProjectDir and plc are used by the other test classes to build projects in temporary folders.
 * The tests write a project with writeProject and read it back with a fresh ProjectData, checking
 * how readProject reports bad ids. They also write and reread the global settings.
 */
package org.renvimex.datamodule;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

public class ProjectDataTest {

    public static File newProjectDir(String name) throws Exception {
        // Each call creates a new temporary directory and a subfolder named after the argument.
        // Folder names are predictable and paths never collide.
        File dir = new File(Files.createTempDirectory("prj").toFile(), name);
        dir.mkdirs();
        return dir;
    }

    /**
     * Builds a connection entry in which only spojPlc is filled, with just an alias and a plcType.
     */
    public static ProjectData.spojeniAll plc(String alias, int type) {
        ProjectData.spojeniAll s = new ProjectData.spojeniAll();
        s.spojPlc = new ProjectData.spojeniPlc();
        s.spojPlc.alias = alias;
        s.spojPlc.plcType = type;
        return s;
    }

    @Test
    void readProjectReportsBadIds() throws Exception {
        File dir = newProjectDir("Bad");
        ProjectData pd = new ProjectData(dir.getPath());
        // Both datalogs get the same id 7, which makes a duplicate id.
        for (int i = 0; i < 2; i++) {
            ProjectData.datalog dl = new ProjectData.datalog();
            dl.id = 7;
            dl.name = "D" + i;
            pd.datalogs.datalogs.add(dl);
        }
        ProjectData.alarmCAS al = new ProjectData.alarmCAS("area");
        al.id = 1;
        pd.alarmyCAS.alarms.add(al);
        ProjectData.aggregate ag = new ProjectData.aggregate();
        ag.triggerOn = true;
        ag.alarms.add(1);
        // The aggregate refers to alarm 1, which exists, so this first write has only the
        // duplicate datalog id as a fault.
        pd.aggregates.data.add(ag);
        pd.writeProject();

        ArrayList<String> errors = new ArrayList<>();
        // With duplicate datalog ids, readProject still returns true but adds exactly one message
        // to the error list.
        assertTrue(new ProjectData(dir.getPath()).readProject(false, errors));
        assertEquals(1, errors.size());

        // Alarm 99 does not exist, so after this write readProject returns false.
        ag.alarms.add(99);
        pd.writeProject();
        assertFalse(new ProjectData(dir.getPath()).readProject(false, new ArrayList<>()));
    }

    @Test
    void globalDataSurvivesWriteAndRead() {
        GlobalData.Data.showTags = true;
        GlobalData.Data.showAlias = true;
        GlobalData.writeData();
        // Replacing Data with a fresh Settings ensures that the true values after readData come
        // from the written file, not from the old object.
        GlobalData.Data = new GlobalData.Settings();
        GlobalData.readData();
        assertTrue(GlobalData.Data.showTags);
        assertTrue(GlobalData.Data.showAlias);
    }
}
