/*
 * Tests the static helpers of data against a throwaway home directory that is set as user.home
 * before any test runs. The tests cover creating and seeding the designer folders, saving and
 * pruning the project list, and migrating the device catalogue. They also cover the text tools for
 * adr( and alias( references and equations, and the merging of PLC connections for the runtime,
 * with tag names rewritten both ways.
 */
package org.renvimex.datamodule;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.renvimex.datamodule.project.Project;

class DataTest {

    static File home;

    @BeforeAll
    static void setHome() throws Exception {
        // user.home is redirected once for the whole class, so every folder that data creates
        // lands under the temporary directory.
        home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
        // soubory predchozi verze designeru, ktere se maji prevzit
        File old = new File(home, ".renviMex/" + ProjectData.DesignerDirectoryMain + "8.24");
        FileUtils.writeStringToFile(new File(old, "locale.loc"), "cs", "UTF-8");
    }

    @Test
    void folderLayoutIsCreatedAndSeeded() {
        File homeDir = new File(data.getHomeDir());
        assertEquals(new File(home, ".renviMex/" + ProjectData.DesignerDirectory), homeDir);
        assertTrue(homeDir.isDirectory());
        // In this setup the app directory and the home directory are the same path.
        assertEquals(data.getHomeDir(), data.getAppDir());
        for (String dir : new String[]{data.getLibDir(), data.getEffDir(), data.getFontsDir(), data.getOpcBrowserDir(), data.getBinaryDir()}) {
            assertTrue(new File(dir).isDirectory(), dir);
        }
        // locale.loc, which setHome wrote into the older designer folder, is expected to appear in
        // the data directory.
        assertTrue(new File(data.getRenvimexDataDir(), "locale.loc").exists());
    }

    @Test
    void projectListIsSavedAndPruned() throws Exception {
        File a = ProjectDataTest.newProjectDir("A");
        File b = ProjectDataTest.newProjectDir("B");
        // Four entries: A and B exist, the third shares the name A under B's parent folder, and
        // the fourth points into a folder that does not exist; the last two are expected to be
        // dropped on load.
        Project[] list = {new Project(a.getPath(), Project.TypeProject), new Project(b.getPath(), Project.TypeProject),
            new Project(new File(b.getParentFile(), "A").getPath(), Project.TypeProject), new Project(new File(a, "missing").getPath(), Project.TypeProject)};
        list[0].setParam(1, "p1");
        assertTrue(data.saveProjects(list));
        assertTrue(FileUtils.readFileToString(new File(home, ".renviMex/projects.json"), "UTF-8").contains("p1"));
        // poskozeny seznam s prazdnou polozkou
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(data.getRenvimexDataDir(), "projects.prj")))) {
            out.writeObject(new Project[]{list[0], list[1], list[2], list[3], null});
        }

        HashMap<String, String> removed = new HashMap<>();
        // loadProjects fills removed with a name-to-path entry for each dropped project, here A
        // and missing. It returns only A and B, in order, with A's param 1 intact.
        Project[] loaded = data.loadProjects(removed);
        assertEquals(2, loaded.length);
        assertEquals("A", loaded[0].getName());
        assertEquals("p1", loaded[0].getParam(1));
        assertEquals("B", loaded[1].getName());
        assertEquals(new HashMap<>(java.util.Map.of("A", list[2].getPathProj(), "missing", list[3].getPathProj())), removed);

        // a list that fails to be written is reported as not saved
        assertFalse(data.saveProjects(new Project[]{new UnwritableProject(a.getPath())}));
    }

    /**
     * Adds a plain Object field; the test expects saveProjects to return false for a list that
     * contains this project.
     */
    static class UnwritableProject extends Project {

        final Object lock = new Object();

        UnwritableProject(String path) {
            super(path, Project.TypeProject);
        }
    }

    @Test
    void deviceCatalogueMigratesAndKeepsDefault() throws Exception {
        File json = new File(data.getRenvimexDataDir(), "devices.json");
        // With no catalogue file present, createDevices seeds one default entry with the alias
        // This computer and writes devices.json.
        json.delete();
        data.createDevices();
        assertEquals(1, data.devices.size());
        assertEquals("127.0.0.1", data.devices.get(0).ip);
        assertEquals("This computer", data.devices.get(0).alias);
        assertTrue(json.exists());

        // stary katalog devices.dev se starym nazvem typu
        json.delete();
        // An old-style devices.dev holds one device with type mybox. Loading it should rename the
        // type to myBOX, set port 443 and fill in a non-empty httpHash.
        ProjectData.device old = new ProjectData.device();
        old.alias = "Box1";
        old.type = "mybox";
        old.serNo = "SN1";
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(data.getHomeDir(), "devices.dev")))) {
            out.writeObject(new ArrayList<>(Arrays.asList(old)));
        }
        data.createDevices();
        assertEquals("myBOX", data.devices.get(0).type);
        assertEquals(443, data.devices.get(0).port);
        assertFalse(data.devices.get(0).httpHash.isEmpty());
        new File(data.getHomeDir(), "devices.dev").delete();

        // writeDevices leaves ftpPassword out of the JSON, and reloading still yields the single
        // migrated device.
        data.devices.get(0).ftpPassword = "secret";
        data.writeDevices();
        assertFalse(FileUtils.readFileToString(json, "UTF-8").contains("secret"));
        data.createDevices();
        assertEquals("Box1", data.devices.get(0).alias);
        assertEquals(1, data.devices.size());
    }

    @Test
    void tagTextTools() {
        // Tag references are matched in either letter case, $3$ inside a tag marks parameter 3,
        // and alias( references are collected separately.
        String script = "=adr(T1@C)*2+ADR(t2)+alias(Motor)+adr(X$3$@C)";
        assertEquals(Arrays.asList("T1@C", "t2", "X$3$@C"), data.findTags(script, false));
        assertEquals(Arrays.asList("Motor"), data.findAliases(script, false));
        assertEquals(Arrays.asList("3"), data.findParam(script));
        assertEquals(Arrays.asList("adr(b)", "adr(c)"), data.findTagsSpace("adr(a) + adr(b)+adr(c)"));
        // changeTags also rewrites ADR( as adr(, while changeAliases keeps the original spelling.
        // A tag that does not occur makes changeTags return null.
        assertEquals("=adr(T9@C)*2+adr(t2)+alias(Motor)+adr(X$3$@C)", data.changeTags(script, "T1@C", "T9@C"));
        assertNull(data.changeTags(script, "T5@C", "T9@C"));
        assertEquals("=adr(T1@C)*2+ADR(t2)+alias(Pump)+adr(X$3$@C)", data.changeAliases(script, "Motor", "Pump"));
        assertEquals("(adr(T)+1)", data.replaceX("(x+1)", "T"));
        // parseEquationABC reads =a*x/b+c as {a, b, c}. For example, =2*x/-4-1 gives {2, -4, -1},
        // and c is 0 when there is no constant.
        assertArrayEquals(new Double[]{2.0, 4.0, 1.0}, data.parseEquationABC("=2*x/4+1"));
        assertArrayEquals(new Double[]{2.0, -4.0, -1.0}, data.parseEquationABC("=2*x/-4-1"));
        assertArrayEquals(new Double[]{2.0, 4.0, 0.0}, data.parseEquationABC("=2*x/4"));
        assertArrayEquals(new String[]{"2", "-4", "-1"}, data.parseEquationABCString("=2*x/-4-1"));
        assertArrayEquals(new String[]{"2", "4", "0"}, data.parseEquationABCString("=2*x/4"));
        // addIndex2Text appends _1, or increments an existing numeric suffix, so Pump_3 becomes
        // Pump_4.
        assertEquals("Pump_1", data.addIndex2Text("Pump"));
        assertEquals("Pump_4", data.addIndex2Text("Pump_3"));
        assertEquals("T1@C", data.addConn2Tag("T1", "C"));
        // With showAlias on, a bare tag T1@C is shown as *T1, while an equation comes back
        // unchanged.
        GlobalData.Data.showAlias = true;
        assertEquals("=adr(T1@C)+1", data.getTagAliasForShow("=adr(T1@C)+1", ""));
        assertEquals("*T1", data.getTagAliasForShow("T1@C", ""));
    }

    /**
     * Builds a connection through ProjectDataTest.plc, then sets its ip, port and deviceID.
     */
    static ProjectData.spojeniAll plc(String alias, ProjectData.plcType type, String ip, int port, int deviceID) {
        ProjectData.spojeniAll s = ProjectDataTest.plc(alias, type.no);
        s.spojPlc.ip = ip;
        s.spojPlc.port = port;
        s.spojPlc.deviceID = deviceID;
        return s;
    }

    @Test
    void connectionsMergeForRuntime() throws Exception {
        File dir = ProjectDataTest.newProjectDir("Merge");
        ProjectData pd = new ProjectData(dir.getPath());
        pd.spoje.add(plc("MB1", ProjectData.TYPE_MB, "127.0.0.1", 502, 1));
        pd.spoje.add(plc("MB2", ProjectData.TYPE_MB, "127.0.0.1", 502, 2));
        pd.spoje.add(plc("G1", ProjectData.TYPE_Genisys, "127.0.0.1", 600, 5));
        ProjectData.spojeniAll s7 = plc("S7", ProjectData.TYPE_S7, "127.0.0.1", 102, 0);
        // separateWrites on S7 makes the merge add a second connection, S7_Write.
        s7.spojPlc.separateWrites = true;
        pd.spoje.add(s7);
        pd.spoje.add(plc("TP", ProjectData.TYPE_Toyopuc, "127.0.0.1", 1025, 0));
        ProjectData.spojeniAll tp2 = plc("TP2", ProjectData.TYPE_Toyopuc, "127.0.0.1", 1025, 0);
        tp2.spojPlc.relLevel = 1;
        // TP2 differs from TP only in relLevel and its link and exchange bytes, so it folds into
        // TP with the prefix 12?1?.
        tp2.spojPlc.toyopuc_link[0] = 0x12;
        tp2.spojPlc.toyopuc_exchange[0] = 0x1;
        pd.spoje.add(tp2);
        pd.writeProject();
        Project project = new Project(dir.getPath(), Project.TypeProject);

        HashMap<String, String> aliasKO = new HashMap<>();
        // getSpojeWrites renumbers the ids from 0 in list order. It fills aliasKO so that each
        // folded alias maps to its target and prefix, for example MB2 to MB1;U002.
        List<ProjectData.spojeniAll> merged = data.getSpojeWrites(project, aliasKO);
        // S7, S7_Write, Toyopuc, Modbus, Genisys
        assertEquals(5, merged.size());
        for (int i = 0; i < merged.size(); i++) {
            assertEquals(i, merged.get(i).spojPlc.id, merged.get(i).getAlias());
        }
        assertEquals("S7_Write", merged.get(1).getAlias());
        assertEquals("MB1;U002", aliasKO.get("MB2"));
        assertEquals("TP;", aliasKO.get("TP"));
        assertEquals("TP;12?1?", aliasKO.get("TP2"));

        // upravaTaguSjednoceni adds the stored prefix to the tag and retargets it, so D100@MB2
        // becomes U002D100@MB1, and upravaTaguSjednoceniZpet reverses this. A tag without @ takes
        // the given connection: here G1, with deviceID 5, gives U005X@G1.
        assertEquals("U002D100@MB1", data.upravaTaguSjednoceni("D100@MB2", "", aliasKO));
        assertEquals("D100@MB2", data.upravaTaguSjednoceniZpet("U002D100@MB1", aliasKO));
        assertEquals("12?1?D5@TP", data.upravaTaguSjednoceni("D5@TP2", "", aliasKO));
        assertEquals("D5@TP2", data.upravaTaguSjednoceniZpet("12?1?D5@TP", aliasKO));
        assertEquals("U005X@G1", data.upravaTaguSjednoceni("X", "G1", aliasKO));
    }
}
