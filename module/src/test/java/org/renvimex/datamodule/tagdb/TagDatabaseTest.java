/*
 * Checks how the tag database is filled, queried and shown for a project with one Modbus
 * connection named PLC and two aliased tags. Bulk registration through TagDatabaseDialog is
 * checked on formulas, alias clashes and reference counts, then read back from disk. applyTagSets
 * is checked turning a tag or formula into a tag form and an alias form. generateTreeForTagDB
 * trees are checked for connection, alias and import views, and a TagObj is checked updating a
 * tag's type, scaling and limit alarms.
 */
package org.renvimex.datamodule.tagdb;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.ProjectDataConstants;
import org.renvimex.datamodule.ProjectDataTest;
import org.renvimex.datamodule.objects.ImportData;
import org.renvimex.datamodule.objects.LimitsData;
import org.renvimex.datamodule.objects.NodeData;
import org.renvimex.datamodule.objects.TagObj;
import org.renvimex.datamodule.project.Project;

public class TagDatabaseTest {

    /**
     * Builds a fresh project directory with one Modbus connection named PLC, registers the aliases
     * Motor1 and Temp, and writes it all to disk before reopening it as a Project. Other test
     * classes use it as their shared setup.
     */
    public static Project projectWithTags(String name) throws Exception {
        File dir = ProjectDataTest.newProjectDir(name);
        ProjectData pd = new ProjectData(dir.getPath());
        pd.spoje.add(ProjectDataTest.plc("PLC", ProjectData.TYPE_MB.no));
        pd.db.addValue("Motor1", "Line.M1@PLC");
        pd.db.addValue("Temp", "T1@PLC");
        pd.writeProject();
        return new Project(dir.getPath(), Project.TypeProject);
    }

    @Test
    void tagsRegisteredInBulkAreSavedAndReadBack() throws Exception {
        Project project = projectWithTags("Bulk");
        // Each adr() reference in the formula is registered: A1@PLC is new, and T1@PLC already
        // exists and gains a reference from view1/obj1.
        assertTrue(TagDatabaseDialog.addWithoutDialog(project, "=adr(A1@PLC)+adr(T1@PLC)", "", "view1", "obj1", false));
        // The alias Temp is already taken, so the new tag is expected to receive Temp_1.
        assertTrue(TagDatabaseDialog.addWithoutDialog(project, "B1@PLC", "Temp", "view1", "obj2", true));
        // A formula with no tag references registers nothing and returns false.
        assertFalse(TagDatabaseDialog.addWithoutDialog(project, "=1+2", "", "view1", "obj3", true));

        TagDatabase db = ProjectDataConstants.readTagDb(new File(project.getPathProj()), new TagDatabase());
        assertTrue(db.hasTag("A1@PLC"));
        assertEquals("Temp_1", db.getTagUnitForTag("B1@PLC").getAlias());
        assertEquals(1, db.getTagUnitForTag("T1@PLC").getReferenceNo());
        // The leading asterisk marks an alias, and the lookup returns its tag.
        assertEquals("T1@PLC", db.getTagUnitForAlias("*Temp").getTag());
        // Removing the reference that obj1 added in view1 brings the count for T1@PLC back to 0.
        db.decreaseReference("*Temp", "view1", "obj1");
        assertEquals(0, db.getTagUnitForTag("T1@PLC").getReferenceNo());

        // applyTagSets returns a pair of tag form and alias form, so "*Temp" gives T1@PLC and
        // Temp.
        assertArrayEquals(new String[]{"T1@PLC", "Temp"}, TagDatabaseDialog.applyTagSets(project, "*Temp"));
        // The upper-case ADR is expected to come back as adr, and only the known tag is rewritten
        // to alias(Temp) in the second form, while X@PLC is left unchanged.
        assertArrayEquals(new String[]{"=adr(T1@PLC)*2+adr(X@PLC)", "=alias(Temp)*2+adr(X@PLC)"},
                TagDatabaseDialog.applyTagSets(project, "=ADR(T1@PLC)*2+adr(X@PLC)"));
        // A tag that has no alias gives an empty alias form.
        assertArrayEquals(new String[]{"X@PLC", ""}, TagDatabaseDialog.applyTagSets(project, "X@PLC"));
    }

    @Test
    void tagTreesInAllModes() throws Exception {
        Project project = projectWithTags("Trees");
        JRadioButton showAliases = new JRadioButton();
        // The view built from a radio button groups tags under their connection, and then by the
        // prefix before a dot, so Line.M1@PLC sits under PLC/Line and T1@PLC sits directly under
        // PLC.
        generateTreeForTagDB table = new generateTreeForTagDB(project, showAliases);
        assertEquals("Line.M1@PLC", table.getRoot().getChild("PLC").getChild("Line").getTags().get(0).getTag());
        assertEquals("T1@PLC", table.getRoot().getChild("PLC").getTags().get(0).getTag());

        DefaultMutableTreeNode tags = new generateTreeForTagDB(project, "", false, true).getRootTag();
        DefaultMutableTreeNode plc = (DefaultMutableTreeNode) tags.getChildAt(0);
        assertEquals("PLC", plc.toString());
        assertEquals("Line", plc.getChildAt(0).toString());
        // Leaves in this tree show the tag, its starred alias in brackets and a "(Value)" suffix.
        assertEquals("Line.M1@PLC  [*Motor1]  (Value)", plc.getChildAt(0).getChildAt(0).toString());
        assertEquals("T1@PLC  [*Temp]  (Value)", plc.getChildAt(1).toString());
        // In the alias view with "OTHER" as the second argument, the tree is expected to have no
        // children.
        DefaultMutableTreeNode aliases = new generateTreeForTagDB(project, "OTHER", true, false).getRootTag();
        assertEquals("Aliases", aliases.toString());
        assertEquals(0, aliases.getChildCount());

        Map<String, ImportData> imports = new LinkedHashMap<>();
        imports.put("a", importData("Arr@PLC", "Arr", "INT (3)", 0));
        imports.put("b", importData("Bits@PLC", "Bits", "BOOL[40]", 3));
        imports.put("c", importData("Other@PLC2", "Other", "INT", 0));
        // Builds a preview of import data for connection PLC, so Other@PLC2 is left out; the
        // expected count of 4 is three elements for Arr plus one for Bits.
        generateTreeForTagDB preview = new generateTreeForTagDB(imports, "root", "PLC", false, false, "");
        assertEquals(4, preview.getTagsNo());
        DefaultMutableTreeNode arr = (DefaultMutableTreeNode) preview.getRootTag().getChildAt(0);
        // The third child of the array node is its element with index 2, Arr[2]@PLC, with the size
        // suffix removed from its INT data type.
        NodeData element = (NodeData) ((DefaultMutableTreeNode) arr.getChildAt(2)).getUserObject();
        assertEquals("Arr[2]@PLC", element.nodeName);
        assertEquals("INT", element.datatype);
        assertEquals("description", element.description);
        assertEquals("%d", element.format);
        // blockNo 20 comes from the length field in the JSON that importData stores as the path.
        assertEquals(20, element.blockNo);
        // With no connection and the BOOL type filter, only Bits is counted.
        assertEquals(1, new generateTreeForTagDB(imports, "root", "", false, false, "BOOL").getTagsNo());
    }

    /**
     * Builds one import record whose TagUnitNew carries a format and a path. The path is a JSON
     * array whose single string is itself escaped JSON, with name general and length 20.
     */
    static ImportData importData(String tag, String alias, String type, int tunType) {
        ImportData d = new ImportData();
        d.tag = tag;
        d.alias = alias;
        d.dataType = type;
        d.description = "description";
        d.tun = new TagUnitNew(alias, tag);
        d.tun.setType(tunType);
        d.tun.setFormat("%d");
        d.tun.setPath("[\"{\\\"name\\\":\\\"general\\\",\\\"length\\\":20}\"]");
        return d;
    }

    @Test
    void tagEditedThroughTagObj() throws Exception {
        Project project = projectWithTags("Edit");
        TagObj obj = new TagObj();
        obj.setProject(project);
        obj.setTreeTagUnit(new TreeTagUnit(project.getData().db.getTagUnitForAlias("Temp")));

        obj.setType("Date");
        // The setType call just before this one is what lets "Interval" be accepted as a parameter
        // here.
        obj.setParameter("Interval");
        assertEquals("Interval", obj.getParameter());
        obj.setType("String");
        obj.setParameter("Modbus");
        // For a String type the parameter is stored in lower case, as "modbus".
        assertEquals("modbus", obj.getStringParam().name);
        assertEquals("String", obj.getType());

        obj.setEngunit("#2#1#10");
        // The engineering units "#2#1#10" are expected to give this write scale, together with the
        // formula text checked on the next line.
        assertEquals("#1.0#2.0#-5.0", obj.getWriteScalePar());
        assertEquals("=1*x/2-5", obj.getWriteScaleText());

        LimitsData limits = new LimitsData();
        limits.warningHigh = true;
        limits.warningHighAlarm = true;
        // The third path entry holds the LimitsData as escaped JSON, with a high warning that
        // raises an alarm.
        obj.getTreeTagUnit().setPath("[\"\",\"\",\"" + new com.google.gson.Gson().toJson(limits).replace("\"", "\\\"") + "\"]");
        // Setting the limit value to 80 is expected to create one alarm and to add one reference
        // to T1@PLC.
        obj.setTag("80", "limitWarningHighValue");
        ProjectData.alarmCAS alarm = project.getData().alarmyCAS.alarms.get(0);
        assertEquals("Limit", alarm.area);
        assertEquals(80.0, alarm.max);
        assertEquals(3, alarm.type);
        assertEquals(1, alarm.id);
        assertEquals("80", obj.getLimitWarningHighValue());
        assertEquals(1, project.getData().db.getTagUnitForTag("T1@PLC").getReferenceNo());

        // Reading the project again from disk shows that the alarm, the limit value and the
        // reference count were all saved.
        ProjectData reread = new ProjectData(project.getPathProj());
        reread.readProject(false, new java.util.ArrayList<>());
        assertEquals(1, reread.alarmyCAS.alarms.size());
        assertTrue(reread.db.getTagUnitForAlias("Temp").getPath().contains("80"));
        assertEquals(1, reread.db.getTagUnitForTag("T1@PLC").getReferenceNo());

        limits = obj.getLimits();
        limits.warningHighAlarm = false;
        // With the alarm flag cleared, checkLimitsAlarms removes the alarm and releases its
        // reference, so the count returns to 0.
        obj.checkLimitsAlarms(project, obj.getTag(), obj.getAlias(), limits, false);
        assertTrue(project.getData().alarmyCAS.alarms.isEmpty());
        assertEquals(0, project.getData().db.getTagUnitForTag("T1@PLC").getReferenceNo());
    }
}
