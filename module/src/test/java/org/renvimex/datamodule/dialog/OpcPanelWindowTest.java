/*
 * Drives the OPC UA tag panel against a local launcher script that runs OpcBrowser from the test
 * classpath with a fixed nodes file, so browsing, value reads and errors come from known data.
 * User actions are simulated by calling only the panel's own mouse and key listeners on the event
 * thread. waitFor polls until the background work has finished. The single test runs in steps that
 * share one panel, so each step depends on the tree, list and connection state left by the one
 * before.
 */
package org.renvimex.datamodule.dialog;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import opcbrowser.OpcBrowser;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.ProjectDataTest;
import org.renvimex.datamodule.data;
import org.renvimex.datamodule.events.OpcEvent;
import org.renvimex.datamodule.project.Project;
import org.renvimex.datamodule.tagpanel.TagPanelWindowTest;

public class OpcPanelWindowTest {

    // the opcBrowser stand-in installed where the panel looks for it
    public static void installBrowser() throws Exception {
        File dir = new File(data.getOpcBrowserLin64Dir());
        dir.mkdirs();
        // After the endpoint and login lines, each line holds a node path followed by
        // bar-separated fields. Motor's last field, 42, is the value the list read shows later.
        FileUtils.writeStringToFile(new File(dir, "nodes.txt"), "endpoint=opc.tcp://127.0.0.1:4840\nuser=operator:secret\n"
                + "Objects|1\nObjects.Plant|1\nObjects.Plant.Motor|2|42\nObjects.Plant.Speed|2|7.5\n", "UTF-8");
        File launcher = new File(dir, "opcBrowserstatic64");
        String classes = new File(OpcBrowser.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // The launcher runs the current JVM with the location of the OpcBrowser class, passes the
        // nodes file as a system property, and forwards all arguments.
        FileUtils.writeStringToFile(launcher, "#!/bin/sh\nexec '" + System.getProperty("java.home") + "/bin/java' -Dopcbrowser.nodes='"
                + dir + "/nodes.txt' -cp '" + classes + "' opcbrowser.OpcBrowser \"$@\"\n", "UTF-8");
        // The launcher is started directly, so it needs the executable bit.
        launcher.setExecutable(true);
    }

    /**
     * Builds an OPC UA connection with an endpoint path and a user name and password.
     */
    static ProjectData.spojeniAll opc(String alias, String path) {
        ProjectData.spojeniAll s = ProjectDataTest.plc(alias, ProjectData.TYPE_OPCUA.no);
        s.spojPlc.path = path;
        s.spojPlc.opcuaUser = "operator";
        s.spojPlc.opcuaPass = "secret";
        return s;
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls for up to 300 × 100 ms = 30 s, then drains the event queue once so that GUI
        // updates queued by the background work are applied before the final check.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> {
        });
        assertTrue(condition.getAsBoolean());
    }

    static void click(java.awt.Component c, int count) throws Exception {
        // Only listeners whose class names start with OpcJPanel's name are called, so Swing's own
        // handlers, such as tree expansion, do not react.
        MouseEvent e = new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, count, false);
        SwingUtilities.invokeAndWait(() -> {
            for (MouseListener l : c.getMouseListeners()) {
                if (l.getClass().getName().startsWith(OpcJPanel.class.getName())) {
                    l.mouseClicked(e);
                }
            }
        });
    }

    @Test
    void browsesReadsAndPicksTags() throws Exception {
        installBrowser();
        // cmd.sh is deleted first, so the later check that it is absent proves the browser run did
        // not create it.
        new File(data.getHomeDir(), "cmd.sh").delete();
        // a project without OPC UA connections, no connection remembered yet
        File none = ProjectDataTest.newProjectDir("NoOpc");
        new ProjectData(none.getPath()).writeProject();
        // A project with no OPC UA connections, opened for an alias it lacks, must still construct
        // the panel without throwing.
        assertDoesNotThrow(() -> new OpcJPanel(new Project(none.getPath(), Project.TypeProject), "OPC1"));

        File dir = ProjectDataTest.newProjectDir("Opc");
        ProjectData pd = new ProjectData(dir.getPath());
        pd.spoje.add(opc("OPC1", "opc.tcp://127.0.0.1:4840"));
        pd.spoje.add(opc("OPC2", "opc.tcp://127.0.0.1:4999"));
        pd.writeProject();
        OpcJPanel panel = new OpcJPanel(new Project(dir.getPath(), Project.TypeProject), "OPC1");
        List<OpcEvent> events = new ArrayList<>();
        panel.addOpcEventListener(events::add);

        JTree tree = TagPanelWindowTest.find(panel, JTree.class).get(0);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        // The root holds the connection alias, and its first level loads in the background. The
        // tree is expected to be re-enabled once loading ends.
        waitFor(() -> root.getChildCount() == 1 && tree.isEnabled());
        assertEquals("OPC1", root.getUserObject());
        DefaultMutableTreeNode objects = (DefaultMutableTreeNode) root.getChildAt(0);
        // A node's label joins the short name, the node id and the field from the nodes file.
        assertEquals("Objects (ns=2;s=Objects) 1", objects.getUserObject());

        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(objects.getPath())));
        click(tree, 1);
        waitFor(() -> objects.getChildCount() == 1 && tree.isEnabled());
        DefaultMutableTreeNode plant = (DefaultMutableTreeNode) objects.getChildAt(0);
        // The renderer shows just the short name Plant.
        JLabel shown = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, plant, false, false, false, 2, false);
        assertEquals("Plant", shown.getText());

        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(plant.getPath())));
        click(tree, 1);
        JList list = TagPanelWindowTest.find(panel, JList.class).get(0);
        // Clicking Plant puts its two variables, Motor and Speed, into the list instead of adding
        // tree nodes.
        waitFor(() -> list.getModel().getSize() == 2 && tree.isEnabled());
        JLabel item = (JLabel) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false);
        assertEquals("Motor", item.getText());

        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        // A single click on a variable reads its value, 42, into a label and sets the selected tag
        // to path@alias.
        click(list, 1);
        List<JLabel> labels = TagPanelWindowTest.find(panel, JLabel.class);
        waitFor(() -> labels.stream().anyMatch(l -> "42".equals(l.getText())));
        assertEquals("Objects.Plant.Motor@OPC1", panel.getSelTag());
        // A double click fires an OpcEvent that carries the path and the alias separately.
        click(list, 2);
        assertEquals("Objects.Plant.Motor", events.get(0).getTag());
        assertEquals("OPC1", events.get(0).getAlias());

        // the browser runs without a script file that would hold the login
        assertFalse(new File(data.getHomeDir(), "cmd.sh").exists());

        // an expanded node clicked again shows its new children
        FileUtils.writeStringToFile(new File(data.getOpcBrowserLin64Dir(), "nodes.txt"), "Objects.Line|1\n", "UTF-8", true);
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(objects.getPath())));
        click(tree, 1);
        waitFor(() -> objects.getChildCount() == 2 && tree.isEnabled());
        // Four rows are expected: the root, Objects, Plant and the newly added Line.
        assertEquals(4, tree.getRowCount());

        // a connection chosen while a node loads is loaded after it
        JComboBox combo = TagPanelWindowTest.find(panel, JComboBox.class).get(0);
        // The click starts loading Objects again, and OPC2 is chosen while that load runs. OPC2's
        // port has no server, so the panel ends with a connection error and an empty OPC2 root.
        click(tree, 1);
        SwingUtilities.invokeAndWait(() -> combo.setSelectedItem("OPC2"));
        waitFor(() -> labels.stream().anyMatch(l -> l.getText() != null && l.getText().startsWith("ERROR: Connect")));
        assertEquals("OPC2", root.getUserObject());
        assertEquals(0, root.getChildCount());

        // a value read without the browser program leaves the panel usable
        new File(data.getOpcBrowserLin64Dir(), "opcBrowserstatic64").delete();
        JTextField field = TagPanelWindowTest.find(panel, JTextField.class).get(0);
        // A key release in the field triggers a read after the launcher was deleted. The panel
        // must end with the tree enabled and the progress bar no longer indeterminate.
        KeyEvent key = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a');
        SwingUtilities.invokeAndWait(() -> {
            for (KeyListener l : field.getKeyListeners()) {
                if (l.getClass().getName().startsWith(OpcJPanel.class.getName())) {
                    l.keyReleased(key);
                }
            }
        });
        Thread.sleep(1000);
        waitFor(() -> tree.isEnabled() && !TagPanelWindowTest.find(panel, JProgressBar.class).get(0).isIndeterminate());
    }
}
