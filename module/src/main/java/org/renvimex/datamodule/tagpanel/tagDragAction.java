/*
 * Toggles the tag panel window from the Window menu and keeps its visibility in a stored flag.
 * Each toggle inverts the flag read from GlobalData, opens or closes the window, then saves the
 * new value.
 */
package org.renvimex.datamodule.tagpanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

import org.renvimex.datamodule.GlobalData;
import org.renvimex.datamodule.data;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Toggles the tag panel window and persists its visibility in GlobalData.
 */
@ActionID(category = "Window", id = "org.renvimex.datamodule.tagpanel.tagDragAction")
@ActionRegistration(displayName = "#CTL_tagDragAction")
@ActionReference(path = "Menu/Window", position = 250)
public final class tagDragAction extends AbstractAction implements ActionListener {
    @Override
    public final void actionPerformed(ActionEvent e) {
        // The new state comes from the stored flag, not from whether the window is open. For
        // example, a stored true closes the window and saves false.
        setBooleanState(!getBooleanState());
    }

    public final String getName() {
        return NbBundle.getMessage(tagDragAction.class, "CTL_tagDragAction");
    }
    
    public final void setBooleanState(boolean newValue) {
        try {
            // The ID must equal the preferredID declared on tagDragTopComponent. If no window is
            // found, the flag is still saved.
            TopComponent win = WindowManager.getDefault().findTopComponent("tagDragTopComponent");
            if (win != null) {
                if(newValue) win.open();
                else win.close();
            }
            
            GlobalData.Data.showTags = newValue;
            GlobalData.writeData();
        }
        catch (Exception ex) {        
            // Any failure is only printed. If writeData throws, the in-memory flag already holds
            // the new value.
            data.printStackTrace(ex);
        }
    }
    
    public final boolean getBooleanState() {
        return GlobalData.Data.showTags;
    }
}
