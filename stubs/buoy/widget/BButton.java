/*
 * Stand-in for the buoy UI toolkit (buoy.widget.BButton), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.widget;

import buoy.event.CommandEvent;

import javax.swing.JButton;

/**
 * A button; pressing it sends a CommandEvent.
 */
public class BButton extends Widget {

    public BButton(String text) {
        JButton button = new JButton(text);
        button.addActionListener(e -> dispatchEvent(new CommandEvent(this)));
        component = button;
    }
}
