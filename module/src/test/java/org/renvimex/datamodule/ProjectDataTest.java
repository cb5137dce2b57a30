package org.renvimex.datamodule;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.renvimex.datamodule.project.Project;

public class ProjectDataTest {

    public static File newProjectDir(String name) throws Exception {
        File dir = new File(Files.createTempDirectory("prj").toFile(), name);
        dir.mkdirs();
        return dir;
    }

    public static ProjectData.spojeniAll plc(String alias, int type) {
        ProjectData.spojeniAll s = new ProjectData.spojeniAll();
        s.spojPlc = new ProjectData.spojeniPlc();
        s.spojPlc.alias = alias;
        s.spojPlc.plcType = type;
        return s;
    }

    @Test
    void savedProjectOpensWithItsData() throws Exception {
        File dir = newProjectDir("Line1");
        ProjectData pd = new ProjectData(dir.getPath());
        pd.spoje.add(plc("PLC1", ProjectData.TYPE_MB.no));
        pd.spoje.add(plc("OPC1", ProjectData.TYPE_OPCUA.no));
        ProjectData.obrazovka view = new ProjectData.obrazovka();
        view.name = "main";
        pd.obrazovky.add(view);
        ProjectData.scriptVariables vars = new ProjectData.scriptVariables();
        vars.name = "Table1";
        pd.scripts.variablesScript.add(vars);
        ProjectData.datalog dl = new ProjectData.datalog();
        dl.id = 1;
        dl.name = "Temperatures";
        pd.datalogs.datalogs.add(dl);
        pd.writeProject();

        ProjectData read = new Project(dir.getPath(), Project.TypeProject).getData();
        assertNotNull(read);
        assertEquals(ProjectData.TYPE_MB.no, read.getSpoj("PLC1").getPlcType());
        assertNull(read.getSpoj("PLC2"));
        assertEquals(1, read.getSpojeniOPC().size());
        assertEquals("main", read.obrazovky.get(0).name);
        assertEquals("Table1", read.scripts.variablesScript.get(0).name);
        assertEquals(0, read.datalogsIndex("Temperatures"));
        assertEquals(-1, read.datalogsIndex("Pressures"));
        assertTrue(read.isWritable);
    }

    @Test
    void readProjectReportsBadIds() throws Exception {
        File dir = newProjectDir("Bad");
        ProjectData pd = new ProjectData(dir.getPath());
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
        pd.aggregates.data.add(ag);
        pd.writeProject();

        ArrayList<String> errors = new ArrayList<>();
        assertTrue(new ProjectData(dir.getPath()).readProject(false, errors));
        assertEquals(1, errors.size());

        ag.alarms.add(99);
        pd.writeProject();
        assertFalse(new ProjectData(dir.getPath()).readProject(false, new ArrayList<>()));
    }

    @Test
    void globalDataSurvivesWriteAndRead() {
        GlobalData.Data.showTags = true;
        GlobalData.Data.showAlias = true;
        GlobalData.writeData();
        GlobalData.Data = new GlobalData.Settings();
        GlobalData.readData();
        assertTrue(GlobalData.Data.showTags);
        assertTrue(GlobalData.Data.showAlias);
    }
}
