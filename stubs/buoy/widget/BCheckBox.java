/*
 * Stand-in for the buoy UI toolkit (buoy.widget.BCheckBox), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.widget;

import javax.swing.JCheckBox;

public class BCheckBox extends Widget {

    public BCheckBox(String text, boolean state) {
        component = new JCheckBox(text, state);
    }

    public boolean getState() {
        return ((JCheckBox) component).isSelected();
    }

    public void setState(boolean state) {
        ((JCheckBox) component).setSelected(state);
    }
}
