/*
 * Lays out two drop-downs in a row for picking a time of day, one listing the hours 00 to 23 and
 * one the minutes 00 to 59, and turns the selected two-digit labels back into ints on request.
 */
package com.jaltatro.cronMaker.swing;

import buoy.widget.BComboBox;
import buoy.widget.RowContainer;

import javax.swing.JComboBox;

/**
 * Time of day selector: hour (0-23) and minute (0-59), 12:00 at start.
 */
public class RCHourSelector extends RowContainer {

    private final BComboBox hourSelector = new BComboBox(numbers(24));
    private final BComboBox minuteSelector = new BComboBox(numbers(60));

    /**
     * Index 12 selects the label "12" because each label equals its index, while the minute box
     * keeps its first item, "00".
     */
    public RCHourSelector() {
        ((JComboBox) hourSelector.getComponent()).setSelectedIndex(12);
        add(hourSelector);
        add(minuteSelector);
    }

    private static String[] numbers(int count) {
        String[] ret = new String[count];
        for (int i = 0; i < count; i++) {
            ret[i] = String.format("%02d", i);
        }
        return ret;
    }

    public int getHourPart() {
        return Integer.parseInt((String) hourSelector.getSelectedValue());
    }

    public int getMinutePart() {
        return Integer.parseInt((String) minuteSelector.getSelectedValue());
    }
}
