/*
 * Stand-in for the buoy UI toolkit (buoy.widget.RadioButtonGroup), which no package registry serves: a small Swing
 * implementation of only the members the cron maker calls.
 */
package buoy.widget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Radio buttons of which one is selected, in the order they were made.
 */
public class RadioButtonGroup {

    private final ButtonGroup group = new ButtonGroup();
    private final List<BRadioButton> buttons = new ArrayList<>();

    public RadioButtonGroup() {
    }

    void add(BRadioButton button) {
        buttons.add(button);
        group.add((JRadioButton) button.getComponent());
    }

    //vybrane tlacitko, nebo null
    public Object getSelection() {
        for (BRadioButton b : buttons) {
            if (((JRadioButton) b.getComponent()).isSelected()) {
                return b;
            }
        }
        return null;
    }

    public Iterator getRadioButtons() {
        return buttons.iterator();
    }
}
