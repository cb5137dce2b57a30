/*
 * Stand-in for the buoy UI toolkit (buoy.widget.BFrame), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.widget;

import buoy.event.WindowClosingEvent;

import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * A top-level window with one content widget; closing it sends a WindowClosingEvent.
 */
public class BFrame extends WidgetContainer {

    public BFrame(String title) {
        JFrame frame = new JFrame(title);
        frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                dispatchEvent(new WindowClosingEvent(BFrame.this));
            }
        });
        component = frame;
    }

    @Override
    public JFrame getComponent() {
        return (JFrame) component;
    }

    public void setBounds(Rectangle bounds) {
        component.setBounds(bounds);
    }

    public void setContent(Widget content) {
        getComponent().setContentPane((java.awt.Container) content.getComponent());
        content.parent = this;
    }

    public void pack() {
        getComponent().pack();
    }

    public void dispose() {
        getComponent().dispose();
    }

    @Override
    public void layoutChildren() {
        getComponent().getContentPane().revalidate();
        component.repaint();
    }
}
