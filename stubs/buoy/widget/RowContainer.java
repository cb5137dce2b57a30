/*
 * Stand-in for the buoy UI toolkit (buoy.widget.RowContainer), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.widget;

import javax.swing.JPanel;

/**
 * Widgets in one row.
 */
public class RowContainer extends WidgetContainer {

    private int count = 0;

    public RowContainer() {
        component = gridPanel();
    }

    public void add(Widget w) {
        addChild(w, count++, 0, defaultLayout);
    }

    @Override
    public JPanel getComponent() {
        return (JPanel) component;
    }
}
