/*
 * Stand-in for the buoy UI toolkit (buoy.widget.BTextField), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.widget;

import javax.swing.JTextField;

public class BTextField extends Widget {

    public BTextField(String text, int columns) {
        component = new JTextField(text, columns);
    }

    public BTextField(int columns) {
        this("", columns);
    }

    public String getText() {
        return ((JTextField) component).getText();
    }

    public void setText(String text) {
        ((JTextField) component).setText(text);
    }
}
