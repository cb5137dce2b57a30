/*
 * Builds a read-only text summary of the license state when the dialog is constructed. It runs a
 * fresh license check, fills in the hardware ID if none is cached, and lists that ID and the
 * program version. A passing check with a loaded license adds the name, the license version and
 * both dates. Otherwise the failure code selects a FAILURE- message from the bundle. Close
 * disposes the dialog.
 */
package org.renvimex.ohen;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.renvimex.ohen.hwid.hwid;

/**
 * Dialog licence: hardwarove ID, stav licence s duvodem neplatnosti a udaje platne licence.
 */
public class ohenDialog extends JDialog {

    private final ResourceBundle bundle = ResourceBundle.getBundle("org/renvimex/ohen/Bundle");

    public ohenDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(bundle.getString("ohenDialog.title"));
        // The check comes first; the license and failure fields read below are the ohen statics as
        // they stand after it.
        boolean valid = new ohen().checkLicense();
        // The hardware ID is computed only when the cached static is empty, and it is then kept in
        // ohen.HWID for later use.
        if (ohen.HWID.isEmpty()) {
            ohen.HWID = new hwid().getHWID();
        }

        StringBuilder text = new StringBuilder();
        text.append(bundle.getString("ohenDialog.hwid")).append(' ').append(ohen.HWID).append('\n');
        text.append(bundle.getString("ohenDialog.version")).append(' ').append(ohen.version).append('\n');
        if (valid && ohen.license != null) {
            text.append(bundle.getString("ohenDialog.valid")).append('\n');
            text.append(bundle.getString("ohenDialog.name")).append(' ').append(ohen.license.getName()).append('\n');
            text.append(bundle.getString("ohenDialog.licenseVersion")).append(' ').append(ohen.license.getVersion()).append('\n');
            text.append(bundle.getString("ohenDialog.issued")).append(' ').append(dateText(ohen.license.getIssueDate())).append('\n');
            text.append(bundle.getString("ohenDialog.expires")).append(' ').append(dateText(ohen.license.getExpireDate())).append('\n');
        } else {
            // The bundle key is built from the code, so code 3 reads FAILURE-3. A code with no
            // matching key makes getString throw MissingResourceException.
            text.append(bundle.getString("ohenDialog.invalid")).append(' ').append(bundle.getString("FAILURE-" + ohen.FailureCode)).append('\n');
        }
        JTextArea jTextAreaInfo = new JTextArea(text.toString());
        jTextAreaInfo.setEditable(false);
        jTextAreaInfo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JButton jButtonClose = new JButton(bundle.getString("ohenDialog.close"));
        jButtonClose.addActionListener(e -> dispose());
        JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        jPanelButtons.add(jButtonClose);

        getContentPane().add(jTextAreaInfo, BorderLayout.CENTER);
        getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }

    //datum, nebo "bez omezeni" pro null
    private String dateText(Date date) {
        // Non-null dates use the default-locale date style of DateFormat.getDateInstance.
        return date == null ? bundle.getString("ohenDialog.unlimited") : DateFormat.getDateInstance().format(date);
    }
}
