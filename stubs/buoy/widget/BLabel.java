/*
 * Stand-in for the buoy UI toolkit (buoy.widget.BLabel), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.widget;

import javax.swing.JLabel;

public class BLabel extends Widget {

    public BLabel() {
        this("");
    }

    public BLabel(String text) {
        component = new JLabel(text);
    }

    public void setText(String text) {
        ((JLabel) component).setText(text);
    }
}
