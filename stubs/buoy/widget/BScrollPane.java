/*
 * Stand-in for the buoy UI toolkit (buoy.widget.BScrollPane), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.widget;

import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * One widget in a scrolled view.
 */
public class BScrollPane extends WidgetContainer {

    public BScrollPane(Widget content) {
        component = new JScrollPane(content.getComponent());
        content.parent = this;
    }

    public void setPreferredViewSize(Dimension size) {
        ((JScrollPane) component).getViewport().setPreferredSize(size);
    }

    //obsah sleduje sirku pohledu, bez vodorovneho posuvniku
    public void setForceWidth(boolean force) {
        ((JScrollPane) component).setHorizontalScrollBarPolicy(force ? JScrollPane.HORIZONTAL_SCROLLBAR_NEVER : JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }
}
