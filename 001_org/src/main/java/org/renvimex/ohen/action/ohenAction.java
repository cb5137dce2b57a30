package org.renvimex.ohen.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

import org.renvimex.ohen.ohenDialog;
import org.openide.windows.WindowManager;

public final class ohenAction extends AbstractAction implements ActionListener {

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Each event builds a new dialog; no instance is kept between calls.
        ohenDialog dialog = new ohenDialog(WindowManager.getDefault().getMainWindow(), true);       
        dialog.setVisible(true);
                    
    }
}
