/*
 * Small dialog showing a bundle message above an indeterminate progress bar, centred on its
 * parent. showDialog and hideDialog only queue the visibility change on the Swing event thread, so
 * loading code may call them from any thread. The change happens later, not before they return.
 */
package org.renvimex.datamodule.dialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Nemodalni dialog "otevira se projekt", zobrazeny behem nacitani projektu.
 */
public class OpenProjectJDialog extends JDialog {

    public OpenProjectJDialog(Frame parent, boolean modal) {
        super(parent, modal);
        ResourceBundle bundle = ResourceBundle.getBundle("org/renvimex/datamodule/dialog/Bundle");
        setTitle(bundle.getString("OpenProjectJDialog.title"));
        JLabel jLabel1 = new JLabel(bundle.getString("OpenProjectJDialog.jLabel1.text"));
        jLabel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JProgressBar jProgressBar1 = new JProgressBar();
        jProgressBar1.setIndeterminate(true);
        getContentPane().add(jLabel1, BorderLayout.CENTER);
        getContentPane().add(jProgressBar1, BorderLayout.SOUTH);
        // The window's close button does nothing; only hideDialog removes the dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        pack();
        setLocationRelativeTo(parent);
    }

    public void showDialog() {
        SwingUtilities.invokeLater(() -> setVisible(true));
    }

    public void hideDialog() {
        SwingUtilities.invokeLater(() -> setVisible(false));
    }
}
