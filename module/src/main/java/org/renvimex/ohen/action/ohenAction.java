/*
 * Adds an entry to the platform's Help menu that, when chosen, opens an ohenDialog owned by the
 * main application window.
 */
package org.renvimex.ohen.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

import org.renvimex.ohen.ohenDialog;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.windows.WindowManager;

/**
 * The leading # makes the display name a resource bundle key, and position 1450 orders the entry
 * among other Help menu items.
 */
@ActionID(category = "Help", id = "org.renvimex.ohen.action.ohenAction")
@ActionRegistration(displayName = "#CTL_ohenAction")
@ActionReference(path = "Menu/Help", position = 1450)
public final class ohenAction extends AbstractAction implements ActionListener {

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Each event builds a new dialog; no instance is kept between calls.
        ohenDialog dialog = new ohenDialog(WindowManager.getDefault().getMainWindow(), true);       
        dialog.setVisible(true);
                    
    }
}
