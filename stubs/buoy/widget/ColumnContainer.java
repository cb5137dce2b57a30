/*
 * Stand-in for the buoy UI toolkit (buoy.widget.ColumnContainer), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.widget;

/**
 * Widgets in one column.
 */
public class ColumnContainer extends WidgetContainer {

    private int count = 0;

    public ColumnContainer() {
        component = gridPanel();
    }

    public void add(Widget w) {
        add(w, defaultLayout);
    }

    public void add(Widget w, LayoutInfo layout) {
        addChild(w, 0, count++, layout);
    }
}
