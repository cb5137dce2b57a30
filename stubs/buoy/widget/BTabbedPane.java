/*
 * Stand-in for the buoy UI toolkit (buoy.widget.BTabbedPane), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.widget;

import javax.swing.JTabbedPane;

/**
 * Widgets on tabs.
 */
public class BTabbedPane extends WidgetContainer {

    public BTabbedPane() {
        component = new JTabbedPane();
    }

    public void add(Widget w, String title) {
        ((JTabbedPane) component).addTab(title, w.getComponent());
        w.parent = this;
    }

    public void setSelectedTab(int index) {
        ((JTabbedPane) component).setSelectedIndex(index);
    }

    public int getSelectedTab() {
        return ((JTabbedPane) component).getSelectedIndex();
    }
}
