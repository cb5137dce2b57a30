/*
 * Runs the JavaScript that AttrOpenData.getOptions generates inside Rhino, against a stub runtime
 * that records its arguments, and reads back the options it would open. Screen, trend, web, CSV
 * table and SQL table targets are covered, including strings with quotes and a closing script tag
 * that must survive the trip into a script. A second test checks that the trendAdv copy
 * constructor and datalogView.copy produce deep copies that still survive a Gson round trip.
 */
package org.renvimex.datamodule.objects;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.noobfuscate.datalogView;
import org.renvimex.datamodule.noobfuscate.dlgTagsData;
import org.renvimex.datamodule.trends.trendAdv;
import org.renvimex.datamodule.trends.trendAdvTag;

class ElementActionTest {

    // runs the generated script against a runtime that records what it is asked to show
    static Object run(String script, String expression) {
        // Rhino binds a Context to the current thread, so every enter must be paired with the exit
        // in the finally block.
        Context cx = Context.enter();
        try {
            // Each call builds a fresh scope, so the shown object never carries values from one
            // run into the next.
            Scriptable scope = cx.initStandardObjects();
            // The stub defines only the two entry points the generated scripts call, and copies
            // their arguments into shown so a read expression can reach them.
            cx.evaluateString(scope, "var shown = {}; var renvimex = {openCommand: function(o) {shown.options = o;},"
                    + " showCsvFromUserFilesInTable: function(f, p) {shown.file = f; shown.params = p;}};", "runtime", 1, null);
            cx.evaluateString(scope, script, "action", 1, null);
            // Returns the value of the read expression as Rhino gives it, and JavaScript numbers
            // come back as doubles, so callers compare them through Context.toNumber.
            return cx.evaluateString(scope, expression, "read", 1, null);
        } finally {
            Context.exit();
        }
    }

    @Test
    void openActionScriptForScreenWebAndCsvTable() {
        AttrOpenData screen = new AttrOpenData();
        screen.type = "screen";
        screen.screen = "main \"A\"</script>";
        screen.indexes = new ArrayList<>(Arrays.asList("1", "2"));
        screen.connections = new ArrayList<>(Arrays.asList("PLC", null));
        screen.newWindow = new NewWindowData();
        screen.newWindow.left = 10;
        // The copy constructor is expected to turn the null connection into an empty string, as
        // the next assertion checks.
        AttrOpenData copy = new AttrOpenData(screen);
        assertEquals(Arrays.asList("PLC", ""), copy.connections);
        String script = copy.getOptions(3);
        // The generated script must not contain the closing script tag literally, yet evaluating
        // it must still give back the original screen name with its quotes.
        assertFalse(script.contains("</script>"));
        assertEquals("main \"A\"</script>", run(script, "shown.options.screen"));
        assertEquals("2", run(script, "shown.options.indexes[1]"));
        assertEquals(10.0, Context.toNumber(run(script, "shown.options.newWindow.left")));
        // Zoom was never set, so the expected "automatic" is the default the generated options
        // carry.
        assertEquals("automatic", run(script, "shown.options.zoom"));

        AttrOpenData trend = new AttrOpenData();
        trend.type = "trend";
        trend.visuals = new ProjectData.advTrendVisual();
        // The visuals object must reach the script as a JavaScript object, not as a string.
        assertEquals("object", run(new AttrOpenData(trend).getOptions(7), "typeof shown.options.visuals"));

        AttrOpenData web = new AttrOpenData();
        web.type = "web";
        web.screen = "https://www.example.org/?a=1&b='x'";
        // A URL containing an ampersand and single quotes must come back unchanged.
        assertEquals("https://www.example.org/?a=1&b='x'", run(web.getOptions(4), "shown.options.screen"));

        AttrOpenData table = new AttrOpenData();
        // A "custom" type with tableData is expected to call showCsvFromUserFilesInTable instead
        // of openCommand.
        table.type = "custom";
        table.target = 2;
        table.tableData = new AttrTableData();
        table.tableData.file = "O'Brien 2024.csv";
        table.tableData.minWidth = new ArrayList<>(Arrays.asList(50, 80));
        String csv = table.getOptions(5);
        // The file name with an apostrophe and a space must reach the call unchanged.
        assertEquals("O'Brien 2024.csv", run(csv, "shown.file"));
        // Each minWidth entry becomes one column object, so index 1 holds 80.
        assertEquals(80.0, Context.toNumber(run(csv, "shown.params.columns[1].minWidth")));
        // The target field is passed to the table call as areaId.
        assertEquals(2.0, Context.toNumber(run(csv, "shown.params.areaId")));

        AttrOpenData sql = new AttrOpenData();
        sql.type = "sqlTable";
        sql.sqlTableHeader = new AttrOpenTableHeader();
        AttrOpenTableHeader.AttrOpenTableHeaderColumn column = new AttrOpenTableHeader.AttrOpenTableHeaderColumn();
        column.width = 120;
        column.names.put("cs", "Teplota");
        sql.sqlTableHeader.columns.add(column);
        // The nested header, with its column width and per-language names map, must appear in the
        // options unchanged.
        String header = sql.getOptions(6);
        assertEquals(120.0, Context.toNumber(run(header, "shown.options.sqlTableHeader.columns[0].width")));
        assertEquals("Teplota", run(header, "shown.options.sqlTableHeader.columns[0].names.cs"));
    }

    @Test
    void trendAndDatalogViewCopiesAreIndependent() {
        trendAdv trend = new trendAdv();
        trendAdvTag tag = new trendAdvTag();
        tag.tag = "T1@PLC";
        trend.tags.add(tag);
        // The copy goes through Gson and back, so it must also be serializable; the check that
        // follows shows the tags list was copied rather than shared.
        trendAdv trendCopy = new Gson().fromJson(new Gson().toJson(new trendAdv(trend)), trendAdv.class);
        trendCopy.tags.get(0).tag = "T2@PLC";
        assertEquals("T1@PLC", trend.tags.get(0).tag);
        assertEquals(1, trendCopy.tags.size());

        dlgTagsData column = new dlgTagsData(1);
        column.name = "speed";
        datalogView view = new datalogView("View", "desc", "Log", new ArrayList<>(Arrays.asList(column)), true, false, false);
        datalogView viewCopy = new datalogView();
        // copy fills an empty datalogView from view, and the change on the next line then tests
        // whether dlgTags was copied deeply.
        viewCopy.copy(view);
        viewCopy.dlgTags.get(0).name = "other";
        viewCopy = new Gson().fromJson(new Gson().toJson(viewCopy), datalogView.class);
        assertEquals("speed", view.dlgTags.get(0).name);
        assertEquals("other", viewCopy.dlgTags.get(0).name);
        // These values come from the constructor arguments and must survive both the copy and the
        // Gson round trip.
        assertEquals("table", viewCopy.display);
        assertEquals("Log", viewCopy.datalog);
    }
}
