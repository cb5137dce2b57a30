/*
 * Stand-in for the buoy UI toolkit (buoy.widget.BOutline), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.widget;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * One widget with a border around it.
 */
public class BOutline extends WidgetContainer {

    public BOutline(Widget content, Border border) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(border);
        panel.add(content.getComponent(), BorderLayout.CENTER);
        content.parent = this;
        component = panel;
    }
}
