/*
 * Stand-in for the buoy UI toolkit (buoy.widget.FormContainer), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.widget;

/**
 * Widgets in a grid of columns and rows.
 */
public class FormContainer extends WidgetContainer {

    /**
     * Ignores cols and rows, which size buoy's grid.
     */
    public FormContainer(int cols, int rows) {
        component = gridPanel();
    }

    public void add(Widget w, int col, int row) {
        add(w, col, row, defaultLayout);
    }

    public void add(Widget w, int col, int row, LayoutInfo layout) {
        addChild(w, col, row, layout);
    }
}
