package org.renvimex.datamodule.dialog;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.lang3.StringUtils;
import org.jdesktop.swingx.util.OS;
import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.Utility;
import org.renvimex.datamodule.data;
import org.renvimex.datamodule.events.OpcEventListener;
import org.renvimex.datamodule.project.Project;

public class OpcJPanel extends javax.swing.JPanel {

    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode(new NodeData());
    private final DefaultTreeModel treeModel = new DefaultTreeModel(root);
    private String alias = "";
    private String path = "";
    private String user = "";
    private String opcuaCert = "";
    private String opcuaKey = "";
    private Project project = null;
    /**
     * True while a root reload runs in the background, which blocks loads from clicks.
     */
    private boolean block = false;
    /**
     * Set when a node collapses, so the click that follows does not load it.
     */
    private boolean blockClick = false;
    private boolean readed = false;
    private final List<OpcEventListener> listeners = new ArrayList<OpcEventListener>();
    /**
     * Static, so every panel sees the alias most recently loaded by any panel. The constructor
     * falls back to it when the requested alias is not listed.
     */
    private static String lastAlias = "";
    private boolean start = true;
    private Icon rootIcon = null;
    private Icon dirIcon = null;
    private Icon fileIcon = null;

    /**
     * Creates new form OpcJPanel
     */
    public OpcJPanel(final Project p, final String selAlias) {
        initComponents();

        project = p;

        rootIcon = new ImageIcon(getClass().getResource("/org/renvimex/datamodule/icon/root.png"));
        dirIcon = new ImageIcon(getClass().getResource("/org/renvimex/datamodule/icon/dir.png"));
        fileIcon = new ImageIcon(getClass().getResource("/org/renvimex/datamodule/icon/tag.png"));

        // pridani polozek seznamu
        boolean available = false;
        // Taken before reload runs, because reload overwrites lastAlias.
        final String selectLastAlias = lastAlias;
        jComboBoxOPC.removeAllItems();
        for (ProjectData.spojeniAll sp : p.getData().getSpojeniOPC()) {
            jComboBoxOPC.addItem(sp.getAlias());
            if (selAlias != null && selAlias.equals(sp.getAlias())) {
                available = true;
            }
        }

        if (available) {
            jComboBoxOPC.setSelectedItem(selAlias);
        } else {
            if (!selectLastAlias.isEmpty()) {
                jComboBoxOPC.setSelectedItem(selectLastAlias);
            } else {
                // setSelectedIndex(0) throws on an empty combo box. This branch therefore needs at
                // least one OPC connection in the project.
                jComboBoxOPC.setSelectedIndex(0);
            }
        }

        jTreeDir.setRootVisible(true);
        jTreeDir.setCellRenderer(new FileTreeCellRenderer());
        jTreeDir.setSelectionInterval(0, 0);
        jTreeDir.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        start = false;
        readed = false;
        reload();
    }

    public synchronized void addOpcEventListener(final OpcEventListener oel) {
        if (!listeners.contains(oel)) {
            listeners.add(oel);
        }
    }

    public String getSelTag() {
        try {
            String tag = jTextFieldTag.getText();
            if (tag == null || tag.isEmpty()) {
                return null;
            }
            // Returns the format tag@alias. An empty text field gives null.
            return tag + "@" + jComboBoxOPC.getSelectedItem();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any failure while expanding is ignored.
     */
    public void expandNode(final DefaultMutableTreeNode node) {
        try {
            TreeNode[] nodes = node.getPath();
            if (nodes != null) {
                TreePath treePath = new TreePath(nodes);
                jTreeDir.expandPath(treePath);
            }
        } catch (Exception e) {
        }
    }

    private String buildCommand(final String tag) {
        final Utility u = new Utility();
        String opcCommand = u.getOpcBrowser();
        if (opcCommand != null && !opcCommand.isEmpty()) {

            // The endpoint path is appended exactly as stored, without a separator or quoting.
            // Each option is added only when its value is non-empty.
            opcCommand += path;
            if (!user.isEmpty()) {
                opcCommand += " -u " + quoteArg(user);
            }
            if (tag != null && !tag.isEmpty()) {
                opcCommand += " -t " + quoteArg(tag);
            }
            if (!opcuaCert.isEmpty()) {
                opcCommand += " -F " + quoteArg(project.getPathProj() + File.separator + opcuaCert);
            }
            if (!opcuaKey.isEmpty()) {
                opcCommand += " -K " + quoteArg(project.getPathProj() + File.separator + opcuaKey);
            }
        }

        // This is null or empty when no browser command is configured, and callers then skip the
        // read.
        return opcCommand;
    }

    /**
     * Wraps a command argument in double quotes and escapes the characters
     * that keep a special meaning inside them.
     */
    private String quoteArg(final String arg) {
        String quoted = arg;
        if (OS.isMacOSX() || OS.isLinux()) {
            // Backslashes are doubled first, so the backslashes added for backtick and dollar are
            // not doubled again. On macOS and Linux these three characters keep their meaning
            // inside double quotes, so they are escaped there. The double quote is escaped on
            // every OS. For example a$b"c becomes "a\$b\"c" on Linux.
            quoted = quoted.replace("\\", "\\\\").replace("`", "\\`").replace("$", "\\$");
        }
        quoted = quoted.replace("\"", "\\\"");
        return "\"" + quoted + "\"";
    }

    /**
     * Strips the leading ':' and the surrounding quotes of a tag for display and sorting.
     */
    private String stripTag(final String tag) {
        String tagName = tag;

        if (tagName.endsWith("\"")) {
            tagName = tagName.substring(0, tagName.length() - 1);
            if (tagName.startsWith(":")) {
                tagName = tagName.substring(1);
            }
            if (tagName.startsWith("\"")) {
                tagName = tagName.substring(1);
            }
        } else if (tagName.startsWith(":") && !tagName.startsWith("::")) {
            tagName = tagName.substring(1);
        }

        return tagName;
    }

    private void reload() {
        // While the constructor fills the combo box, each added item fires the item listener. This
        // guard keeps those events from starting a load until the constructor calls reload itself.
        if (start) {
            return;
        }

        for (ProjectData.spojeniAll sp : project.getData().getSpojeniOPC()) {
            if (sp.getAlias().equals(jComboBoxOPC.getSelectedItem())) {
                // A new load starts only for an alias other than the loaded one and only while no
                // read is running. The refresh label clears alias to force it.
                if (!sp.getAlias().equals(alias) && !readed) {
                    try {
                        lastAlias = sp.getAlias();

                        readed = true;
                        alias = sp.getAlias();
                        path = sp.spojPlc.path;
                        if (sp.spojPlc.opcuaUser != null && !sp.spojPlc.opcuaUser.isEmpty()) {
                            // Passed as one "user:password" argument. The password part is empty
                            // when it is null.
                            user = sp.spojPlc.opcuaUser + ":" + (sp.spojPlc.opcuaPass == null ? "" : sp.spojPlc.opcuaPass);
                        } else {
                            user = "";
                        }
                        // The file names come from the alias, not from the configured values.
                        // Those values only switch the option on. For alias PLC1 the browser gets
                        // <project path>/PLC1.cer and PLC1.key.
                        opcuaCert = (sp.spojPlc.opcuaCert != null && !sp.spojPlc.opcuaCert.isEmpty() ? sp.getAlias() + ".cer" : "");
                        opcuaKey = (sp.spojPlc.opcuaKey != null && !sp.spojPlc.opcuaKey.isEmpty() ? sp.getAlias() + ".key" : "");

                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    block = true;
                                    try {
                                        root.removeAllChildren();
                                        // The root's name is empty, so buildCommand adds no -t and
                                        // the browser lists the server's root. The renderer shows
                                        // the alias, which is stored as the tag.
                                        root.setUserObject(new NodeData("", "", alias, alias, rootIcon));
                                        loadChildren(root);
                                        treeModel.reload(root);
                                        jTreeDir.setSelectionInterval(0, 0);
                                    } catch (Exception e) {
                                    }
                                    block = false;
                                } catch (Exception e) {
                                }
                                readed = false;
                            }
                        }).start();
                    } catch (Exception e) {
                        data.printStackTrace(e);
                    }
                }
                break;
            }
        }
    }

    /**
     * Reads the children of the node with the OPC browser. Entries marked with " 1"
     * get the directory icon, the others the tag icon.
     */
    private void loadChildren(final DefaultMutableTreeNode node) {

        jTreeDir.setEnabled(false);
        jProgressBarLoad.setIndeterminate(true);
        // Set here as well as by the callers, and cleared at the end even when loading failed.
        readed = true;

        try {
            node.removeAllChildren();

            final NodeData loadNode = (NodeData) node.getUserObject();
            String command = buildCommand(loadNode.name);
            if (command != null && !command.isEmpty()) {

                Process proc = null;
                String line = "";
                // A node whose icon is the tag icon is read as a value instead of only browsed.
                // This comparison throws if the node's icon is null.
                final boolean isTag = loadNode.icon.equals(fileIcon);

                int showAllAttempt = 3;
                if (isTag) {
                    showAllAttempt = 6;
                    jLabelValue.setText(ResourceBundle.getBundle("org/renvimex/datamodule/dialog/Bundle").getString("OpcJPanel.jLabelValue.text"));
                }
                jLabelTreeInfo.setText("");
                String errorMsg = ResourceBundle.getBundle("org/renvimex/datamodule/dialog/Bundle").getString("ReadError");

                // Plain browse nodes get 3 tries, all with " -b". Tag nodes get 6 tries that
                // alternate: attempts 0, 2 and 4 browse with " -b", and attempts 1, 3 and 5 read
                // the value without it. The loop stops at the first attempt that ends correctly.
                for (int attempt = 0; attempt < showAllAttempt; attempt++) {
                    String cmd;

                    if (isTag) {
                        if (attempt % 2 == 0) {
                            cmd = command + " -b";
                        } else {
                            cmd = command;
                        }
                    } else {
                        cmd = command + " -b";
                    }
                    if (ProjectData.DEBUG) {
                        // The masking finds the user argument only because it is built here with
                        // the same quoteArg call as in buildCommand.
                        System.out.println("...... cmd: " + cmd.replace(" -u " + quoteArg(user), " -u ***"));
                    }

                    final int RESET_WARN = 0;
                    final int READ_NEXT_TAG = 1;
                    int readStatus = RESET_WARN;

                    proc = (new Utility()).getProcess(cmd);
                    proc.waitFor(5, TimeUnit.SECONDS);

                    boolean correctEnd = false;

                    final BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream(), "UTF-8"));
                    final List<NodeData> listNotLeaf = new ArrayList<NodeData>();
                    final List<NodeData> listLeaf = new ArrayList<NodeData>();

                    try {
                        String value = "";
                        while ((line = br.readLine()) != null) {
                            if (ProjectData.DEBUG) {
                                System.out.println(line);
                            }

                            if (line.trim().startsWith("ERROR: ")) {
                                errorMsg = line;
                            }

                            if (!correctEnd) {
                                if (line.trim().startsWith("List of root node:")) {
                                    final String[] t = StringUtils.substringsBetween(line, "(", ")");
                                    if (t != null && t.length > 0) {
                                        try {
                                            // A root count of 0 or 1 ends the attempt without
                                            // setting correctEnd, so the next attempt runs. A
                                            // count that is not a number is ignored and the header
                                            // is accepted.
                                            if (Integer.valueOf(t[t.length - 1]) <= 1) {
                                                break;
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    correctEnd = true;
                                } else if (line.trim().startsWith("ERROR: Browse: '")) {
                                    break;
                                } else if (line.trim().startsWith("Readed tag:")) {
                                    final String[] t1 = line.split(" = ");
                                    if (t1 != null && t1.length > 0) {
                                        value = (t1.length > 1 ? t1[t1.length - 1] : "");
                                        correctEnd = true;
                                        readStatus = READ_NEXT_TAG;
                                    }
                                }
                                // Lines before the header or the "Readed tag:" line are never
                                // turned into tree entries.
                                continue;

                            } else {
                                if (readStatus == READ_NEXT_TAG) {
                                    // "(read status " is 13 characters, so substring(13) is the
                                    // text right after it, which must begin with "READED)".
                                    if (line.trim().startsWith("(read status ") && line.trim().substring(13).startsWith("READED)")) {
                                        jTextFieldTag.setText(loadNode.name);
                                        jLabelValue.setText(value);
                                        break;
                                    }
                                    continue;
                                }
                            }

                            String readLine = line;
                            // A trailing " 1" or " 2" is a type flag, not part of the name. " 1"
                            // gives the directory icon and anything else the tag icon. Only " 2"
                            // lines go to the sorted leaf list.
                            if (line.endsWith(" 1") || line.endsWith(" 2")) {
                                line = line.substring(0, line.length() - 2);
                            }

                            final String[] t = StringUtils.substringsBetween(line, "(", ")");
                            String tag = "";
                            if (t != null && t.length > 0) {
                                tag = t[t.length - 1];
                                // Cuts off the last parenthesised group plus its " (" and ")". For
                                // example "Motor (Plant.Motor)" has 19 chars and a tag of 11, so
                                // 19 - 11 - 3 = 5 leaves "Motor".
                                line = line.substring(0, line.length() - tag.length() - 3);
                            }
                            final NodeData nd = new NodeData();
                            nd.name = line;
                            nd.parentPath = loadNode.parentPath;
                            nd.tag = tag;
                            nd.icon = (readLine.endsWith(" 1") ? dirIcon : fileIcon);

                            // Builds the child's prefix from the parent's parentPath and tag,
                            // dropping a closing quote. A quoted parent "Plant" then still
                            // prefixes its child "Plant.Motor". The child then keeps only the
                            // remainder (.Motor") as its tag.
                            String path = loadNode.parentPath + loadNode.tag;
                            if (path.endsWith("\"")) {
                                path = path.substring(0, path.length() - 1);
                            }
                            if (tag.startsWith(path)) {
                                nd.parentPath = path;
                                nd.tag = tag.substring(nd.parentPath.length());
                            }

                            if (readLine.endsWith(" 2")) {
                                listLeaf.add(nd);
                            } else {
                                listNotLeaf.add(nd);
                            }
                        }

                    } catch (Exception e) {
                    }

                    // Non-leaf entries keep the browser's order and come before the leaves.
                    for (NodeData nd : listNotLeaf) {
                        node.add(new DefaultMutableTreeNode(nd));
                    }

                    // Leaves are sorted case-insensitively by the same stripped text the renderer
                    // shows.
                    Collections.sort(listLeaf, new Comparator() {

                        @Override
                        public int compare(final Object o1, final Object o2) {
                            String s1 = stripTag(((NodeData) o1).tag);
                            String s2 = stripTag(((NodeData) o2).tag);
                            return s1.compareToIgnoreCase(s2);
                        }
                    });

                    for (NodeData nd : listLeaf) {
                        node.add(new DefaultMutableTreeNode(nd));
                    }

                    try {
                        br.close();
                    } catch (Exception e) {
                    }

                    // Only a correct end clears the error text. Otherwise the last "ERROR: " line
                    // seen, or the bundle's ReadError text, stays on the info label.
                    if (correctEnd) {
                        errorMsg = "";
                        expandNode(node);
                        break;
                    }
                }

                jLabelTreeInfo.setText(errorMsg);
            }

        } catch (Exception e) {
            data.printStackTrace(e);
        }

        readed = false;
        jTreeDir.setEnabled(true);
        jProgressBarLoad.setIndeterminate(false);
        jTreeDir.repaint();
    }

    private void readValue() {

        jTreeDir.setEnabled(false);
        jProgressBarLoad.setIndeterminate(true);

        try {
            Process proc = null;
            String line = "";
            String value = "";

            jLabelValue.setText(ResourceBundle.getBundle("org/renvimex/datamodule/dialog/Bundle").getString("OpcJPanel.jLabelValue.text"));
            String command = buildCommand(jTextFieldTag.getText());
            if (command != null && !command.isEmpty()) {

                // read the tag value 
                for (int i = 0; i < 3; i++) {

                    boolean ok = false;

                    if (ProjectData.DEBUG) {
                        System.out.println("........ read opc value: " + command.replace(" -u " + quoteArg(user), " -u ***"));
                    }
                    proc = (new Utility()).getProcess(command);
                    proc.waitFor(5, TimeUnit.SECONDS);

                    final BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream(), "UTF-8"));
                    try {
                        while ((line = br.readLine()) != null) {
                            if (ProjectData.DEBUG) {
                                System.out.println(line);
                            }

                            if (line.startsWith("Readed tag:")) {
                                final String[] t = line.split(" = ");
                                // A line ending in " = " counts as no value. Reading still stops
                                // for this attempt, and the next of the 3 tries runs.
                                if (!line.endsWith(" = ") && t != null && t.length > 0) {
                                    value = t[t.length - 1];
                                    jLabelValue.setText(value);
                                    ok = true;
                                }
                                break;
                            }
                            // Error lines replace the shown value, but the loop keeps reading and
                            // retrying.
                            if (line.startsWith("ERROR: ")) {
                                value = line;
                                jLabelValue.setText(value);
                            }
                        }

                    } catch (Exception e) {
                    }
                    try {
                        br.close();
                    } catch (Exception e) {
                    }

                    if (ok) {
                        break;
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
        }

        jTreeDir.setEnabled(true);
        jProgressBarLoad.setIndeterminate(false);
    }

    /**
     * Tree node payload. The renderer shows tag after stripTag, buildCommand uses name as the -t
     * argument, and icon marks a folder or a tag.
     */
    final class NodeData {

        public String name = "";
        public String parentPath = "";
        public String tag = "";
        /**
         * This takes whatever dirIcon holds at construction time. The root's first NodeData is
         * built in a field initializer, before the constructor loads the icons, so its icon stays
         * null until reload replaces it.
         */
        public Icon icon = dirIcon;

        public NodeData() {

        }

        public NodeData(final String p, final String pp, final String t, final String n, final Icon i) {
            name = p;
            parentPath = pp;
            tag = t;
            icon = i;
        }
    }

    /**
     * Reuses one opaque label for all cells. The colours come from the DefaultTreeCellRenderer
     * fields.
     */
    class FileTreeCellRenderer extends DefaultTreeCellRenderer {

        private final JLabel label;

        FileTreeCellRenderer() {
            label = new JLabel();
            label.setOpaque(true);
        }

        @Override
        public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected,
                final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            NodeData nd = null;
            // A node without a NodeData payload is shown as an empty default entry.
            try {
                nd = (NodeData) node.getUserObject();
            } catch (Exception e) {
                nd = new NodeData();
            }

            final String name = stripTag(nd.tag);

            label.setText(name);

            if (selected) {
                label.setBackground(backgroundSelectionColor);
                label.setForeground(textSelectionColor);
            } else {
                label.setBackground(backgroundNonSelectionColor);
                label.setForeground(textNonSelectionColor);
            }

            label.setIcon(nd.icon);

            return label;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jComboBoxOPC = new javax.swing.JComboBox<>();
        jLabel1 = new javax.swing.JLabel();
        jProgressBarLoad = new javax.swing.JProgressBar();
        jLabelRefresh = new javax.swing.JLabel();
        jLabelTreeInfo = new javax.swing.JLabel();
        jScrollPaneDir = new javax.swing.JScrollPane();
        jTreeDir = new javax.swing.JTree(treeModel);
        jTextFieldTag = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jLabelValue = new javax.swing.JLabel();

        setFocusable(false);
        addHierarchyBoundsListener(new java.awt.event.HierarchyBoundsListener() {
            public void ancestorMoved(final java.awt.event.HierarchyEvent evt) {
            }
            public void ancestorResized(final java.awt.event.HierarchyEvent evt) {
                formAncestorResized(evt);
            }
        });

        jComboBoxOPC.setMaximumRowCount(30);
        jComboBoxOPC.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxOPC.setFocusable(false);
        jComboBoxOPC.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(final java.awt.event.ItemEvent evt) {
                jComboBoxOPCItemStateChanged(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel1, org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jLabel1.text")); // NOI18N

        jLabelRefresh.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/renvimex/datamodule/icon/refresh16.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jLabelRefresh, org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jLabelRefresh.text")); // NOI18N
        jLabelRefresh.setToolTipText(org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jLabelRefresh.toolTipText")); // NOI18N
        jLabelRefresh.setFocusable(false);
        jLabelRefresh.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(final java.awt.event.MouseEvent evt) {
                jLabelRefreshMouseClicked(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabelTreeInfo, org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jLabelTreeInfo.text")); // NOI18N
        jLabelTreeInfo.setMaximumSize(new java.awt.Dimension(50, 17));
        jLabelTreeInfo.setMinimumSize(new java.awt.Dimension(50, 17));
        jLabelTreeInfo.setPreferredSize(new java.awt.Dimension(50, 17));

        jTreeDir.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(final java.awt.event.MouseEvent evt) {
                jTreeDirMouseClicked(evt);
            }
        });
        jTreeDir.addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener() {
            public void treeWillCollapse(final javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {
                jTreeDirTreeWillCollapse(evt);
            }
            public void treeWillExpand(final javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {
            }
        });
        jTreeDir.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(final javax.swing.event.TreeSelectionEvent evt) {
                jTreeDirValueChanged(evt);
            }
        });
        jScrollPaneDir.setViewportView(jTreeDir);

        jTextFieldTag.setText(org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jTextFieldTag.text")); // NOI18N
        jTextFieldTag.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(final java.awt.event.KeyEvent evt) {
                jTextFieldTagKeyReleased(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel2, org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jLabel2.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabelValue, org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jLabelValue.text")); // NOI18N

        final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneDir)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxOPC, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelRefresh))
                    .addComponent(jProgressBarLoad, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .addComponent(jLabelTreeInfo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelValue, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jTextFieldTag))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelRefresh, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jComboBoxOPC, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel1)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPaneDir, javax.swing.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldTag, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jLabelValue))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jProgressBarLoad, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelTreeInfo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Every key release starts a separate thread and a browser process for the current text.
     */
    private void jTextFieldTagKeyReleased(final java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldTagKeyReleased
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    readValue();
                } catch (Exception e) {
                }
            }
        }).start();
    }//GEN-LAST:event_jTextFieldTagKeyReleased

    private void jLabelRefreshMouseClicked(final java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jLabelRefreshMouseClicked
        alias = "";
        reload();
    }//GEN-LAST:event_jLabelRefreshMouseClicked

    private void jComboBoxOPCItemStateChanged(final java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jComboBoxOPCItemStateChanged
        reload();
    }//GEN-LAST:event_jComboBoxOPCItemStateChanged

    private void jTreeDirValueChanged(final javax.swing.event.TreeSelectionEvent evt) {//GEN-FIRST:event_jTreeDirValueChanged
    }//GEN-LAST:event_jTreeDirValueChanged

    private void jTreeDirMouseClicked(final java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTreeDirMouseClicked
        TreePath tp = null;
        // A click that collapses a node must not start a load. treeWillCollapse sets blockClick,
        // and each click clears it.
        if (!blockClick) {
            tp = jTreeDir.getSelectionPath();
        }
        blockClick = false;

        if (tp != null) {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();

            // block is true during a root reload and readed is true during any load, so only one
            // load runs at a time.
            if (!block && !readed) {
                readed = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadChildren(node);
                        } catch (Exception e) {
                        }
                        readed = false;
                    }
                }).start();
            }
        }
    }//GEN-LAST:event_jTreeDirMouseClicked

    private void jTreeDirTreeWillCollapse(final javax.swing.event.TreeExpansionEvent evt) {//GEN-FIRST:event_jTreeDirTreeWillCollapse
        blockClick = true;
    }//GEN-LAST:event_jTreeDirTreeWillCollapse

    private void formAncestorResized(final java.awt.event.HierarchyEvent evt) {//GEN-FIRST:event_formAncestorResized
        // Keeps the panel the same size as its parent whenever an ancestor is resized. This
        // requires a parent.
        setSize(getParent().getSize());
    }//GEN-LAST:event_formAncestorResized

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox<String> jComboBoxOPC;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabelRefresh;
    private javax.swing.JLabel jLabelTreeInfo;
    private javax.swing.JLabel jLabelValue;
    private javax.swing.JProgressBar jProgressBarLoad;
    private javax.swing.JScrollPane jScrollPaneDir;
    private javax.swing.JTextField jTextFieldTag;
    private javax.swing.JTree jTreeDir;
    // End of variables declaration//GEN-END:variables
}
