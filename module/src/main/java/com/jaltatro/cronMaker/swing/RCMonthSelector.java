/*
 * Combo box whose choices are the Month constants, in declaration order.
 */
package com.jaltatro.cronMaker.swing;

import buoy.widget.BComboBox;

import com.jaltatro.cronMaker.domain.Month;

public class RCMonthSelector extends BComboBox {

    public RCMonthSelector() {
        super(Month.values());
    }

}
