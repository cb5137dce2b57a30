/*
 * Stand-in for the buoy UI toolkit (buoy.widget.BComboBox), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.widget;

import javax.swing.JComboBox;

/**
 * A drop-down list; the first item starts selected.
 */
public class BComboBox extends Widget {

    public BComboBox(Object[] items) {
        component = new JComboBox<Object>(items);
    }

    public Object getSelectedValue() {
        return ((JComboBox) component).getSelectedItem();
    }
}
