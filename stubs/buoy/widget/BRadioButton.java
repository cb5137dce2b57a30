/*
 * Stand-in for the buoy UI toolkit (buoy.widget.BRadioButton), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.widget;

import javax.swing.JRadioButton;

/**
 * A radio button; it joins its group when it is made.
 */
public class BRadioButton extends Widget {

    public BRadioButton(String text, boolean state, RadioButtonGroup group) {
        component = new JRadioButton(text, state);
        group.add(this);
    }
}
