/*
 * Browses an OPC UA server in a Swing panel by running an external command-line browser and
 * parsing what it prints to standard output. The combo box picks one of the project's OPC
 * connections. updateSelection copies that connection's settings into fields, and a worker thread
 * then rebuilds the tree from the root through loadNodes. Clicking a tree node loads that node's
 * children the same way, and clicking a tag or typing a path runs readTagValue to show one value.
 * The flags loading, block and blockClick are shared between the event handlers and the worker
 * threads, and each finished tree load calls updateSelection again so a connection chosen
 * meanwhile is loaded. Double-clicking a tag sends the tag path and the connection alias to the
 * registered OpcEventListener objects.
 */
package org.renvimex.datamodule.dialog;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.lang3.StringUtils;
import org.jdesktop.swingx.util.OS;
import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.data;
import org.renvimex.datamodule.events.OpcEvent;
import org.renvimex.datamodule.events.OpcEventListener;
import org.renvimex.datamodule.project.Project;

public class OpcJPanel extends javax.swing.JPanel {

    private javax.swing.JComboBox jComboBoxOPC;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabelRefresh;
    private javax.swing.JLabel jLabelTreeInfo;
    private javax.swing.JLabel jLabelValue;
    private javax.swing.JList jListTags;
    private javax.swing.JPanel jPanelTags;
    private javax.swing.JProgressBar jProgressBarLoad;
    private javax.swing.JScrollPane jScrollPaneDir;
    private javax.swing.JScrollPane jScrollPaneTags;
    private javax.swing.JSplitPane jSplitPaneData;
    private javax.swing.JTextField jTextFieldTag;
    private javax.swing.JTree jTreeDir;
    
    /**
     * The root's user object is the connection alias. Every child's user object is a whole output
     * line from the browser, including its node id group and type suffix, which nodeName strips
     * when the path is needed.
     */
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
    private final DefaultTreeModel treeModel = new DefaultTreeModel(root);

    /**
     * The settings of the loaded connection, set in updateSelection and read by buildCommand,
     * often from a worker thread. An alias of "" means nothing is loaded, so the next
     * updateSelection reloads.
     */
    private String alias = "";
    private String path = "";
    private String user = "";
    private String opcuaCert = "";
    private String opcuaKey = "";
    private Project project = null;
    /**
     * True while updateSelection's worker rebuilds the tree from the root; handleTreeClick starts
     * no node load during that time.
     */
    private boolean block = false;
    /**
     * Set when a node is about to collapse, so the click that collapsed it does not also start a
     * load; handleTreeClick clears it on every click.
     */
    private boolean blockClick = false;
    /**
     * True while a tree load runs, whether it was started by updateSelection or by
     * handleTreeClick; both check it before starting another and reset it when their worker ends.
     */
    private boolean loading = false;
    private final List<OpcEventListener> listeners = new ArrayList<>();
    /**
     * Static, so it is shared by all panels: the alias loaded last, used by the next panel to
     * preselect that connection when no matching alias is passed in.
     */
    private static String selectedAlias = "";
    /**
     * True while the constructor fills the combo box, so the item events it fires do not start
     * loads before the panel is ready.
     */
    private boolean start = true;
    // Browse path of the node whose tags the list shows.
    private String listPath = "";
        
    /**
     * Icons loaded once in the constructor and read by both cell renderers.
     */
    private Icon rootIcon = null;
    private Icon dirIcon = null;
    private Icon fileIcon = null;
    
    /**
     * Creates new form OpcJPanel
     */
    public OpcJPanel(final Project proj, final String alias) {
        
        jComboBoxOPC = new javax.swing.JComboBox<>();
        jLabel1 = new javax.swing.JLabel();
        jSplitPaneData = new javax.swing.JSplitPane();
        jScrollPaneDir = new javax.swing.JScrollPane();
        jTreeDir = new javax.swing.JTree(treeModel);
        jPanelTags = new javax.swing.JPanel();
        jScrollPaneTags = new javax.swing.JScrollPane();
        jListTags = new javax.swing.JList<>();
        jTextFieldTag = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jLabelValue = new javax.swing.JLabel();
        jProgressBarLoad = new javax.swing.JProgressBar();
        jLabelRefresh = new javax.swing.JLabel();
        jLabelTreeInfo = new javax.swing.JLabel();

        setFocusable(false);
        // Keeps the panel the size of its parent whenever an ancestor is resized.
        addHierarchyBoundsListener(new java.awt.event.HierarchyBoundsListener() {
            public void ancestorMoved(java.awt.event.HierarchyEvent evt) {
            }
            public void ancestorResized(java.awt.event.HierarchyEvent evt) {
                setSize(getParent().getSize());
            }
        });

        // These placeholder entries are removed before the project's connections are added further
        // down.
        jComboBoxOPC.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxOPC.setFocusable(false);
        // Fires on every selection change, including those made while the constructor fills the
        // box; updateSelection ignores those because start is still true.
        jComboBoxOPC.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(final java.awt.event.ItemEvent evt) {
                updateSelection();
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel1, org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jLabel1.text")); // NOI18N

        jSplitPaneData.setDividerLocation(250);
        
        jTreeDir.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(final java.awt.event.MouseEvent evt) {
                handleTreeClick(evt);
            }
        });
        // The collapse notice arrives before mouseClicked, so the flag is already set when
        // handleTreeClick runs for that click.
        jTreeDir.addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener() {
            @Override
            public void treeWillCollapse(javax.swing.event.TreeExpansionEvent evt) {
                blockClick = true;
            }
            @Override
            public void treeWillExpand(javax.swing.event.TreeExpansionEvent evt) {
            }
        });
        jTreeDir.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
            }
        });
        
        jScrollPaneDir.setViewportView(jTreeDir);

        jSplitPaneData.setLeftComponent(jScrollPaneDir);

        jListTags.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jListTags.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(final java.awt.event.MouseEvent evt) {
                handleTagClick(evt);
            }
        });
        jScrollPaneTags.setViewportView(jListTags);

        jTextFieldTag.setText(org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jTextFieldTag.text")); // NOI18N
        // Each key release starts its own thread, which reads the value of the path currently
        // typed in the field.
        jTextFieldTag.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyReleased(final java.awt.event.KeyEvent evt) {
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            readTagValue();
                        } catch (Exception ex) {
                        }
                    }
                });
                thread.start();
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel2, org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jLabel2.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabelValue, org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jLabelValue.text")); // NOI18N

        final javax.swing.GroupLayout jPanelTagsLayout = new javax.swing.GroupLayout(jPanelTags);
        jPanelTags.setLayout(jPanelTagsLayout);
        jPanelTagsLayout.setHorizontalGroup(
            jPanelTagsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPaneTags, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
            .addComponent(jTextFieldTag)
            .addGroup(jPanelTagsLayout.createSequentialGroup()
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelValue, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelTagsLayout.setVerticalGroup(
            jPanelTagsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTagsLayout.createSequentialGroup()
                .addComponent(jScrollPaneTags, javax.swing.GroupLayout.DEFAULT_SIZE, 96, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldTag, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelTagsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jLabelValue)))
        );

        jSplitPaneData.setRightComponent(jPanelTags);

        jLabelRefresh.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/renvimex/datamodule/icon/refresh16.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jLabelRefresh, org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jLabelRefresh.text")); // NOI18N
        jLabelRefresh.setToolTipText(org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jLabelRefresh.toolTipText")); // NOI18N
        jLabelRefresh.setFocusable(false);
        jLabelRefresh.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(final java.awt.event.MouseEvent e) {
                // Clearing alias makes updateSelection see a new connection. If a load is already
                // running, nothing happens now, but that load calls updateSelection when it ends
                // and the reload runs then.
                OpcJPanel.this.alias = "";
                OpcJPanel.this.updateSelection();
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabelTreeInfo, org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jLabelTreeInfo.text")); // NOI18N
        jLabelTreeInfo.setMaximumSize(new java.awt.Dimension(50, 17));
        jLabelTreeInfo.setMinimumSize(new java.awt.Dimension(50, 17));
        jLabelTreeInfo.setPreferredSize(new java.awt.Dimension(50, 17));
        
        final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxOPC, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelRefresh))
                    .addComponent(jProgressBarLoad, javax.swing.GroupLayout.DEFAULT_SIZE, 362, Short.MAX_VALUE)
                    .addComponent(jSplitPaneData)
                    .addComponent(jLabelTreeInfo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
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
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSplitPaneData, javax.swing.GroupLayout.DEFAULT_SIZE, 152, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jProgressBarLoad, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelTreeInfo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2))
        );

        this.project = proj;
        
        this.rootIcon = new javax.swing.ImageIcon(this.getClass().getResource("/org/renvimex/datamodule/icon/root.png"));
        this.dirIcon = new javax.swing.ImageIcon(this.getClass().getResource("/org/renvimex/datamodule/icon/dir.png"));
        this.fileIcon = new javax.swing.ImageIcon(this.getClass().getResource("/org/renvimex/datamodule/icon/tag.png"));
        
        boolean found = false;
        
        // Read before the combo box is filled. The static value only changes inside
        // updateSelection, which does nothing while start is true.
        final String lastAlias = OpcJPanel.selectedAlias;
        
        jComboBoxOPC.removeAllItems();
        
        // Inside the constructor, alias is the parameter, which hides the field. The field stays
        // "", so the final updateSelection always finds a differing alias and loads.
        for (ProjectData.spojeniAll spoj : project.getData().getSpojeniOPC()) {
            jComboBoxOPC.addItem(spoj.getAlias());
            if (alias != null && alias.equals(spoj.getAlias())) {
                found = true;
            }
        }
        
        // Selection order: the alias passed in if the project has it, else the alias last loaded
        // by any panel, else the first connection. With no connections, nothing is selected and
        // nothing loads.
        if (found) {
            jComboBoxOPC.setSelectedItem(alias);
        } else if (!lastAlias.isEmpty()) {
            jComboBoxOPC.setSelectedItem(lastAlias);
        } else if (jComboBoxOPC.getItemCount() > 0) {
            jComboBoxOPC.setSelectedIndex(0);
        }
                
        jTreeDir.setRootVisible(true);        
        jTreeDir.setCellRenderer(new FileTreeCellRenderer());
        // Selects row 0, the root.
        jTreeDir.setSelectionInterval(0, 0);
        jTreeDir.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        jListTags.setCellRenderer(new TagsListCellRenderer());
        
        // From here on, combo box changes start loads. The call below loads the connection chosen
        // above.
        start = false;
        loading = false;
        updateSelection();
    }

    public synchronized void addOpcEventListener(final OpcEventListener listener) {
        // A listener already in the list, judged by equals, is not added a second time.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns the typed tag path joined to the selected alias, e.g. "Plant.Motor.Speed" on
     * connection "Line1" gives "Plant.Motor.Speed@Line1". Returns null when the field is empty or
     * reading it throws.
     */
    public String getSelTag() {
        try {
            final String tag = jTextFieldTag.getText();
            if (tag != null && !tag.isEmpty()) {
                return tag + "@" + jComboBoxOPC.getSelectedItem();
            } else {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Calls the listeners in the order they were added, on the caller's thread, which for
     * handleTagClick is the Swing event thread.
     */
    private void fireOpcEvent(final OpcEvent opcevent) {
        for (final OpcEventListener listener : listeners) {
            listener.opcEventOccurred(opcevent);
        }
    }

    /**
     * Runs the browser with its arguments as a list, so no shell and no script file parses them
     * and every argument stays whole on every OS. Returns null when the start throws.
     */
    private static Process runCommand(final List<String> cmd) {

        Process process = null;
        
        try {
            
            // Standard error stays a separate pipe. The callers read only standard output, so they
            // see only the "ERROR: " lines the browser prints there.
            process = new ProcessBuilder(cmd).start();
            
        } catch (Exception ex) {
        }
        
        return process;
    }
    
     /**
      * Expands the node by building the path from the root down to it. Any exception is ignored
      * and leaves the tree as it was.
      */
     public void expandNode(final DefaultMutableTreeNode treenode) {
        try {
            final TreeNode[] nodes = treenode.getPath();
            if (nodes != null) {
                final TreePath path = new TreePath(nodes);
                jTreeDir.expandPath(path);
            }
        } catch (Exception exp) {
        }
    }
     
    /**
     * Builds the browser's argument list from the connection fields, with directory as the -t
     * path; "" leaves out -t. Returns null when the OS is not Windows, macOS or Linux. Example
     * with a user, a certificate and a key: [exe, -p, OPCUA, -P, path, -u, user, -t, directory,
     * -F, projectDir/Line1.cer, -K, projectDir/Line1.key].
     */
    private List<String> buildCommand(final String directory) {
        
        String cmd = null;
        // On Windows and Linux, this JVM property picks the 64-bit browser when it is "64" and the
        // 32-bit one for any other value.
        String dataModel = System.getProperty("sun.arch.data.model");
        
        if (OS.isWindows() || OS.isWindowsVista()) {
            if (dataModel.equals("64")) {
                cmd = data.getOpcBrowserWin64Dir() + File.separator + "opcBrowser.exe";
            } else {
                cmd = data.getOpcBrowserWin32Dir() + File.separator + "opcBrowser.exe";
            }
        } else if (OS.isMacOSX()) {
            cmd = data.getOpcBrowserMacDir() + File.separator + "opcBrowserstatic";
        } else if (OS.isLinux()) {
            if (dataModel.equals("64")) {
                cmd = data.getOpcBrowserLin64Dir() + File.separator + "opcBrowserstatic64";
            } else {
                cmd = data.getOpcBrowserLin32Dir() + File.separator + "opcBrowserstatic32";
            }
        }
        
        // The list is a new ArrayList on every call, so loadNodes can append "-b" without changing
        // the list for any other call.
        if (cmd != null && !cmd.isEmpty()) {

            final List<String> args = new ArrayList<>(Arrays.asList(cmd, "-p", "OPCUA", "-P", path));
            
            if (!user.isEmpty()) {
                args.addAll(Arrays.asList("-u", user));
            }
            
            if (!directory.isEmpty()) {
                args.addAll(Arrays.asList("-t", directory));
            }
        
            if (!opcuaCert.isEmpty()) {
                // Files are looked up in the project directory under the names updateSelection
                // derived from the alias, not under the configured values.
                args.addAll(Arrays.asList("-F", project.getPathProj() + File.separator + opcuaCert));
            }

            if (!opcuaKey.isEmpty()) {
                args.addAll(Arrays.asList("-K", project.getPathProj() + File.separator + opcuaKey));
            }
        
            return args;
        }
        
        return null;
    }

    /**
     * The browse path of an entry: the line without its two-character type suffix (" 1" or " 2")
     * and without its last parenthesised group (the node id) with the space before it, e.g.
     * "Plant.Motor (ns=2;s=Plant.Motor) 2" gives "Plant.Motor". This assumes the group ends the
     * name.
     */
    private static String nodeName(final String line) {
        String name = line;
        if (name.endsWith(" 1") || name.endsWith(" 2")) {
            name = name.substring(0, name.length() - 2);
        }
        final String[] groups = StringUtils.substringsBetween(name, "(", ")");
        if (groups != null && groups.length > 0) {
            // The 3 covers the two parentheses and the space before them. With "Plant.Motor
            // (ns=2;s=Plant.Motor)" (32 characters) and a group of 18, 32 - 18 - 3 = 11 gives
            // "Plant.Motor".
            name = name.substring(0, name.length() - groups[groups.length - 1].length() - 3);
        }
        return name;
    }

    /**
     * The name without the parent's name and the separator after it, e.g. "Plant.Motor" under
     * "Plant" gives "Motor". Other names are returned unchanged.
     */
    private static String relativeName(final String name, final String parentName) {
        // The character right after the parent name must be '.', ':' or '/', and at least one
        // character must follow it. So "Plant2" under "Plant" and "Plant." under "Plant" are both
        // returned unchanged.
        if (!parentName.isEmpty() && name.length() > parentName.length() + 1 && name.startsWith(parentName)
                && ".:/".indexOf(name.charAt(parentName.length())) >= 0) {
            return name.substring(parentName.length() + 1);
        }
        return name;
    }

    private void updateSelection() {

        if (!start) {
            
            // Finds the project connection whose alias equals the combo selection. When none
            // matches, for example with an empty box, spoj stays null and nothing loads.
            ProjectData.spojeniAll spoj = null;
            for (final ProjectData.spojeniAll spojItem : project.getData().getSpojeniOPC()) {
                if (spojItem.getAlias().equals(jComboBoxOPC.getSelectedItem())) {
                    spoj = spojItem;
                    break;
                }
            }

            // Reloads only when the chosen alias differs from the one already loaded and no load
            // is running; a running load calls this again when it ends. The refresh label clears
            // alias to force a reload of the same connection.
            if (spoj != null && !spoj.getAlias().equals(alias) && !loading) {

                try {

                    // Remembered for panels created later, as the constructor's second choice.
                    OpcJPanel.selectedAlias = spoj.getAlias();
                    
                    loading = true;
                    
                    alias = spoj.getAlias();                    
                    // Every field below is set before the worker starts, because buildCommand
                    // reads them from that thread.
                    path = spoj.spojPlc.path;

                    if (spoj.spojPlc.opcuaUser == null || spoj.spojPlc.opcuaUser.isEmpty()) {
                        user = "";
                    } else {
                        // Credentials go to the browser as "user:pass" after -u, with an empty
                        // password part when it is null. Debug output replaces this string with
                        // *** before printing the command.
                        user = spoj.spojPlc.opcuaUser + ":" + (spoj.spojPlc.opcuaPass == null ? "" : spoj.spojPlc.opcuaPass);
                    }
                    // Only the presence of a certificate or key is checked here. The file name is
                    // always the alias plus ".cer" or ".key", e.g. "Line1.cer" for "Line1".
                    opcuaCert = spoj.spojPlc.opcuaCert == null || spoj.spojPlc.opcuaCert.isEmpty() ? "" : spoj.getAlias() + ".cer";
                    opcuaKey = spoj.spojPlc.opcuaKey == null || spoj.spojPlc.opcuaKey.isEmpty() ? "" : spoj.getAlias() + ".key";
                    
                    // Clears the tree and loads the root's children off the event thread. loading
                    // was set above, so clicks and further selections start no load until it ends.
                    final Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                
                                // While set, handleTreeClick ignores clicks, even before loadNodes
                                // sets loading-related UI state.
                                block = true;

                                try {
                                    root.removeAllChildren();
                                    // The root shows the alias. loadNodes browses without -t for
                                    // the root, so the alias never becomes a path.
                                    root.setUserObject(alias);

                                    loadNodes(root);

                                    treeModel.reload(root);
                                    
                                    // Reselects the root row, since reload drops the old
                                    // selection.
                                    jTreeDir.setSelectionInterval(0, 0);                                    
                                } catch (final Exception ex) {
                                }

                                block = false;

                            } catch (final Exception ex) {
                            }
                            
                            // Clears the in-progress flag set before the thread started, even if
                            // the load failed, so later selections and clicks can load again. A
                            // connection chosen meanwhile is loaded now.
                            loading = false;
                            updateSelection();

                        }
                    });
                    
                    thread.start();

                } catch (final Exception ex) {
                    
                    // Only failures before the thread starts land here; failures inside the worker
                    // are swallowed there.
                    data.printStackTrace(ex);
                    
                }
            }

        }
        
    }
    
    private void loadNodes(final DefaultMutableTreeNode node) {
        
        List<String> cmd;
        
        // Disables the tree and list and runs the indeterminate bar for the whole browse,
        // including retries; they are enabled again at the end even if the browse fails.
        jTreeDir.setEnabled(false);
        jListTags.setEnabled(false);
        jProgressBarLoad.setIndeterminate(true);
        
        // A fresh model for this node's tags. It replaces the list at the end even when nothing
        // was read, so a failed load leaves an empty list.
        final DefaultListModel tagsModel = new DefaultListModel();
        
        try {
            // Children are dropped first, so clicking a node again reloads its children instead of
            // adding duplicates.
            node.removeAllChildren();
            
            final String dirPath = nodeName((String) node.getUserObject());
            
            String rootPath = "";
            
            // The root is browsed without -t. Any other node uses its cleaned name, e.g.
            // "Plant.Motor (ns=2;s=Plant.Motor) 1" gives -t "Plant.Motor".
            if (node != root) {
                if (!dirPath.isEmpty()) {
                    rootPath = dirPath; 
                }
            }
            
            cmd = buildCommand(rootPath);
            if (cmd != null && !cmd.isEmpty()) {

                // The browse flag is added only here; readTagValue calls buildCommand without it.
                cmd.add("-b");
                
                java.io.BufferedReader reader;
                
                // Starts as the bundle's generic read error, is replaced by any "ERROR: " line the
                // browser prints, and is cleared once a listing is found.
                String infoText = java.util.ResourceBundle.getBundle("org/renvimex/datamodule/dialog/Bundle").getString("ReadError");
                
                // Up to 3 runs, stopping at the first whose output has the listing header. Runs
                // without the header add no nodes and no tags, because entries are only taken
                // after the header.
                for (int i=0; i < 3; i++) {
                    
                    if (ProjectData.DEBUG) {
                        System.out.println("...... cmd: " + (user.isEmpty() ? String.join(" ", cmd) : String.join(" ", cmd).replace(user, "***")));
                    }

                    Process process = runCommand(cmd);
                    
                    // Returns after at most 5 seconds whether or not the browser has exited.
                    // readLine below then waits until the browser closes its output.
                    process.waitFor(5, TimeUnit.SECONDS);
                    
                    reader = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream(), "UTF-8"));
                    
                    String line;
                    // Marks that the header has been passed.
                    boolean headerPassed = false;
                    
                    while ((line = reader.readLine()) != null) {
                        
                        if (ProjectData.DEBUG) {
                            System.out.println(line);
                        }
                        
                        if (line.startsWith("ERROR: ")) {
                            infoText = line;
                        }
                        
                        if (headerPassed) {
                            // entries ending in " 2" are tags, the rest are folders
                            if (line.endsWith(" 2")) {                                 
                                tagsModel.addElement(line);
                            } else {
                                // Stores the whole line, node id and suffix included; the renderer
                                // and a later click clean it with nodeName.
                                node.add(new DefaultMutableTreeNode(line));
                            }
                        } else {
                            if (line.startsWith("List of root node:")) {
                                headerPassed = true;
                            } else if (line.startsWith("ERROR: Browse: '")) {
                                // A browse error before the header ends this run. Its text is
                                // already in infoText from the check above, and the next run is
                                // tried.
                                break;
                            }
                        }
                    }
                    // Expands the node only on a run that passed the header. After 3 runs without
                    // it, infoText keeps the last error and the node stays collapsed.
                    if (headerPassed) {
                        infoText = "";
                        expandNode(node);
                        break;
                    }
                }

                // Set only when a command could be built, so on an unsupported OS the label keeps
                // its previous text.
                jLabelTreeInfo.setText(infoText);
                
            }
            
        } catch (Exception ex) {
            data.printStackTrace(ex);
        }

        jTreeDir.setEnabled(true);
        jListTags.setEnabled(true);
        jProgressBarLoad.setIndeterminate(false);
        
        // The children were replaced, so the tree drops the rows it shows for the old ones.
        treeModel.nodeStructureChanged(node);
        jTreeDir.repaint();
        
        // Set before the model so the tag renderer strips this node's name, e.g. tag
        // "Plant.Motor.Speed (ns=2;s=Plant.Motor.Speed) 2" under "Plant.Motor" shows as "Speed".
        // For the root it is "", and tags show full names.
        listPath = node != root ? nodeName((String) node.getUserObject()) : "";
        jListTags.setModel(tagsModel);
    }
    
    private void handleTreeClick(final MouseEvent evt) {
                                         
        final TreePath selectionPath;
        
        if (!blockClick) {
            // Uses the tree's current selection, not the point clicked. A click with nothing
            // selected does nothing.
            selectionPath = jTreeDir.getSelectionPath();
            if (selectionPath != null) {
                final DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();

                // Starts at most one node load at a time. loading is shared with updateSelection
                // and is reset when the worker finishes.
                if (!block && !loading) {

                    // Set before the thread starts, so a second click that arrives before the
                    // worker runs is refused.
                    loading = true;
                    final Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadNodes(node);
                            } catch (final Exception ex) {
                            }
                            loading = false;
                            // A connection chosen while the node loaded is loaded now.
                            updateSelection();
                        }
                    });
                    thread.start();
                    
                }
            }
        }
        
        // Cleared on every click, blocked or not, so only the single click that caused a collapse
        // is skipped.
        blockClick = false;
        
    }                                        

    private void handleTagClick(final MouseEvent evt) {

        try {
            // Uses the same name cleanup as loadNodes to get the tag path.
            final String tagPath = nodeName((String) jListTags.getSelectedValue());
            
            // The path goes into the field first because readTagValue takes its -t path from the
            // field.
            jTextFieldTag.setText(tagPath);
            
            // Read Value
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        readTagValue();
                    } catch (final Exception ex) {
                    }
                }
            });
            thread.start();                
            
            // A double-click fires mouseClicked twice, with counts 1 and 2, so it starts two value
            // reads as well as this event.
            if (evt.getClickCount() == 2) {
                fireOpcEvent(new OpcEvent(this, tagPath, (String) jComboBoxOPC.getSelectedItem()));
            }
                
        } catch (Exception ex) {
            data.printStackTrace(ex);
        }
        
    }

    /**
     * Reads one value using the text field as the -t path, without -b, with up to 3 attempts. An
     * attempt succeeds on a "Readed tag:" line with a non-empty value followed by the line
     * "(read status READED)".
     */
    private void readTagValue() {

        List<String> cmd;
        boolean opcResult;
        
        // Uses the same disable and progress handling as loadNodes and undoes it at the end even
        // if the read throws.
        jTreeDir.setEnabled(false);
        jListTags.setEnabled(false);
        jProgressBarLoad.setIndeterminate(true);

        try {
                        
            // Resets the value label to its bundle default, so a failed read does not keep showing
            // the previous value.
            jLabelValue.setText(java.util.ResourceBundle.getBundle("org/renvimex/datamodule/dialog/Bundle").getString("OpcJPanel.jLabelValue.text"));
            
            // An empty field leaves out -t, and the browser is then run on the connection alone.
            cmd = buildCommand(jTextFieldTag.getText());

            if (cmd != null && !cmd.isEmpty()) {

                java.io.BufferedReader reader;
                                
                for (int i=0; i < 3; i++) {
                    
                    // Reset on every run, so only a run that reads a confirmed value stops the
                    // loop.
                    opcResult = false;
                    
                    if (ProjectData.DEBUG) {
                        System.out.println("........ read opc value: " + (user.isEmpty() ? String.join(" ", cmd) : String.join(" ", cmd).replace(user, "***")));
                    }

                    Process process = runCommand(cmd);
                    
                    process.waitFor(5, TimeUnit.SECONDS);
                    
                    reader = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream(), "UTF-8"));
                    
                    String line;
                    // Declared per run, so a value parsed in a failed run cannot be confirmed by
                    // the status line of a later run.
                    String value = null;

                    while ((line = reader.readLine()) != null) {
                        
                        if (ProjectData.DEBUG) {
                            System.out.println(line);
                        }
                        
                        // The status line counts only after a value line, since the check needs
                        // value non-null. For "(read status READED)", trimming and skipping the 13
                        // characters of "(read status " leaves "READED)".
                        if (line.startsWith("Readed tag:")) {                            
                            // A line ending in " = " has an empty value, and the next attempt
                            // runs.
                            if (!line.endsWith(" = ")) {
                                // The value is the last " = " segment, so "Readed tag: x = 42"
                                // gives 42.
                                final String []parts = line.split(" = ");
                                if (parts != null && parts.length > 0) {
                                    value = parts[parts.length-1];
                                }
                            }
                        } else if (value != null && line.trim().startsWith("(read status ") && line.trim().substring(13).startsWith("READED)")) {
                            // The value is shown only once the browser reports it as read.
                            jLabelValue.setText(value);
                            opcResult = true;
                            break;
                        } else if (line.startsWith("ERROR: ")) {
                            // Shows the error at once. A later success in the same or a following
                            // run overwrites it.
                            jLabelValue.setText(line);
                        }
                    }                    
                
                    // Without a confirmed value, the next of the 3 runs is tried; after the last,
                    // the label keeps the default text or the last error.
                    if (opcResult) {
                        break;
                    }
                }
                
            }
            
        } catch (Exception ex) {
        }
                    
        jTreeDir.setEnabled(true);
        jListTags.setEnabled(true);
        jProgressBarLoad.setIndeterminate(false);
        
    }
    
    /**
     * Renders tag entries with one reused label, taking selection colours from a tree renderer so
     * the list looks like the tree.
     */
    class TagsListCellRenderer extends javax.swing.DefaultListCellRenderer {

        private final JLabel label;
        /**
         * Used only as the source of the tree's selection and non-selection colours.
         */
        private final javax.swing.tree.DefaultTreeCellRenderer treeRenderer = new javax.swing.tree.DefaultTreeCellRenderer();
                
        public TagsListCellRenderer() {
            super();
            label = new JLabel();
            label.setOpaque(true);            
        }

        @Override
        public java.awt.Component getListCellRendererComponent(final JList list, final Object obj, final int rowIndex, final boolean isSelected, final boolean hasFocus) {
            
            String name = (String) obj;

            // The list model is filled only by loadNodes, with entries ending in " 2", so every
            // row gets the tag icon.
            if (name.endsWith(" 2")) {
                label.setIcon(OpcJPanel.this.fileIcon);
            }
            
            // Shows the tag's cleaned name relative to the node whose tags are listed, as stored
            // in listPath.
            label.setText(relativeName(nodeName(name), listPath));

            if (isSelected) {
                label.setBackground(treeRenderer.getBackgroundSelectionColor());
                label.setForeground(treeRenderer.getTextSelectionColor());
            } else {
                label.setBackground(treeRenderer.getBackgroundNonSelectionColor());
                label.setForeground(treeRenderer.getTextNonSelectionColor());
            }

            return label;
        }
        
        private static final long serialVersionUID = -7799441088157759804L;
      
    }
    
    /**
     * Renders tree nodes with one reused label. The root gets the root icon, entries ending in "
     * 2" the tag icon, and all others the folder icon.
     */
    class FileTreeCellRenderer extends javax.swing.tree.DefaultTreeCellRenderer {

        private final JLabel label;
        
        FileTreeCellRenderer() {
            label = new JLabel();
            label.setOpaque(true);
        }

        @Override
        public java.awt.Component getTreeCellRendererComponent(
                final JTree tree, final Object value, final boolean sel,
                final boolean expanded, final boolean leaf, final int row,
                final boolean hasFocus) {
            
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            String name = (String) node.getUserObject();
            boolean isFolder = true;
            
            if (name.endsWith(" 2")) {
                isFolder = false;
            }
            
            // Removes the type suffix before the name is shown.
            if (name.endsWith(" 1") || name.endsWith(" 2")) {
                name = name.substring(0, name.length() - 2);
            }
            
            // Below the root, the name is shown relative to the parent node.
            final DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
            // Only nodes below the root's children go through nodeName and relativeName. The root
            // shows the alias, and the root's children keep their parenthesised node id.
            if (parent != null && parent != root) {
                name = relativeName(nodeName(name), nodeName((String) parent.getUserObject()));
            }
            label.setText(name);

            if (sel) {
                label.setBackground(this.backgroundSelectionColor);
                label.setForeground(this.textSelectionColor);
            } else {
                label.setBackground(this.backgroundNonSelectionColor);
                label.setForeground(this.textNonSelectionColor);
            }

            // The root check comes first, so the root gets its own icon whatever its text ends
            // with.
            if (tree.getModel().getRoot().equals(node)) {
                label.setIcon(OpcJPanel.this.rootIcon);
            } else if (isFolder) {
                label.setIcon(OpcJPanel.this.dirIcon);
            } else {
                label.setIcon(OpcJPanel.this.fileIcon);
            }
            return label;
        }
    }
    
}
