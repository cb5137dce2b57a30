/*
 * Each time the action fires, it creates a new ohenDialog with arguments null and true and shows
 * it.
 */
package org.renvimex.ohen.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

import org.renvimex.ohen.ohenDialog;

public final class licenseAction extends AbstractAction implements ActionListener {
	@Override
	public final void actionPerformed(ActionEvent e)
	{
	    // No reference is kept, so every event builds a separate dialog.
	    ohenDialog dialog = new ohenDialog(null, true);
	    dialog.setVisible(true);
	}

}
