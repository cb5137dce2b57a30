/*
 * Edits the data type settings of one script variable tag in a dialog and writes the choices
 * straight back into the tag object it is given. The constructor builds the widgets. It then uses
 * the tag's type to show the string panel, the array panel or neither, and fills the controls from
 * the tag while isLoading holds saveTag off. After loading, each change to a string control and
 * the OK button run saveTag, which rebuilds tag.params from the selected string type and the
 * spinners; the array spinner writes tag.number directly. The type combo's item listener decides
 * which of the end count and bit width controls are visible for the selected connection type.
 */
package org.renvimex.datamodule.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.data;
import org.renvimex.datamodule.help.openHelp;
import org.renvimex.datamodule.project.Project;
import org.openide.util.NbBundle;

/**
 * The tag passed to the constructor is changed in place, so the caller reads the results from that
 * same object once the dialog is gone.
 */
@SuppressWarnings({"UseOfObsoleteCollectionType", "unchecked"})
public class TypeJDialog extends JDialog {

    private ButtonGroup buttonGroupBit;
    private JButton jButtonOK;
    private JButton jButtonOnlineHelp;
    private JComboBox jComboBoxType;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabelBit;
    private JLabel jLabelEnds;
    private JPanel jPanelArray;
    private JPanel jPanelString;
    private JRadioButton jRadioButtonBit16;
    private JRadioButton jRadioButtonBit8;
    private JSpinner jSpinnerArray;
    private JSpinner jSpinnerEnds;
    private JSpinner jSpinnerLength;
    // Localized connection type labels from this bundle are compared with
    // ProjectData.DataTypeString.nameLoc and with the combo's selected text, so a match happens
    // only when those texts are equal.
    private final ResourceBundle bundle = ResourceBundle.getBundle("org/renvimex/datamodule/table/Bundle");
    // The variable being edited; it is still null while initComponents runs and is assigned only
    // afterwards in the constructor.
    private ProjectData.scriptVariablesTag tag;
    // True until the constructor has filled every control. Setting values from code fires the
    // change and item listeners, and this flag makes saveTag ignore those events so loading does
    // not overwrite tag.params.
    private boolean isLoading = true;

    public TypeJDialog(Frame parent, boolean modal, Project project, ProjectData.scriptVariablesTag tag) {
        super(parent, modal);

        // The components must exist before the switch below sets their values and visibility.
        initComponents();

        this.tag = tag;

        // The match ignores case. Any type other than array or string, including numeric, hides
        // both panels, so only the buttons remain.
        switch (tag.type.toLowerCase()) {
            case "numeric":
            default:
                jPanelString.setVisible(false);
                jPanelArray.setVisible(false);
                break;
            case "array":
                jPanelString.setVisible(false);
                // tag.number must hold a decimal integer here, or Integer.valueOf throws out of
                // the constructor. When the value differs from the model's 10, this fires the
                // array spinner's listener, which writes it back as a plain integer string; for
                // example "007" becomes "7".
                jSpinnerArray.setValue(Integer.valueOf(tag.number));
                break;
            case "string":
                jPanelArray.setVisible(false);

                //sestavi rozbalovaci nabidku
                jComboBoxType.removeAllItems();
                for (ProjectData.DataTypeString type2 : ProjectData.dataTypeString) {
                    // The Automatic entry is matched by its non-localized name and left out of the
                    // list, so it cannot be chosen here.
                    if (!type2.name.equalsIgnoreCase("Automatic")) {
                        jComboBoxType.addItem(type2.nameLoc);
                    }

                }

                // The label of the type to preselect. It stays GENERAL when neither the saved
                // params nor a connection gives another type.
                String type = bundle.getString("GENERAL");

                //jelikoz muze byt nastaven i spojeni
                //tak precti i ten
                if (tag.params != null) {
                    switch (tag.params.name.toLowerCase()) {
                        case "ethernet/ip":
                            type = bundle.getString("ETHERNETIP");
                            break;
                        case "siemens":
                            type = bundle.getString("SIEMENS");
                            break;
                        case "modbus":
                            type = bundle.getString("MODBUS");
                            break;
                        case "opc":
                            type = bundle.getString("OPC");
                            break;
                        case "general":
                            type = bundle.getString("GENERAL");
                            break;
                        default:
                            type = bundle.getString("GENERAL");
                            break;
                    }
                } else {
                    //grupa
                    String[] grupa = tag.tag.split("@");
                    if (grupa != null && grupa.length >= 2) {
                        ProjectData.spojeniAll spoj;
                        // The connection's PLC type number picks the label. An unknown connection
                        // leaves GENERAL, and an unlisted PLC type sets GENERAL explicitly.
                        if ((spoj = project.getData().getSpoj(grupa[1])) != null) {
                            if (spoj.getPlcType() == ProjectData.TYPE_Control.no
                                    || spoj.getPlcType() == ProjectData.TYPE_Compact.no
                                    || spoj.getPlcType() == ProjectData.TYPE_Micro.no
                                    || spoj.getPlcType() == ProjectData.TYPE_SLC500.no
                                    || spoj.getPlcType() == ProjectData.TYPE_PLC5.no) {
                                type = bundle.getString("ETHERNETIP");
                            } else if (spoj.getPlcType() == ProjectData.TYPE_S7.no
                                    || spoj.getPlcType() == ProjectData.TYPE_S7New.no) {
                                type = bundle.getString("SIEMENS");
                            } else if (spoj.getPlcType() == ProjectData.TYPE_OPCUA.no) {
                                type = bundle.getString("OPC");
                            } else if (spoj.getPlcType() == ProjectData.TYPE_MB.no
                                    || spoj.getPlcType() == ProjectData.TYPE_MBSer.no) {
                                type = bundle.getString("MODBUS");
                            } else {
                                type = bundle.getString("GENERAL");
                            }
                        }
                    }
                }

                // Selects the combo entry whose localized name equals the chosen label, ignoring
                // case. If none matches, the combo keeps the first entry that was added, which
                // adding already selected.
                for (ProjectData.DataTypeString type2 : ProjectData.dataTypeString) {
                    if (type.equalsIgnoreCase(type2.nameLoc)) {
                        jComboBoxType.setSelectedItem(type2.nameLoc);
                        break;
                    }
                }

                if (tag.params != null) {
                    try {
                        // A null length makes the spinner model throw, and the catch falls back to
                        // 10, the same default used when no params exist.
                        jSpinnerLength.setValue(tag.params.length);
                    } catch (Exception ex) {
                        jSpinnerLength.setValue(10);
                    }

                    // If reading the saved end count fails, the count stays 0.
                    int ends = 0;
                    try {
                        ends = tag.params.ends;
                    } catch (Exception ex) {
                        //sem nic
                    }

                    // Negative counts are clamped to 0, the spinner's minimum.
                    if (ends < 0) {
                        ends = 0;
                    }
                    try {
                        jSpinnerEnds.setValue(ends);
                    } catch (Exception ex) {
                        jSpinnerEnds.setValue(0);
                    }

                    // Exactly 16 selects the 16-bit button and any other value selects 8-bit. A
                    // missing value keeps the 8-bit default set in initComponents.
                    if (tag.params.bits != null) {
                        if (tag.params.bits == 16) {
                            jRadioButtonBit16.setSelected(true);
                        } else {
                            jRadioButtonBit8.setSelected(true);
                        }
                    }
                } else {
                    // With no params the controls get the same defaults as the spinner models and
                    // the radio group: length 10, no ends, 8-bit.
                    jSpinnerLength.setValue(10);
                    jSpinnerEnds.setValue(0);
                    jRadioButtonBit8.setSelected(true);
                }

                break;

        }

        // From here on, each saveTag call triggered by a listener writes to the tag.
        isLoading = false;
    }

    // Called by each string control listener and by the OK button, so the tag changes as soon as a
    // value changes, not only on OK.
    private void saveTag() {
        if (isLoading) {
            return;
        }

        try {
            // The selected localized label is matched exactly, including case, against nameLoc. A
            // null selection throws here; the exception is caught below and the tag stays
            // unchanged.
            String updateType = (String) jComboBoxType.getSelectedItem();

            for (ProjectData.DataTypeString type : ProjectData.dataTypeString) {
                if (updateType.equals(type.nameLoc)) {
                    // A fresh params object replaces the old one, so saved values not set here are
                    // dropped from the tag.
                    ProjectData.paramsData params = new ProjectData.paramsData();
                    params.length = (Integer) jSpinnerLength.getValue();
                    params.lengthText = params.length.toString();
                    params.name = type.name;
                    params.ends = 0;

                    // The type number decides which extra fields are kept: 0 and 3 store bit width
                    // and end count, 4 stores only the end count, and any other or null number
                    // leaves bits unset and ends at 0. For example, type 3 with 16-bit, length 20
                    // and ends 13 gives bits 16, ends 13, length 20 and lengthText "20".
                    if (type.number != null) {
                        switch (type.number) {
                            case 0:
                            case 3:
                                params.bits = jRadioButtonBit8.isSelected() ? 8 : 16;
                                params.ends = (Integer) jSpinnerEnds.getValue();
                                break;
                            case 4:
                                params.ends = (Integer) jSpinnerEnds.getValue();
                                break;
                        }
                    }

                    tag.params = params;

                    // The visible panel decides which spinner supplies tag.number. In string mode
                    // it is the length, so length 20 gives "20". The array branch runs only when
                    // the string panel is hidden.
                    if (jPanelString.isVisible()) {
                        tag.number = ((Integer) jSpinnerLength.getValue()).toString();
                    } else if (jPanelArray.isVisible()) {
                        tag.number = ((Integer) jSpinnerArray.getValue()).toString();
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            data.printStackTrace(ex);
        }
    }

    @SuppressWarnings({"unchecked", "MagicConstant"})
    private void initComponents() {
        // Creates and lays out all widgets. Listeners are attached here, but saveTag ignores them
        // until the constructor clears isLoading.
        buttonGroupBit = new ButtonGroup();
        jButtonOK = new JButton();
        jPanelString = new JPanel();
        jRadioButtonBit16 = new JRadioButton();
        jRadioButtonBit8 = new JRadioButton();
        jLabelBit = new JLabel();
        jSpinnerEnds = new JSpinner();
        jLabelEnds = new JLabel();
        jSpinnerLength = new JSpinner();
        jLabel4 = new JLabel();
        jLabel3 = new JLabel();
        jComboBoxType = new JComboBox<>();
        jPanelArray = new JPanel();
        jLabel1 = new JLabel();
        jSpinnerArray = new JSpinner();
        jButtonOnlineHelp = new JButton();

        // Closing with the window button only disposes the dialog. Because saveTag runs on each
        // change, edits made before closing are already in the tag.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(NbBundle.getMessage(TypeJDialog.class, "TypeJDialog.title")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jButtonOK, NbBundle.getMessage(TypeJDialog.class, "TypeJDialog.jButtonOK.text")); // NOI18N
        // OK writes the tag once more from the current controls, then closes the dialog.
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveTag();
                dispose();
            }
        });

        jPanelString.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(TypeJDialog.class, "TypeJDialog.jPanelString.border.title"))); // NOI18N
        jPanelString.setPreferredSize(new Dimension(100, 137));

        buttonGroupBit.add(jRadioButtonBit16);
        org.openide.awt.Mnemonics.setLocalizedText(jRadioButtonBit16, NbBundle.getMessage(TypeJDialog.class, "TypeJDialog.jRadioButtonBit16.text")); // NOI18N
        jRadioButtonBit16.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveTag();
            }
        });

        buttonGroupBit.add(jRadioButtonBit8);
        // 8-bit is the default choice, which the constructor keeps when saved params have no bit
        // width.
        jRadioButtonBit8.setSelected(true);
        org.openide.awt.Mnemonics.setLocalizedText(jRadioButtonBit8, NbBundle.getMessage(TypeJDialog.class, "TypeJDialog.jRadioButtonBit8.text")); // NOI18N
        jRadioButtonBit8.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveTag();
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabelBit, NbBundle.getMessage(TypeJDialog.class, "TypeJDialog.jLabelBit.text")); // NOI18N

        // The end count ranges from 0 to 255 and starts at 0.
        jSpinnerEnds.setModel(new SpinnerNumberModel(0, 0, 255, 1));
        jSpinnerEnds.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                saveTag();
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabelEnds, NbBundle.getMessage(TypeJDialog.class, "TypeJDialog.jLabelEnds.text")); // NOI18N

        // The length ranges from 1 to 255 and starts at 10.
        jSpinnerLength.setModel(new SpinnerNumberModel(10, 1, 255, 1));
        jSpinnerLength.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                saveTag();
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel4, NbBundle.getMessage(TypeJDialog.class, "TypeJDialog.jLabel4.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabel3, NbBundle.getMessage(TypeJDialog.class, "TypeJDialog.jLabel3.text")); // NOI18N

        // Placeholder entries. The constructor replaces them only for string tags; for other tags
        // the combo is hidden along with its panel.
        jComboBoxType.setModel(new DefaultComboBoxModel<>(new String[] {"Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxType.setFocusable(false);
        // Runs for both the deselected and the selected item of a change, so saveTag can run twice
        // per selection. OPC shows only the end count, GENERAL and MODBUS show both end count and
        // bit width, and any other label hides both.
        jComboBoxType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boolean isEnds = false;
                boolean isBit = false;
                try {
                    if (((String) jComboBoxType.getSelectedItem()).equalsIgnoreCase(bundle.getString("OPC"))) {
                        isEnds = true;
                    } else if (((String) jComboBoxType.getSelectedItem()).equalsIgnoreCase(bundle.getString("GENERAL"))
                            || ((String) jComboBoxType.getSelectedItem()).equalsIgnoreCase(bundle.getString("MODBUS"))) {
                        isEnds = true;
                        isBit = true;
                    }

                    jLabelEnds.setVisible(isEnds);
                    jSpinnerEnds.setVisible(isEnds);

                    jLabelBit.setVisible(isBit);
                    jRadioButtonBit8.setVisible(isBit);
                    jRadioButtonBit16.setVisible(isBit);
                } catch (Exception ex) {
                    data.printStackTrace(ex);
                }

                saveTag();
            }
        });

        // Rows from top to bottom: type, length, end count, bit width; the labels share one column
        // so the inputs line up.
        GroupLayout jPanelStringLayout = new GroupLayout(jPanelString);
        jPanelString.setLayout(jPanelStringLayout);
        jPanelStringLayout.setHorizontalGroup(
            jPanelStringLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelStringLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelStringLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelStringLayout.createSequentialGroup()
                        .addGroup(jPanelStringLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel4)
                            .addComponent(jLabel3))
                        .addGap(18, 18, 18)
                        .addGroup(jPanelStringLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jComboBoxType, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jSpinnerLength, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanelStringLayout.createSequentialGroup()
                        .addComponent(jLabelBit)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonBit8)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonBit16))
                    .addGroup(jPanelStringLayout.createSequentialGroup()
                        .addComponent(jLabelEnds)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSpinnerEnds, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(71, Short.MAX_VALUE))
        );
        jPanelStringLayout.setVerticalGroup(
            jPanelStringLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanelStringLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addGroup(jPanelStringLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jComboBoxType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelStringLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jSpinnerLength, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelStringLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelEnds)
                    .addComponent(jSpinnerEnds, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelStringLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelBit)
                    .addComponent(jRadioButtonBit8)
                    .addComponent(jRadioButtonBit16))
                .addGap(8, 8, 8))
        );

        // Holds only the array size spinner and is shown only for array tags.
        jPanelArray.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(TypeJDialog.class, "TypeJDialog.jPanelArray.border.title"))); // NOI18N
        jPanelArray.setMinimumSize(new Dimension(100, 69));
        jPanelArray.setPreferredSize(new Dimension(100, 69));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel1, NbBundle.getMessage(TypeJDialog.class, "TypeJDialog.jLabel1.text")); // NOI18N

        // The array size starts at 10, has a minimum of 1 and has no upper bound.
        jSpinnerArray.setModel(new SpinnerNumberModel(Integer.valueOf(10), Integer.valueOf(1), null, Integer.valueOf(1)));
        // Writes tag.number directly instead of going through saveTag, so it is not blocked by
        // isLoading and leaves tag.params untouched.
        jSpinnerArray.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                tag.number = ((Integer) jSpinnerArray.getValue()).toString();
            }
        });

        GroupLayout jPanelArrayLayout = new GroupLayout(jPanelArray);
        jPanelArray.setLayout(jPanelArrayLayout);
        jPanelArrayLayout.setHorizontalGroup(
            jPanelArrayLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelArrayLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSpinnerArray, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(88, Short.MAX_VALUE))
        );
        jPanelArrayLayout.setVerticalGroup(
            jPanelArrayLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelArrayLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelArrayLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jSpinnerArray, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jButtonOnlineHelp.setIcon(new ImageIcon(getClass().getResource("/org/renvimex/datamodule/icon/about.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButtonOnlineHelp, NbBundle.getMessage(TypeJDialog.class, "TypeJDialog.jButtonOnlineHelp.text")); // NOI18N
        jButtonOnlineHelp.setToolTipText(NbBundle.getMessage(TypeJDialog.class, "TypeJDialog.jButtonOnlineHelp.toolTipText")); // NOI18N
        jButtonOnlineHelp.setFocusPainted(false);
        jButtonOnlineHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Opens the help topic for this dialog by its fixed identifier.
                openHelp.openHelp("141");
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The help and OK buttons share a bottom row beneath the two panels. The gap above the
        // buttons takes any extra height, and the gap between the buttons takes any extra width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelString, GroupLayout.DEFAULT_SIZE, 287, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonOnlineHelp, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonOK))
                    .addComponent(jPanelArray, GroupLayout.DEFAULT_SIZE, 287, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanelString, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelArray, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonOnlineHelp))
                .addGap(7, 7, 7))
        );

        // Gives both buttons the same height.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {jButtonOK, jButtonOnlineHelp});

        // Sizes the dialog from the preferred sizes before the constructor hides any panel.
        pack();
    }

}
