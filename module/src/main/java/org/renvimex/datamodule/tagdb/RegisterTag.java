/*
 * Asks the user for the missing half of a tag-alias pair and stores the pair in the project's tag
 * database. For a tag, the constructor prefills an unused alias; for an alias, it prefills the
 * alias joined with the connection by addConn2Tag. OK runs register, which checks the pair, writes
 * the database file and hides the dialog. showDialog blocks while the modal dialog is shown, then
 * disposes it and reports whether a pair was stored.
 */
package org.renvimex.datamodule.tagdb;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.renvimex.datamodule.data;
import org.renvimex.datamodule.project.Project;

/**
 * Dialog, ktery zaregistruje chybejici tag (zada se jeho alias) nebo alias (zada se jeho tag) do
 * databaze tagu projektu.
 */
public class RegisterTag extends JDialog {

    private final Project project;
    private final boolean isTag;
    private final String name;
    private final JTextField jTextFieldValue = new JTextField(30);
    private final JButton jButtonOK;
    private boolean registered = false;

    public RegisterTag(Frame parent, boolean modal, Project project, String tagOrAlias, String conn, boolean isTag) {
        super(parent, modal);
        ResourceBundle bundle = ResourceBundle.getBundle("org/renvimex/datamodule/tagdb/Bundle");
        this.project = project;
        this.isTag = isTag;
        this.name = tagOrAlias;
        setTitle(bundle.getString("RegisterTag.title"));

        // The alias starts from removeConnFromTag's result, and addIndex2Text is applied until the
        // database no longer has it. For example, if Pump is taken, Pump_1 is tried next, then
        // Pump_2.
        String alias = isTag ? data.removeConnFromTag(tagOrAlias) : tagOrAlias;
        while (isTag && project.getData().db.hasAlias(alias)) {
            alias = data.addIndex2Text(alias);
        }
        jTextFieldValue.setText(isTag ? alias : data.addConn2Tag(tagOrAlias, conn));

        JPanel jPanelFields = new JPanel(new GridLayout(2, 2, 5, 5));
        jPanelFields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanelFields.add(new JLabel(bundle.getString(isTag ? "RegisterTag.tag" : "RegisterTag.alias")));
        jPanelFields.add(new JLabel(tagOrAlias));
        jPanelFields.add(new JLabel(bundle.getString(isTag ? "RegisterTag.alias" : "RegisterTag.tag")));
        jPanelFields.add(jTextFieldValue);

        jButtonOK = new JButton(bundle.getString("RegisterTag.ok"));
        jButtonOK.addActionListener(e -> register());
        JButton jButtonCancel = new JButton(bundle.getString("RegisterTag.cancel"));
        jButtonCancel.addActionListener(e -> setVisible(false));
        JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        jPanelButtons.add(jButtonOK);
        jPanelButtons.add(jButtonCancel);

        getContentPane().add(jPanelFields, BorderLayout.CENTER);
        getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(jButtonOK);
        pack();
        setLocationRelativeTo(parent);
    }

    //zapise tag s aliasem do databaze; alias musi byt novy a tag ve tvaru jmeno@spojeni
    private void register() {
        String value = jTextFieldValue.getText().trim();
        String alias = isTag ? value : name;
        String tag = isTag ? name : value;
        // The pair is rejected if the alias is empty or already present, if the tag does not split
        // at @ into exactly two parts (T1 and a@b@c both fail), or if the tag is already indexed.
        // The dialog then stays open and the field gets focus.
        if (alias.isEmpty() || project.getData().db.hasAlias(alias) || tag.split("@", -1).length != 2 || project.getData().db.hasTag(tag)) {
            jTextFieldValue.requestFocus();
            return;
        }
        project.getData().db.addValue(alias, tag);
        // The pair is written to the file at once, and registered is set only after the write.
        project.getData().writeTagDb();
        registered = true;
        setVisible(false);
    }

    //true, kdyz uzivatel tag zaregistroval, false po zruseni
    public boolean showDialog() {
        // On a modal dialog, setVisible blocks until OK or Cancel hides it, so registered already
        // holds the outcome when it is read.
        setVisible(true);
        dispose();
        return registered;
    }
}
