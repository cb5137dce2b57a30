package org.renvimex.datamodule.dialog;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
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
import org.openide.awt.Mnemonics;

public class OpcJPanel extends javax.swing.JPanel {

    //<editor-fold defaultstate="collapsed" desc="Class TreeItem">          
    final class TreeItem {

        public String name = "";
        public String prefix = "";
        public String value = "";
        public Icon icon = dirIcon;

        public TreeItem() {
        }

        public TreeItem(String name, String prefix, String value, String tag, Icon icon) {
            this.name = name;
            this.prefix = prefix;
            this.value = value;
            this.icon = icon;
        }
    }
    //</editor-fold>

    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode(new TreeItem());
    private final DefaultTreeModel treeModel = new DefaultTreeModel(root);

    private String alias = "";
    private String path = "";
    private String user = "";
    private String opcuaCert = "";
    private String opcuaKey = "";
    private Project project = null;
    private boolean block = false;
    private boolean blockClick = false;
    private boolean readed = false;
    private final java.util.List<OpcEventListener> listeners = new ArrayList<>();
    private static String selectedAlias = "";
    private boolean start = true;

    private javax.swing.Icon rootIcon = null;
    private javax.swing.Icon dirIcon = null;
    private javax.swing.Icon fileIcon = null;

    /**
     * Creates new form OpcJPanel
     *
     */
    public OpcJPanel(Project project, String alias) {
        initComponents();

        this.project = project;
        rootIcon = new javax.swing.ImageIcon(this.getClass().getResource("/org/renvimex/datamodule/icon/root.png"));
        dirIcon = new javax.swing.ImageIcon(this.getClass().getResource("/org/renvimex/datamodule/icon/dir.png"));
        fileIcon = new javax.swing.ImageIcon(this.getClass().getResource("/org/renvimex/datamodule/icon/tag.png"));

        //OPC
        boolean selAlias = false;
        String lastAliasSel = selectedAlias;
        jComboBoxOPC.removeAllItems();
        for (ProjectData.spojeniAll spoj : project.getData().getSpojeniOPC()) {
            jComboBoxOPC.addItem(spoj.getAlias());
            if (alias != null && alias.equals(spoj.getAlias())) {
                selAlias = true;
            }
        }
        if (selAlias) {
            jComboBoxOPC.setSelectedItem(alias);
        } else if (!lastAliasSel.isEmpty()) {
            jComboBoxOPC.setSelectedItem(lastAliasSel);
        } else {
            jComboBoxOPC.setSelectedIndex(0);
        }

        jTreeDir.setRootVisible(true);
        jTreeDir.setCellRenderer(new FileTreeCellRenderer());
        jTreeDir.setSelectionInterval(0, 0);
        jTreeDir.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        start = false;
        readed = false;
        loadSelectedConnection();
    }

    public synchronized void addOpcEventListener(final OpcEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public String getSelTag() {
        try {
            String sel = this.jTextFieldTag.getText();
            if (sel != null && !sel.isEmpty()) {
                return sel + "@" + (String) jComboBoxOPC.getSelectedItem();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public void expandNode(final DefaultMutableTreeNode node) {
        try {
            TreeNode[] treeNode = node.getPath();
            if (treeNode != null) {
                TreePath tp = new TreePath(treeNode);
                jTreeDir.setExpandsSelectedPaths(true);
                jTreeDir.expandPath(tp);
            }
        } catch (Exception e) {
            data.printStackTrace(e);
        }
    }

    private String buildCommand(String tagInfo) {
        String ret = "";

        //DATA
        Utility ut = new Utility();
        String opcbrowser = ut.getOpcBrowser();
        if (opcbrowser != null && !opcbrowser.isEmpty()) {
            //TAG INFOR
            if (!tagInfo.isEmpty()) {
                tagInfo = quoteArgument(tagInfo);
            }

            ret = opcbrowser + this.path;
            if (!user.isEmpty()) {
                ret = ret + " -u " + quoteArgument(user);
            }
            if (!tagInfo.isEmpty()) {
                ret = ret + " -t " + tagInfo;
            }
            if (!opcuaCert.isEmpty()) {
                ret = ret + " -F " + project.getPathProj() + File.separator + opcuaCert;
            }
            if (!opcuaKey.isEmpty()) {
                ret = ret + " -K " + project.getPathProj() + File.separator + opcuaKey;
            }
        }
        return ret;
    }

    private static String quoteArgument(String value) {
        String ret = value;
        //ZONA (MAC OSX, LINUX)
        if (OS.isMacOSX() || OS.isLinux()) {
            ret = ret.replace("\\", "\\\\").replace("$", "\\$").replace("`", "\\`");
        }
        ret = ret.replace("\"", "\\\"");
        return new StringBuilder().append("\"").append(ret).append("\"").toString();
    }

    private void loadSelectedConnection() {
        if (start) {
            return;
        }

        java.util.List<ProjectData.spojeniAll> spoj = project.getData().getSpojeniOPC();
        for (ProjectData.spojeniAll spo : spoj) {
            if (spo.getAlias().equals((String) jComboBoxOPC.getSelectedItem())) {
                if (!spo.getAlias().equals(alias) && !readed) {
                    try {
                        selectedAlias = spo.getAlias();
                        readed = true;
                        alias = spo.getAlias();
                        path = spo.spojPlc.path;
                        if (spo.spojPlc.opcuaUser != null && !spo.spojPlc.opcuaUser.isEmpty()) {
                            user = spo.spojPlc.opcuaUser + ":" + (spo.spojPlc.opcuaPass == null ? "" : spo.spojPlc.opcuaPass);
                        } else {
                            user = "";
                        }
                        opcuaCert = spo.spojPlc.opcuaCert == null || spo.spojPlc.opcuaCert.isEmpty() ? "" : spo.getAlias() + ".cer";
                        opcuaKey = spo.spojPlc.opcuaKey == null || spo.spojPlc.opcuaKey.isEmpty() ? "" : spo.getAlias() + ".key";

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    block = true;
                                    try {
                                        root.removeAllChildren();
                                        root.setUserObject(new TreeItem("", "", alias, alias, rootIcon));
                                        loadNode(OpcJPanel.this, root);
                                        treeModel.reload(root);
                                        jTreeDir.setSelectionInterval(0, 0);
                                    } catch (Exception ee) {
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
                // only the first connection with the selected alias is used
                return;
            }
        }
    }

    private static String cleanName(final String name) {
        String ret = name;
        if (ret.endsWith("\"")) {
            ret = ret.substring(0, ret.length() - 1);
            if (ret.startsWith(":")) {
                ret = ret.substring(1);
            }
            if (ret.startsWith("\"")) {
                ret = ret.substring(1);
            }
        } else if (ret.startsWith(":") && !ret.startsWith("::")) {
            ret = ret.substring(1);
        }
        return ret;
    }

    private static void loadNode(final OpcJPanel opcJPanel, DefaultMutableTreeNode node) {
        opcJPanel.jTreeDir.setEnabled(false);
        opcJPanel.jButtonReadTag.setEnabled(false);
        opcJPanel.jProgressBarLoad.setIndeterminate(true);
        opcJPanel.jLabelValuePopis.setVisible(false);
        opcJPanel.jLabelValue.setVisible(false);
        opcJPanel.jTextFieldTag.setText("");
        opcJPanel.readed = true;
        try {
            node.removeAllChildren();
            TreeItem item = (TreeItem) node.getUserObject();

            String cmd = opcJPanel.buildCommand(item.name);
            if (cmd != null && !cmd.isEmpty()) {
                opcJPanel.jLabelTreeInfo.setText("");
                boolean fileIcon = item.icon.equals(opcJPanel.fileIcon);
                if (fileIcon) {
                    opcJPanel.jTextFieldTag.setText(item.name);
                    opcJPanel.jLabelValue.setText(java.util.ResourceBundle.getBundle("org/renvimex/datamodule/dialog/Bundle").getString("OpcJPanel.jLabelValue.text"));
                }

                //expand check
                boolean expand = false;
                String err = "";

                cmd = cmd + " -b";
                if (ProjectData.DEBUG) {
                    System.out.println("...... cmd: " + cmd);
                }
                Process process = new Utility().getProcess(cmd);
                process.waitFor(5L, TimeUnit.SECONDS);
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        process.getInputStream(), "UTF-8"));

                String val = "";
                boolean startParse = false;
                final List<TreeItem> nodes = new ArrayList<>();
                final List<TreeItem> nodesDir = new ArrayList();
                try {
                    boolean errorStop = false;
                    while ((val = reader.readLine()) != null) {
                        if (ProjectData.DEBUG) {
                            System.out.println(val);
                        }
                        if (!errorStop) {
                            if (val.trim().startsWith("ERROR: ")) {
                                err = val;
                                errorStop = true;
                            }
                            if (!startParse) {
                                if (val.trim().startsWith("List of root node:")) {
                                    startParse = true;
                                    String[] params = StringUtils.substringsBetween(val, "(", ")");
                                    if (params != null && params.length > 0) {
                                        try {
                                            int poc = Integer.valueOf(params[params.length - 1]);
                                            if (poc <= 0) {
                                                errorStop = true;
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                } else if (val.trim().startsWith("ERROR: Browse: '")) {
                                    err = val;
                                    errorStop = true;
                                }
                                continue;
                            }
                            expand = true;

                            //parse
                            String dir = val;
                            boolean isDir = dir.endsWith(" 1") || dir.endsWith(" 2");
                            if (isDir) {
                                dir = dir.substring(0, dir.length() - 2);
                            }

                            String tag = "";
                            String[] s = StringUtils.substringsBetween(dir, "(", ")");
                            if (s != null && s.length > 0) {
                                tag = s[s.length - 1];
                                int len = dir.length();
                                dir = dir.substring(0, len - tag.length() - 3);
                            }

                            TreeItem it = opcJPanel.new TreeItem();
                            it.name = dir;
                            it.prefix = item.prefix;
                            it.value = tag;
                            it.icon = val.endsWith(" 1") ? opcJPanel.dirIcon : opcJPanel.fileIcon;

                            String prefix = item.prefix + item.value;
                            if (prefix.endsWith("\"")) {
                                prefix = prefix.substring(0, prefix.length() - 1);
                            }

                            if (tag.startsWith(prefix)) {
                                it.prefix = prefix;
                                it.value = tag.substring(it.prefix.length());
                            }

                            if (val.endsWith(" 2")) {
                                nodesDir.add(it);
                            } else {
                                nodes.add(it);
                            }
                        }
                    }
                } catch (Exception e) {
                    data.printStackTrace(e);
                }

                //nejdříve adresáře
                for (TreeItem ni : nodes) {
                    node.add(new DefaultMutableTreeNode(ni));
                }

                //pak soubory
                java.util.Collections.sort(nodesDir, new java.util.Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        TreeItem node1 = (TreeItem) o1;
                        TreeItem node2 = (TreeItem) o2;
                        return cleanName(node1.value).compareToIgnoreCase(cleanName(node2.value));
                    }
                });
                for (TreeItem ni : nodesDir) {
                    node.add(new DefaultMutableTreeNode(ni));
                }

                try {
                    reader.close();
                } catch (Exception e) {
                }
                if (startParse && expand) {
                    err = "";
                    opcJPanel.expandNode(node);
                }
                opcJPanel.jLabelTreeInfo.setText(err);
            }
        } catch (Exception e) {
            data.printStackTrace(e);
        }
        opcJPanel.readed = false;
        opcJPanel.jTreeDir.setEnabled(true);
        opcJPanel.jButtonReadTag.setEnabled(!opcJPanel.jTextFieldTag.getText().isEmpty());
        opcJPanel.jProgressBarLoad.setIndeterminate(false);
        opcJPanel.jTreeDir.repaint();
    }

    private static void readTagValue(final OpcJPanel opcJPanel) {
        String value = null;
        boolean readed = false;

        opcJPanel.jTreeDir.setEnabled(false);
        opcJPanel.jButtonReadTag.setEnabled(false);
        opcJPanel.jProgressBarLoad.setIndeterminate(true);
        opcJPanel.jLabelValuePopis.setVisible(true);
        opcJPanel.jLabelValue.setVisible(true);

        try {
            opcJPanel.jLabelValue.setText(java.util.ResourceBundle.getBundle("org/renvimex/datamodule/dialog/Bundle").getString("Reading"));

            String cmd = opcJPanel.buildCommand(opcJPanel.jTextFieldTag.getText());
            if (cmd != null && !cmd.isEmpty()) {
                if (ProjectData.DEBUG) {
                    System.out.println("........ read opc value: " + cmd);
                }
                Process process = new Utility().getProcess(cmd);
                process.waitFor(5L, TimeUnit.SECONDS);
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        process.getInputStream(), "UTF-8"));
                String data = "";
                try {
                    while ((data = reader.readLine()) != null) {
                        if (ProjectData.DEBUG) {
                            System.out.println(data);
                        }
                        if (data.startsWith("Readed tag:")) {
                            if (!data.endsWith(" = ")) {
                                String[] s = data.split(" = ");
                                if (s != null && s.length > 0) {
                                    value = s[s.length - 1];
                                }
                            }
                        } else if (data.startsWith("ERROR: ")) {
                            opcJPanel.jLabelValue.setText(data);
                        } else if (data.trim().startsWith("(read status ") && data.trim().substring(13).startsWith("READED)")) {
                            readed = true;
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }

        } catch (IOException | InterruptedException e) {
        }

        opcJPanel.jTreeDir.setEnabled(true);
        opcJPanel.jButtonReadTag.setEnabled(!opcJPanel.jTextFieldTag.getText().isEmpty());
        opcJPanel.jProgressBarLoad.setIndeterminate(false);

        if (!readed || value == null) {
            opcJPanel.jLabelValue.setText(java.util.ResourceBundle.getBundle("org/renvimex/datamodule/dialog/Bundle").getString("OpcJPanel.jLabelValue.text"));

        } else {
            opcJPanel.jLabelValue.setText(value);
        }
    }

    class FileTreeCellRenderer extends DefaultTreeCellRenderer {

        private final JLabel label;

        FileTreeCellRenderer() {
            label = new JLabel();
            label.setOpaque(true);
        }

        @Override
        public Component getTreeCellRendererComponent(
                JTree tree,
                Object value,
                boolean selected,
                boolean expanded,
                boolean leaf,
                int row,
                boolean hasFocus) {

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            TreeItem item;
            try {
                item = (TreeItem) node.getUserObject();
            } catch (Exception e) {
                item = new TreeItem();
            }

            String displayName = cleanName(item.value);
            label.setText(displayName);

            if (selected) {
                label.setBackground(backgroundSelectionColor);
                label.setForeground(textSelectionColor);
            } else {
                label.setBackground(backgroundNonSelectionColor);
                label.setForeground(textNonSelectionColor);
            }

            label.setIcon(item.icon);
            return label;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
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
        jPanelTag = new javax.swing.JPanel();
        jTextFieldTag = new javax.swing.JTextField();
        jLabelValue = new javax.swing.JLabel();
        jLabelValuePopis = new javax.swing.JLabel();
        jButtonReadTag = new javax.swing.JButton();

        setFocusable(false);
        addHierarchyBoundsListener(new java.awt.event.HierarchyBoundsListener() {
            public void ancestorMoved(java.awt.event.HierarchyEvent evt) {
            }
            public void ancestorResized(java.awt.event.HierarchyEvent evt) {
                formAncestorResized(evt);
            }
        });

        jComboBoxOPC.setMaximumRowCount(30);
        jComboBoxOPC.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] {"Item 1", "Item 2", "Item 3", "Item 4"}));
        jComboBoxOPC.setFocusable(false);
        jComboBoxOPC.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxOPCItemStateChanged(evt);
            }
        });

        Mnemonics.setLocalizedText(jLabel1, org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jLabel1.text")); // NOI18N

        jLabelRefresh.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/renvimex/datamodule/icon/refresh16.png"))); // NOI18N
        Mnemonics.setLocalizedText(jLabelRefresh, org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jLabelRefresh.text")); // NOI18N
        jLabelRefresh.setToolTipText(org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jLabelRefresh.toolTipText")); // NOI18N
        jLabelRefresh.setFocusable(false);
        jLabelRefresh.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabelRefreshMouseClicked(evt);
            }
        });

        Mnemonics.setLocalizedText(jLabelTreeInfo, org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jLabelTreeInfo.text")); // NOI18N
        jLabelTreeInfo.setMaximumSize(new java.awt.Dimension(50, 17));
        jLabelTreeInfo.setMinimumSize(new java.awt.Dimension(50, 17));
        jLabelTreeInfo.setPreferredSize(new java.awt.Dimension(50, 17));

        jTreeDir.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTreeDirMouseClicked(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTreeDirMousePressed(evt);
            }
        });
        jTreeDir.addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener() {
            public void treeWillCollapse(javax.swing.event.TreeExpansionEvent evt) {
                jTreeDirTreeWillCollapse(evt);
            }
            public void treeWillExpand(javax.swing.event.TreeExpansionEvent evt) {
            }
        });
        jScrollPaneDir.setViewportView(jTreeDir);

        jPanelTag.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jPanelTag.border.title"))); // NOI18N
        jPanelTag.setMaximumSize(new java.awt.Dimension(32767, 80));
        jPanelTag.setMinimumSize(new java.awt.Dimension(100, 80));
        jPanelTag.setPreferredSize(new java.awt.Dimension(133, 80));

        jTextFieldTag.setText(org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jTextFieldTag.text")); // NOI18N
        jTextFieldTag.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jTextFieldTagKeyReleased(evt);
            }
        });

        Mnemonics.setLocalizedText(jLabelValue, org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jLabelValue.text")); // NOI18N

        Mnemonics.setLocalizedText(jLabelValuePopis, org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jLabelValuePopis.text")); // NOI18N

        Mnemonics.setLocalizedText(jButtonReadTag, org.openide.util.NbBundle.getMessage(OpcJPanel.class, "OpcJPanel.jButtonReadTag.text")); // NOI18N
        jButtonReadTag.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonReadTagActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanelTagLayout = new javax.swing.GroupLayout(jPanelTag);
        jPanelTag.setLayout(jPanelTagLayout);
        jPanelTagLayout.setHorizontalGroup(
            jPanelTagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTagLayout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(jPanelTagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelTagLayout.createSequentialGroup()
                        .addComponent(jTextFieldTag)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonReadTag)
                        .addGap(2, 2, 2))
                    .addGroup(jPanelTagLayout.createSequentialGroup()
                        .addComponent(jLabelValuePopis)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelValue, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(2, 2, 2))))
        );
        jPanelTagLayout.setVerticalGroup(
            jPanelTagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTagLayout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addGroup(jPanelTagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldTag, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonReadTag))
                .addGap(8, 8, 8)
                .addGroup(jPanelTagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelValuePopis)
                    .addComponent(jLabelValue))
                .addGap(4, 4, 4))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanelTag, javax.swing.GroupLayout.DEFAULT_SIZE, 585, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxOPC, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelRefresh))
                    .addComponent(jScrollPaneDir, javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jProgressBarLoad, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabelTreeInfo, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 585, Short.MAX_VALUE))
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
                .addComponent(jScrollPaneDir, javax.swing.GroupLayout.DEFAULT_SIZE, 233, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jProgressBarLoad, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelTreeInfo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelTag, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void jTextFieldTagKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldTagKeyReleased
        jButtonReadTag.setEnabled(!jTextFieldTag.getText().isEmpty());
    }//GEN-LAST:event_jTextFieldTagKeyReleased

    private void jButtonReadTagActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonReadTagActionPerformed
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    readTagValue(OpcJPanel.this);
                } catch (Exception e) {
                }
            }
        }).start();

    }//GEN-LAST:event_jButtonReadTagActionPerformed

    private void formAncestorResized(java.awt.event.HierarchyEvent evt) {//GEN-FIRST:event_formAncestorResized
        this.setSize(this.getParent().getSize());
    }//GEN-LAST:event_formAncestorResized

    private void jLabelRefreshMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jLabelRefreshMouseClicked
        alias = "";
        loadSelectedConnection();
    }//GEN-LAST:event_jLabelRefreshMouseClicked

    private void jTreeDirMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTreeDirMouseClicked
        // Nothing to do

    }//GEN-LAST:event_jTreeDirMouseClicked

    private void jTreeDirTreeWillCollapse(javax.swing.event.TreeExpansionEvent evt) {//GEN-FIRST:event_jTreeDirTreeWillCollapse
        blockClick = true;
    }//GEN-LAST:event_jTreeDirTreeWillCollapse

    private void jComboBoxOPCItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jComboBoxOPCItemStateChanged
        loadSelectedConnection();
    }//GEN-LAST:event_jComboBoxOPCItemStateChanged

    private void jTreeDirMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTreeDirMousePressed
        if (!blockClick) {
            TreePath path = jTreeDir.getSelectionPath();
            if (path != null) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

                if (!block && !readed) {
                    readed = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadNode(OpcJPanel.this, node);
                            } catch (Exception e) {
                            }
                            readed = false;
                        }
                    }).start();
                }
            }
        }
        blockClick = false;
    }//GEN-LAST:event_jTreeDirMousePressed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonReadTag;
    private javax.swing.JComboBox jComboBoxOPC;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabelRefresh;
    private javax.swing.JLabel jLabelTreeInfo;
    private javax.swing.JLabel jLabelValue;
    private javax.swing.JLabel jLabelValuePopis;
    private javax.swing.JPanel jPanelTag;
    private javax.swing.JProgressBar jProgressBarLoad;
    private javax.swing.JScrollPane jScrollPaneDir;
    private javax.swing.JTextField jTextFieldTag;
    private javax.swing.JTree jTreeDir;
    // End of variables declaration//GEN-END:variables
}
