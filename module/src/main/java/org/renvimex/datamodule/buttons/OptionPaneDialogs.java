/*
 * Wraps JOptionPane. MessageDialog passes straight through, while OptionDialog replaces the plain
 * option values with JButtons so each can carry an icon and a tooltip. Each button's listener
 * stores the button itself as the pane value. After the modal dialog returns, the chosen button is
 * found again by identity to give its index.
 */
package org.renvimex.datamodule.buttons;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Dialogy se zpravou a s volbou (typy zprav jako JOptionPane: 0 chyba, 1 informace, ...).
 */
public class OptionPaneDialogs {

    public void MessageDialog(Component parent, String message, String title, int messageType) {
        JOptionPane.showMessageDialog(parent, message, title, messageType);
    }

    /**
     * Zobrazi volby jako tlacitka s ikonou a tooltipem; vrati index zvolene volby, -1 pri zavreni.
     */
    public int OptionDialog(Component parent, String message, String title, int optionType, int messageType, Icon icon,
            Object[] options, Object initialValue, Icon[] optionIcons, String[] optionTooltips) {
        final JOptionPane pane = new JOptionPane(message, messageType, optionType, icon);
        JButton[] buttons = new JButton[options.length];
        for (int i = 0; i < options.length; i++) {
            final JButton button = new JButton(String.valueOf(options[i]));
            // The icon and tooltip arrays may be null or shorter than options; buttons without an
            // entry stay plain.
            if (optionIcons != null && i < optionIcons.length) {
                button.setIcon(optionIcons[i]);
            }
            if (optionTooltips != null && i < optionTooltips.length) {
                button.setToolTipText(optionTooltips[i]);
            }
            // Setting the pane value makes the dialog from createDialog close.
            button.addActionListener(e -> pane.setValue(button));
            buttons[i] = button;
            // Matched with equals, so a null entry in options throws NullPointerException.
            if (options[i].equals(initialValue)) {
                pane.setInitialValue(button);
            }
        }
        pane.setOptions(buttons);
        JDialog dialog = pane.createDialog(parent, title);
        dialog.setVisible(true);
        dialog.dispose();
        for (int i = 0; i < buttons.length; i++) {
            // Closing the window leaves a value that is not one of the buttons, which gives -1.
            if (buttons[i] == pane.getValue()) {
                return i;
            }
        }
        return -1;
    }
}
