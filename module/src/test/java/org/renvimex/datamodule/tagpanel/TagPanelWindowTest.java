/*
 * Exercises the tag panel and the tag registration dialog through their Swing components rather
 * than through their internal fields. Two helpers support this: find walks a component tree to
 * locate widgets by type, and flush drains pending event-thread work. Because showDialog and
 * setTag block while the modal RegisterTag dialog is open, those calls run on another thread,
 * while registerDialog polls for the window and clicks one of its buttons. The tests check the tag
 * tree, the alias view, searching, drag export and the show-tags toggle.
 */
package org.renvimex.datamodule.tagpanel;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import com.google.gson.Gson;

import org.junit.jupiter.api.Test;
import org.renvimex.datamodule.GlobalData;
import org.renvimex.datamodule.ProjectDataConstants;
import org.renvimex.datamodule.data;
import org.renvimex.datamodule.objects.LimitsData;
import org.renvimex.datamodule.objects.TagObj;
import org.renvimex.datamodule.project.Project;
import org.renvimex.datamodule.tagdb.RegisterTag;
import org.renvimex.datamodule.tagdb.TagDatabase;
import org.renvimex.datamodule.tagdb.TagDatabaseDialog;
import org.renvimex.datamodule.tagdb.TagDatabaseTest;
import org.renvimex.datamodule.tagdb.TreeTagUnit;

public class TagPanelWindowTest {

    /**
     * Searches depth first and lists matches in component order, including nested ones, so callers
     * can pick a widget by index, and that index changes if the layout does.
     */
    public static <T extends Component> List<T> find(Container c, Class<T> type) {
        List<T> ret = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                ret.add(type.cast(child));
            }
            if (child instanceof Container) {
                ret.addAll(find((Container) child, type));
            }
        }
        return ret;
    }

    /**
     * A task run by invokeAndWait may itself queue more work with invokeLater, so three empty
     * rounds let such chained updates finish before the assertions run.
     */
    static void flush() throws Exception {
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> {
            });
        }
    }

    @Test
    void panelShowsFindsAndDragsTags() throws Exception {
        Project project = TagDatabaseTest.projectWithTags("Panel");
        // The panel takes its project from the static data.projects, so this must be set before
        // the panel is created.
        data.projects = new Project[]{project};
        tagDragTopComponent tc = new tagDragTopComponent();
        flush();
        JTree tree = find(tc, JTree.class).get(0);
        assertEquals("Tags", tree.getModel().getRoot().toString());
        Object plc = tree.getModel().getChild(tree.getModel().getRoot(), 0);
        assertEquals("PLC", plc.toString());
        // Index 1 is T1@PLC because the Line folder comes first under PLC; this tree shows no
        // "(Value)" suffix.
        assertEquals("T1@PLC  [*Temp]", tree.getModel().getChild(plc, 1).toString());

        // The second radio button switches the panel to the alias view.
        JRadioButton alias = find(tc, JRadioButton.class).get(1);
        alias.doClick();
        flush();
        assertEquals("Aliases", tree.getModel().getRoot().toString());

        JTextField findField = find(tc, JTextField.class).get(0);
        findField.setText("Temp");
        KeyEvent enter = new KeyEvent(findField, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n');
        // Calls the first key listener directly on the event thread to simulate Enter, which
        // should select the matching alias node.
        SwingUtilities.invokeAndWait(() -> findField.getKeyListeners()[0].keyReleased(enter));
        assertEquals("*Temp  [T1@PLC]", tree.getSelectionPath().getLastPathComponent().toString());

        Clipboard clipboard = new Clipboard("drag");
        // Exporting to a private Clipboard leaves the system clipboard untouched, and the alias
        // node is expected to export its tag text.
        SwingUtilities.invokeAndWait(() -> tree.getTransferHandler().exportToClipboard(tree, clipboard, TransferHandler.COPY));
        assertEquals("T1@PLC", clipboard.getData(DataFlavor.stringFlavor));

        boolean shown = GlobalData.Data.showTags;
        new tagDragAction().actionPerformed(null);
        GlobalData.readData();
        // readData reloads the settings, so the toggled flag must have been saved, not only
        // changed in memory.
        assertEquals(!shown, GlobalData.Data.showTags);
    }

    /**
     * Polls every 100 ms for up to about ten seconds for a showing RegisterTag window, and fails
     * if none appears.
     */
    static RegisterTag registerDialog() throws Exception {
        RegisterTag dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof RegisterTag && w.isShowing()) {
                    dialog = (RegisterTag) w;
                }
            }
        }
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    void missingTagIsRegisteredThroughDialog() throws Exception {
        Project project = TagDatabaseTest.projectWithTags("Register");
        // showDialog blocks while its modal dialog is open, so it runs on a pool thread and its
        // result is read after the click.
        CompletableFuture<Boolean> cancelled = CompletableFuture.supplyAsync(() -> TagDatabaseDialog.showDialog(project, "New@PLC", "PLC"));
        RegisterTag dialog = registerDialog();
        // The alias field is expected to be filled in with the part of the tag before the @.
        assertEquals("New", find(dialog, JTextField.class).get(0).getText());
        RegisterTag d = dialog;
        // The first button confirms the registration, so showDialog returns false, meaning not
        // cancelled.
        SwingUtilities.invokeAndWait(() -> find(d, AbstractButton.class).get(0).doClick());
        assertFalse(cancelled.get());
        TagDatabase db = ProjectDataConstants.readTagDb(new File(project.getPathProj()), new TagDatabase());
        assertEquals("New@PLC", db.getTagUnitForAlias("New").getTag());
    }

    @Test
    void cancelledLimitTagKeepsTheOldTagsReference() throws Exception {
        Project project = TagDatabaseTest.projectWithTags("Limit");
        TagObj obj = new TagObj();
        obj.setProject(project);
        obj.setTreeTagUnit(new TreeTagUnit(project.getData().db.getTagUnitForAlias("Motor1")));
        LimitsData limits = new LimitsData();
        limits.warningHigh = true;
        obj.getTreeTagUnit().setPath("[\"\",\"\",\"" + new Gson().toJson(limits).replace("\"", "\\\"") + "\"]");
        // Makes T1@PLC the current limit tag and records its reference count, so the cancel below
        // can be checked against it.
        obj.setTag("T1@PLC", "limitWarningHighValue");
        int references = project.getData().db.getTagUnitForTag("T1@PLC").getReferenceNo();

        CompletableFuture<Boolean> edit = CompletableFuture.supplyAsync(() -> obj.setTag("New@PLC", "limitWarningHighValue"));
        RegisterTag dialog = registerDialog();
        // The second button cancels, so the limit must keep T1@PLC and its reference count must
        // stay the same.
        SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class).get(1).doClick());
        edit.get();
        assertEquals("T1@PLC", obj.getLimits().warningHighValue);
        assertEquals(references, project.getData().db.getTagUnitForTag("T1@PLC").getReferenceNo());
    }
}
