/*
 * Checks the code that turns a project into script preludes for the JavaScript and Python
 * runtimes. It also covers the equation catalogues, parsing of view files for variables and
 * functions, and the writing of Python project files. scriptProject builds one fixed project that
 * the prelude tests share, with a PLC and a DB connection, a variable table, an alarm and a
 * datalog. The JavaScript prelude is evaluated in Rhino and the Python output is run by a python3
 * process, so the generated text must both parse and give the expected values. Tests that set the
 * static ProjectData.MakeTrqFile reset it in finally blocks.
 */
package org.renvimex.datamodule;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.renvimex.datamodule.definition.EquationDef;
import org.renvimex.datamodule.objects.AttrSetStack;
import org.renvimex.datamodule.project.Project;

public class ScriptTest {

    /**
     * PLC is added to spoje before DB. The expected request strings refer to connections by index,
     * so changing this order changes those strings.
     */
    public static Project scriptProject() throws Exception {
        File dir = ProjectDataTest.newProjectDir("Scripts");
        ProjectData pd = new ProjectData(dir.getPath());
        pd.settings.projectID = "P-1";
        pd.spoje.add(ProjectDataTest.plc("PLC", ProjectData.TYPE_MB.no));
        ProjectData.spojeniAll db = new ProjectData.spojeniAll();
        db.spojDb = new ProjectData.spojeniDb();
        db.spojDb.alias = "DB";
        pd.spoje.add(db);
        ProjectData.scriptVariables table = new ProjectData.scriptVariables();
        table.name = "Table1";
        table.connection = "PLC";
        // This refresh of 250 shows up both in the trq data and in the JavaScript request string.
        table.refresh = 250;
        ProjectData.scriptVariablesTag t1 = new ProjectData.scriptVariablesTag();
        t1.name = "speed";
        t1.tag = "D100@PLC";
        t1.type = "Number";
        ProjectData.scriptVariablesTag t2 = new ProjectData.scriptVariablesTag();
        t2.name = "text";
        t2.tag = "D200@PLC";
        // Only t2 sets number and params. In the expected strings t1 shows 1 and t2 shows 10.
        t2.number = "10";
        t2.type = "String";
        t2.params = new ProjectData.paramsData();
        t2.params.name = "Modbus";
        table.tags.addAll(Arrays.asList(t1, t2));
        pd.scripts.variablesScript.add(table);
        ProjectData.alarmCAS al = new ProjectData.alarmCAS("Hall");
        al.id = 3;
        al.message = "Too hot";
        al.severity = 2;
        // The alarm message exists as a default text and as a cs translation. Both are read back
        // through the preludes.
        al.messageLangs.put("cs", "Horko");
        pd.alarmyCAS.alarms.add(al);
        ProjectData.datalog dl = new ProjectData.datalog();
        dl.id = 4;
        dl.name = "Log";
        ProjectData.datalogTag dt = new ProjectData.datalogTag();
        dt.id = 1;
        dt.name = "speed";
        dt.tag = "D100@PLC";
        dt.key = true;
        dl.tags.add(dt);
        pd.datalogs.datalogs.add(dl);
        // The project is written and then reopened through Project, so the tests see what reading
        // the files produces, not these objects.
        pd.writeProject();
        return new Project(dir.getPath(), Project.TypeProject);
    }

    @Test
    void javaScriptPreludeRunsAndHoldsTheProject() throws Exception {
        Project project = scriptProject();
        // With MakeTrqFile set, getRenvimexJS fills trqRequests, trqs and stacks as side effects
        // next to returning the prelude text.
        ProjectData.MakeTrqFile = true;
        List<String> trqRequests = new ArrayList<>();
        List<ProjectData.TrqData> trqs = new ArrayList<>();
        List<AttrSetStack> stacks = new ArrayList<>();
        RenvimexJS js = new RenvimexJS();
        String script = js.getRenvimexJS(project, trqRequests, trqs, null, js.getRenvimexStream(), true, stacks, false);
        assertTrue(script.contains("Stand-in for the runtime library"));
        // The one variable table gives one trq entry, which carries the table's refresh of 250.
        assertEquals(1, trqs.size());
        assertEquals(250, trqs.get(0).refresh);
        // Modbus tags go through the merged connection (index 1, after DB) with the unit prefix
        assertEquals(Arrays.asList("0'1'250'U000D100~1~0;U000D200~10~1"), trqRequests);
        assertEquals(1, stacks.size());
        // The single stack's second set holds t2's tag with the U000 prefix and without the @PLC
        // suffix.
        assertEquals("U000D200", stacks.get(0).sets.get(1).tag);

        // A Rhino Context is bound to the current thread, so it is exited in finally on that same
        // thread, together with resetting the static flag.
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            // Evaluating the prelude defines the double-underscore globals that the following
            // expressions read.
            cx.evaluateString(scope, script, "prelude.js", 1, null);
            assertEquals("P-1", cx.evaluateString(scope, "__projectID", "t", 1, null));
            assertEquals("Table1", cx.evaluateString(scope, "__tablesNew[0].name", "t", 1, null));
            // __tables is one packed string: table index, name and connection separated by
            // apostrophes, then tags separated by semicolons with their fields separated by bars.
            assertEquals("0'Table1'PLC'speed|U000D100@PLC|1|Number;text|U000D200@PLC|10|String", Context.toString(cx.evaluateString(scope, "__tables", "t", 1, null)));
            assertEquals(1000.0, Context.toNumber(cx.evaluateString(scope, "__connectionsTypes.DB", "t", 1, null)));
            assertEquals(0.0, Context.toNumber(cx.evaluateString(scope, "__connectionsTypes.PLC", "t", 1, null)));
            assertEquals("Horko", cx.evaluateString(scope, "__alarmMessages['3'].cs", "t", 1, null));
            assertEquals("Hall", cx.evaluateString(scope, "__alarmArea['3']['default']", "t", 1, null));
            assertEquals(4.0, Context.toNumber(cx.evaluateString(scope, "__datalogs.Log.id", "t", 1, null)));
            // The expected os value ties this check to a Linux host.
            assertEquals("LINUX", cx.evaluateString(scope, "__renviMexConfig.os", "t", 1, null));
            assertTrue(cx.evaluateString(scope, "__renviMexConfig", "t", 1, null) instanceof NativeObject);
        } finally {
            Context.exit();
            ProjectData.MakeTrqFile = false;
        }
    }

    /**
     * Writes the code to a temporary .py file, runs it with python3 with stderr merged into
     * stdout, and returns the trimmed output. If python3 cannot be started, assumeTrue(false)
     * throws, so the test is skipped and the return null is never reached.
     */
    static String runPython(String code) throws Exception {
        File f = File.createTempFile("prelude", ".py");
        FileUtils.writeStringToFile(f, code, "UTF-8");
        Process p;
        try {
            p = new ProcessBuilder("python3", f.getPath()).redirectErrorStream(true).start();
        } catch (java.io.IOException ex) {
            assumeTrue(false, "python3 is not installed");
            return null;
        }
        String out = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
        // The exit code must be 0, and the output is passed as the failure message so that Python
        // errors are visible.
        assertEquals(0, p.waitFor(), out);
        return out.trim();
    }

    @Test
    void pythonPreludeAndHelperModuleAreValidPython() throws Exception {
        Project project = scriptProject();
        RenvimexJS js = new RenvimexJS();
        js.isPython = true;
        // The isPython flag and this shorter overload produce a Python prelude.
        String prelude = js.getRenvimexJS(project, new ArrayList<>(), new ArrayList<>(), js.getRenvimexStream(), true, true);
        assertTrue(prelude.contains("Stand-in for the runtime library") && prelude.contains("renvimex.py"));
        // without a trq file the tables read through their subscription id
        assertEquals("P-1 Too hot True False 1000 0", runPython(prelude
                + "\nprint(__projectID, __alarmMessages['3']['default'], __datalogs['Log']['tags'][0]['key'], __datalogs['Log']['scriptDatalog'] == 1, __connectionsTypes['DB'], __tablesNew[0]['readID'])\n"));

        // An English message with embedded double quotes checks that the generated module quotes
        // strings so that Python still parses them.
        project.getData().alarmyCAS.alarms.get(0).messageLangs.put("en", "Motor \"M1\" overheated");
        RenvimexPython py = new RenvimexPython();
        // RenvimexPython writes a module whose getter functions return the same project data the
        // prelude holds as globals.
        String module = py.getRenvimexJS(project, new ArrayList<>(), new ArrayList<>(), py.getRenvimexStream(), false);
        assertEquals("P-1 Table1 0 Horko Motor \"M1\" overheated", runPython(module
                + "\nprint(get_project_id(), get_tables()[0]['name'], get_connections_types()['PLC'], get_alarm_messages()['3']['cs'], get_alarm_messages()['3']['en'])\n"));
    }

    @Test
    void pythonRequestsFollowTheCallersAliasesAndAreListedOnce() throws Exception {
        Project project = scriptProject();
        // The table is changed in place and the same object is also added to variablesPLC. The
        // single expected request shows that it is listed only once.
        ProjectData.scriptVariables table = project.getData().scripts.variablesScript.get(0);
        table.connection = "Line";
        table.tags.get(0).tag = "D100@Line";
        table.tags.get(1).tag = "D200@Line";
        project.getData().scripts.variablesPLC.add(table);
        List<String> requests = new ArrayList<>();
        ProjectData.MakeTrqFile = true;
        try {
            RenvimexPython py = new RenvimexPython();
            // The map sends alias Line to PLC with the U000 prefix. The expected request uses
            // connection index 1 and prefixes each tag address with U000.
            py.getRenvimexJS(project, requests, new ArrayList<>(), new HashMap<>(Map.of("Line", "PLC;U000")), py.getRenvimexStream(), false);
        } finally {
            ProjectData.MakeTrqFile = false;
        }
        assertEquals(Arrays.asList("0'1'500'U000D100~1;U000D200~10"), requests);
    }

    @Test
    void equationCatalogues() {
        // Each catalogue has a parallel tooltip array of the same length, so an index found in one
        // picks the matching text in the other.
        assertEquals(EquationDef.Operators.length, EquationDef.OperatorsTT.length);
        assertEquals(EquationDef.Functions.length, EquationDef.FunctionsTT.length);
        assertEquals(EquationDef.Constants.length, EquationDef.ConstantsTT.length);
        assertEquals(EquationDef.Trigonometric.length, EquationDef.TrigonometricTT.length);
        assertEquals("Addition and unary positive", EquationDef.OperatorsTT[0]);
        assertTrue(EquationDef.ConstantsTT[Arrays.asList(EquationDef.Constants).indexOf("tau")].contains("\u03c4"));
        assertEquals("Returns the value of \u03c0 also recognized as pi", EquationDef.ConstantsTT[Arrays.asList(EquationDef.Constants).indexOf("pi")]);
        // functionsListHash holds 55 entries. It includes functions such as adr but not constants
        // such as pi.
        assertEquals(55, EquationDef.functionsListHash().size());
        assertTrue(EquationDef.functionsListHash().containsKey("adr"));
        assertFalse(EquationDef.functionsListHash().containsKey("pi"));
    }

    @Test
    void viewFilesOfferVariablesAndFunctions() throws Exception {
        File dir = ProjectDataTest.newProjectDir("View");
        File mem = new File(dir, "main.svg.mem");
        FileUtils.writeStringToFile(mem, "M;Counter\nMS;Text1\nI;Button1\n", "UTF-8");
        // The .js file has two function declarations and one var. getFunctions is expected to
        // return only init and onClick.
        FileUtils.writeStringToFile(new File(dir, "main.svg.js"), "function init() {}\nvar x = 1;\nfunction onClick(e) { adr(T1@PLC); }\n", "UTF-8");
        assertEquals(Arrays.asList("Button1", "Button1_status", "Counter", "myscadatag"), tagStuff.getVariables(false, mem.getPath()));
        assertEquals(Arrays.asList("Counter", "myscadatag"), tagStuff.getVariables(true, mem.getPath()));
        assertEquals(Arrays.asList("Button1", "Counter", "Text1", "myscadatag"), tagStuff.getVariables(true, mem.getPath(), true));
        assertEquals(Arrays.asList("init", "onClick"), tagStuff.getFunctions(mem.getPath()));
        // replaceTag matches adr case-insensitively, writes it in lower case, and replaces each
        // argument with myscadatag.
        assertEquals("x=adr(myscadatag)+adr(myscadatag)", tagStuff.replaceTag("x=ADR(Tank.Level)+adr(b)"));
    }

    @Test
    void pythonProjectFilesAreWritten() throws Exception {
        File dir = ProjectDataTest.newProjectDir("Py");
        // The user directory is placed beside the project folder, and its preferences path is
        // created beforehand.
        File user = new File(dir.getParentFile(), "userdir");
        new File(user, "config/Preferences/org/netbeans/modules").mkdirs();
        // The system property stays set for the rest of the JVM.
        System.setProperty("netbeans.user", user.getPath());
        new pythonHelpClass().createProjectFiles(new Project(dir.getPath(), Project.TypeProject));
        assertTrue(FileUtils.readFileToString(new File(user, "config/Preferences/org/netbeans/modules/python/core.properties"), "UTF-8").contains("dbg.listening.port=12345"));
        // The project name in project.xml is expected to match the project folder name Py.
        assertTrue(FileUtils.readFileToString(new File(dir, "Python/nbproject/project.xml"), "UTF-8").contains("<name>Py</name>"));
        assertTrue(FileUtils.readFileToString(new File(dir, "Python/nbproject/project.properties"), "UTF-8").contains("main.file=main.py"));
    }
}
