/*
 * Shows the active project's tag database as a draggable tree inside a NetBeans window, with two
 * radio buttons that choose tag or alias display and a find field that selects the first matching
 * node. Every rebuild goes through refreshTagTree. It defers the work to the event thread and
 * rebuilds only when the active project has changed or a forced rebuild is asked for. Rebuilds are
 * triggered by the first deferred call, a one-second timer that polls ProjectData, the radio
 * buttons, and changes to the selected Nodes in the global context. Each rebuild also installs the
 * transfer handler that exports a dragged leaf's tag as plain text. componentClosed relies on
 * componentOpened having set lookupResult first.
 */
package org.renvimex.datamodule.tagpanel;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.Utility;
import org.renvimex.datamodule.controls.JIconTextField;
import org.renvimex.datamodule.project.Project;
import org.renvimex.datamodule.tagdb.generateTreeForTagDB;
import org.netbeans.api.settings.ConvertAsProperties;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;

/**
 * Registers the window in the explorer mode, closed at startup, and always persisted; what is
 * persisted is limited to what writeProperties stores.
 */
@TopComponent.Description(preferredID = "tagDragTopComponent", persistenceType = TopComponent.PERSISTENCE_ALWAYS)
@TopComponent.Registration(mode = "explorer", openAtStartup = false)
@ConvertAsProperties(dtd = "-//org.renvimex.datamodule.tagpanel//tagDrag//EN", autostore = false)

public final class tagDragTopComponent extends TopComponent implements ExplorerManager.Provider, LookupListener {
    /**
     * Project the current tree was built from, compared by reference in refreshTagTree to decide
     * whether a non-forced refresh must rebuild.
     */
    private Project project = null;
    private final ExplorerManager mgr = new ExplorerManager();
    private PropertyChangeListener pcl = null;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JRadioButton jRadioButtonAlias;
    private javax.swing.JRadioButton jRadioButtonTag;
    private javax.swing.JScrollPane jScrollPaneTreeTag;
    private javax.swing.JTextField jTextFieldFind;
    private javax.swing.JTree jTreeTag;

    /**
     * Builds and lays out the components, exposes the explorer manager through the lookup, then
     * schedules the first tree build and starts the polling timer.
     */
    public tagDragTopComponent() {
        buttonGroup1 = new javax.swing.ButtonGroup();
        jScrollPaneTreeTag = new javax.swing.JScrollPane();
        jTreeTag = new javax.swing.JTree();
        jRadioButtonTag = new javax.swing.JRadioButton();
        jRadioButtonAlias = new javax.swing.JRadioButton();
        jTextFieldFind = new JIconTextField();

        // Placeholder root shown until the first rebuild replaces the whole model.
        String rootLabel = "Tags:";
        DefaultMutableTreeNode rootMutableNode = new DefaultMutableTreeNode(rootLabel);
        jTreeTag.setModel(new DefaultTreeModel(rootMutableNode));
        
        // Drag gestures only export data once refreshTagTree has installed its custom transfer
        // handler.
        jTreeTag.setDragEnabled(true);
        jTreeTag.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent e) {
            }
        });

        jTreeTag.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent e) {
            }
            public void treeCollapsed(TreeExpansionEvent e) {
            }
        });

        jTreeTag.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent e) {
            }

            public void mouseExited(java.awt.event.MouseEvent e) {
                clearTooltip();
            }

            public void mouseEntered(java.awt.event.MouseEvent e) {
            }
        });

        jScrollPaneTreeTag.setViewportView(jTreeTag);

        buttonGroup1.add(jRadioButtonTag);
        // Tag mode is the default, so the first build passes false for the alias flag.
        jRadioButtonTag.setSelected(true);
        org.openide.awt.Mnemonics.setLocalizedText(jRadioButtonTag, org.openide.util.NbBundle.getMessage(tagDragTopComponent.class, "tagDragTopComponent.jRadioButtonTag.text")); // NOI18N
        jRadioButtonTag.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Switching mode forces a rebuild even for the same project, because the alias
                // flag given to generateTreeForTagDB changes.
                onTagRadioSelected();
            }
        });

        buttonGroup1.add(jRadioButtonAlias);
        org.openide.awt.Mnemonics.setLocalizedText(jRadioButtonAlias, org.openide.util.NbBundle.getMessage(tagDragTopComponent.class, "tagDragTopComponent.jRadioButtonAlias.text")); // NOI18N
        jRadioButtonAlias.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onAliasRadioSelected();
            }
        });

        jTextFieldFind.setText(org.openide.util.NbBundle.getMessage(tagDragTopComponent.class, "tagDragTopComponent.jTextFieldFind.text")); // NOI18N
        jTextFieldFind.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                onFindKeyReleased(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPaneTreeTag, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jRadioButtonTag)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonAlias)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldFind))
        );

        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jRadioButtonTag)
                .addComponent(jRadioButtonAlias)
                .addComponent(jTextFieldFind, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPaneTreeTag, javax.swing.GroupLayout.DEFAULT_SIZE, 268, Short.MAX_VALUE))
        );

        this.setName(org.openide.util.NbBundle.getMessage(tagDragTopComponent.class, "CTL_tagDragTopComponent")); // NOI18N
        this.setToolTipText(org.openide.util.NbBundle.getMessage(tagDragTopComponent.class, "HINT_tagDragTopComponent")); // NOI18N

        // Publishes the explorer manager's state and this component's action map as the window's
        // lookup.
        associateLookup(ExplorerUtils.createLookup(mgr, getActionMap()));
        
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Not forced, so it builds only if ProjectData already has an active project.
                refreshTagTree(false);
            }
        });

        // Polls once a second; closing the window stops it and opening starts it again. A forced
        // rebuild happens only when ProjectData reports the tag database needs refreshing.
        timer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                boolean newTags = ProjectData.getTagDbNeedRefresh();
                if (newTags) {
                    // A forced rebuild replaces the model, so any expansion and selection in the
                    // tree are lost.
                    refreshTagTree(true);
                }
            }
        });
        timer.setRepeats(true);
        timer.start();
    }

    public void setProject(Project p) {
        this.project = p;
    }
    
    private boolean selectNodeContaining(String text, DefaultMutableTreeNode mutableNode) {
        Object o = mutableNode.getUserObject();
        if (o.getClass().equals(String.class)) {
            String key = (String)o;
            String tagPart = "";
            if (key.matches("^.+@.+  \\[\\*.+\\]$") || key.matches("^\\*.+  \\[.+@.+\\]$")) {
                tagPart = key.substring(0, key.indexOf("  ["));
            }
            
            if (!tagPart.isEmpty()) {
                if (tagPart.contains(text)) {
                    // Every ancestor is expanded from the parent upward so the match is reachable
                    // before it is selected and scrolled into view.
                    TreePath parentPath = getTreePath(mutableNode.getParent());
                    while (parentPath != null) {
                        jTreeTag.expandPath(parentPath);
                        parentPath = parentPath.getParentPath();
                    }
                    
                    TreeNode[] node = mutableNode.getPath();
                    
                    jTreeTag.setSelectionPath(new TreePath(node));
                    jTreeTag.scrollPathToVisible(new TreePath(node));
     
                    return true;
                }
            }
        }

        for (int i = 0; i < mutableNode.getChildCount(); i++) {
            DefaultMutableTreeNode childMutableNode = (DefaultMutableTreeNode)mutableNode.getChildAt(i);
            if (selectNodeContaining(text, childMutableNode)) return true;
        }
        
        return false;
    }
    
    /**
     * Builds the root-to-node path by prepending each parent. For example, node C under B under
     * root A gives [A, B, C]. A null node gives null rather than an empty path.
     */
    private static TreePath getTreePath(TreeNode treeNode) {
        List<Object> nodes = new LinkedList<Object>();
        if (treeNode != null) {
            nodes.add(treeNode);
            treeNode = treeNode.getParent();
            while (treeNode != null) {
                nodes.add(0, treeNode);
                treeNode = treeNode.getParent();
            }
        }

        return nodes.isEmpty() ? null : new TreePath(nodes.toArray());
    }

    private void clearTooltip() {
        jTreeTag.setToolTipText("");
    }

    private void onTagRadioSelected() {
        refreshTagTree(true);
    }

    private void onAliasRadioSelected() {
        refreshTagTree(true);
    }
    
    /**
     * Blank input is ignored. The search always starts at the current model's root, and when
     * nothing matches the selection is left as it was.
     */
    private void onFindKeyReleased(java.awt.event.KeyEvent evt) {
        int keyCode = evt.getKeyCode();
        // The search runs only when Enter is released, not on every keystroke.
        if (keyCode == java.awt.event.KeyEvent.VK_ENTER) {
            String text = jTextFieldFind.getText().trim();
            if (!text.isEmpty()) {
                DefaultMutableTreeNode mutableNode = (DefaultMutableTreeNode)jTreeTag.getModel().getRoot();
                selectNodeContaining(text, mutableNode);
            }
        }
    }
    
    @Override
    public void componentOpened() {
        // Watches the Node instances in the global selection context, so selection changes
        // anywhere in the IDE call resultChanged.
        Lookup.Template<Node> tpl = new Lookup.Template<Node>(Node.class);
        lookupResult = Utilities.actionsGlobalContext().lookup(tpl);
        lookupResult.addLookupListener(this);
        // Resumes polling that componentClosed stopped.
        timer.start();
    }

    @Override
    public void componentClosed() {
        lookupResult.removeLookupListener(this);
        timer.stop();
    }

    void writeProperties(java.util.Properties p) {
        // Only a version marker is saved; tree mode, search text and project are not persisted.
        p.setProperty("version", "1.0");
    }

    /**
     * Reads only the version key that writeProperties stores; no other state is restored here.
     */
    void readProperties(java.util.Properties p) {
        String version = p.getProperty("version");
    }

     public ExplorerManager getExplorerManager() {
         return mgr;
    }

     /**
      * Set only in componentOpened and read by componentClosed and resultChanged.
      */
     private Lookup.Result lookupResult = null;

     /**
      * Created in the constructor; started there and in componentOpened, stopped in
      * componentClosed.
      */
     private Timer timer = null;

    /**
     * Any non-empty node selection asks for a non-forced refresh, which rebuilds only if the
     * active project differs from the one last shown. Exceptions from the lookup are discarded, so
     * a failure here leaves the tree unchanged.
     */
    @Override
    public void resultChanged(LookupEvent ev) {
        try {
            Collection<? extends Node> allNodes = lookupResult.allInstances();
            if (allNodes.size() > 0) {
                allNodes.iterator().next();
                refreshTagTree(false);
            }
        }
        catch (Exception e) {
            
        }
    }
    
    /**
     * Always posts the work to the event thread, even when called there, so the rebuild runs after
     * pending UI events. force is copied into the Runnable through its instance initializer. With
     * no active project nothing happens. Otherwise a new model is built from generateTreeForTagDB,
     * using an empty label and the alias radio state, and a fresh transfer handler replaces the
     * previous one.
     */
    private void refreshTagTree(final boolean force) {
        SwingUtilities.invokeLater(new Runnable() {
            private boolean forceReload = false;
            private tagDragTopComponent owner = null;
            {
                owner = tagDragTopComponent.this;
                forceReload = force;
            }
            
            @Override
            public void run() {
                Project activeProject = ProjectData.getActiveProject();
                if (activeProject != null) {
                    if (activeProject != owner.project || forceReload) {
                        // Recording the project before building means a later non-forced refresh
                        // for the same project is a no-op.
                        owner.project = activeProject;
                        String label = "";
                        generateTreeForTagDB forTree = new generateTreeForTagDB(owner.project, label, owner.jRadioButtonAlias.isSelected(), false);
                        DefaultTreeModel model = new DefaultTreeModel(forTree.getRootTag());
                        owner.jTreeTag.setModel(model);
                        owner.jTreeTag.setTransferHandler(new TransferHandler() {
                            @Override
                            public int getSourceActions(JComponent c) {
                                // Allows both copy and move gestures; the exported data is the
                                // same either way.
                                return COPY_OR_MOVE;
                            }

                            @Override
                            public Transferable createTransferable(JComponent c) {
                                JTree tree = (JTree) c;
                                TreePath selection = tree.getSelectionPath();
                                Transferable transferable = null;
                                if (selection != null) {
                                    try {
                                        DefaultMutableTreeNode mutableNode = (DefaultMutableTreeNode) selection.getLastPathComponent();
                                        if (mutableNode.isLeaf()) {
                                            String displayString = mutableNode.toString();
                                            String tag = new Utility().getTagFromTagAlias(displayString).trim();
                                            if (!tag.isEmpty()) {
                                                if (!tag.startsWith("*")) {
                                                    if (new Utility().isTagOrAlias(tag)) transferable = new StringSelection(tag);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                else return null;

                                return transferable;
                            }
                        });
                    }
                }
            }
        });
    }
}
