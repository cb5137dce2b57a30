/*
 * Combo box listing every Day constant, in its declaration order.
 */
package com.jaltatro.cronMaker.swing;

import buoy.widget.BComboBox;

import com.jaltatro.cronMaker.domain.Day;

public class RCWeekDaySelector extends BComboBox {

    public RCWeekDaySelector() {
        super(Day.values());
    }
}
