/*
 * Stand-in for the buoy UI toolkit (buoy.widget.Widget), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.widget;

import buoy.event.EventSource;

import java.awt.Component;

/**
 * A user interface element around a Swing component.
 */
public abstract class Widget extends EventSource {

    protected Component component;
    WidgetContainer parent;

    public Component getComponent() {
        return component;
    }

    public WidgetContainer getParent() {
        return parent;
    }

    public void setVisible(boolean visible) {
        component.setVisible(visible);
    }
}
