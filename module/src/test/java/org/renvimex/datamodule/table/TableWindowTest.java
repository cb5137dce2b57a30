/*
 * Drives three dialogs of the table module on the Swing event thread and checks what they write
 * back to the edited objects and the project's tag database. TypeJDialog edits the format, length,
 * ends and bit width of a string variable, and the size of an array variable. DeleteRowsJDialog
 * removes selected table rows and lowers tag reference counts on disk. A third test reads the
 * private help URL map through reflection after openHelp resolves a key.
 */
package org.renvimex.datamodule.table;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.ProjectDataConstants;
import org.renvimex.datamodule.help.openHelp;
import org.renvimex.datamodule.project.Project;
import org.renvimex.datamodule.tagdb.TagDatabase;
import org.renvimex.datamodule.tagdb.TagDatabaseTest;
import org.renvimex.datamodule.tagpanel.TagPanelWindowTest;

class TableWindowTest {

    @Test
    void typeDialogEditsStringAndArrayVariables() throws Exception {
        // Shares the project fixture from TagDatabaseTest, which has a PLC connection and two
        // registered tags.
        Project project = TagDatabaseTest.projectWithTags("Types");
        ProjectData.scriptVariablesTag text = new ProjectData.scriptVariablesTag();
        text.type = "string";
        text.tag = "D1@PLC";
        // Swing components must be built and driven on the event thread, and invokeAndWait returns
        // only after the OK click has run, so the assertions below see the edited object.
        SwingUtilities.invokeAndWait(() -> {
            TypeJDialog dialog = new TypeJDialog(null, true, project, text);
            JComboBox format = TagPanelWindowTest.find(dialog.getContentPane(), JComboBox.class).get(0);
            // A string variable with no params yet is expected to open with the Modbus format
            // selected.
            assertEquals("Modbus", format.getSelectedItem());
            java.util.List<JSpinner> spinners = TagPanelWindowTest.find(dialog.getContentPane(), JSpinner.class);
            // The spinners are found in component order: the first is the length and the second is
            // the ends value, as the assertions below confirm.
            spinners.get(0).setValue(20);
            spinners.get(1).setValue(13);
            for (JRadioButton bits : TagPanelWindowTest.find(dialog.getContentPane(), JRadioButton.class)) {
                // Selects only the radio button whose label starts with "16", which maps to
                // params.bits 16.
                bits.setSelected(bits.getText().startsWith("16"));
            }
            for (AbstractButton b : TagPanelWindowTest.find(dialog.getContentPane(), AbstractButton.class)) {
                if ("OK".equals(b.getText())) {
                    b.doClick();
                }
            }
        });
        assertEquals("Modbus", text.params.name);
        assertEquals(20, text.params.length);
        // The dialog is expected to copy the length into number as text, so 20 becomes "20".
        assertEquals("20", text.number);
        assertEquals(13, text.params.ends);
        assertEquals(16, text.params.bits);

        ProjectData.scriptVariablesTag array = new ProjectData.scriptVariablesTag();
        array.type = "array";
        array.number = "5";
        array.tag = "D2@PLC";
        SwingUtilities.invokeAndWait(() -> {
            TypeJDialog dialog = new TypeJDialog(null, true, project, array);
            // For an array the third spinner is the size, and it starts from number "5".
            JSpinner size = TagPanelWindowTest.find(dialog.getContentPane(), JSpinner.class).get(2);
            assertEquals(5, size.getValue());
            size.setValue(8);
            JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) size.getEditor();
            editor.getTextField().setText("");
            // Empty text cannot be parsed, so commitEdit throws and the spinner keeps its last
            // valid value, 8.
            assertThrows(java.text.ParseException.class, () -> editor.getTextField().commitEdit());
            assertEquals(8, size.getValue());
        });
        // Only the valid value 8 reaches the edited object, not the empty text.
        assertEquals("8", array.number);
    }

    @Test
    void deleteDialogRemovesSelectedRowsButTheLast() throws Exception {
        Project project = TagDatabaseTest.projectWithTags("Rows");
        // Gives both tags one reference from Table1, so the deletion can be seen lowering a count.
        project.getData().db.increaseReference("T1@PLC", "Table1", "id");
        project.getData().db.increaseReference("Line.M1@PLC", "Table1", "id");
        // The model has three rows, and the last one has an empty id.
        DefaultTableModel model = new DefaultTableModel(new Object[][]{{"T1@PLC"}, {"Line.M1@PLC"}, {""}}, new Object[]{"id"}) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        IDXTable table = new IDXTable();
        SwingUtilities.invokeAndWait(() -> {
            table.setModel(model);
            table.setRowSelectionInterval(0, 0);
            // Rows 0 and 2 are selected, but only row 0 is expected to go, because the empty last
            // row is kept.
            table.addRowSelectionInterval(2, 2);
            new DeleteRowsJDialog(null, false, project, table, 0, "Table1", "id");
        });
        // An empty task on the event queue waits for any work the dialog posted while it was being
        // built.
        SwingUtilities.invokeAndWait(() -> {
        });
        assertEquals(2, model.getRowCount());
        assertEquals("Line.M1@PLC", model.getValueAt(0, 0));
        // Read from disk, so the reference counts checked below must have been saved, not just
        // changed in memory.
        TagDatabase db = ProjectDataConstants.readTagDb(new File(project.getPathProj()), new TagDatabase());
        assertEquals(0, db.getTagUnitForTag("T1@PLC").getReferenceNo());
        assertEquals(1, db.getTagUnitForTag("Line.M1@PLC").getReferenceNo());
    }

    @Test
    void helpKeyResolvesToItsPage() throws Exception {
        // openHelp is expected to fill a private static map, helpUrls, that the assertion reads
        // through reflection.
        openHelp.openHelp("141");
        Field urls = openHelp.class.getDeclaredField("helpUrls");
        urls.setAccessible(true);
        assertEquals("https://docs.vendor.example/manual/141", ((Map) urls.get(null)).get("141"));
    }
}
