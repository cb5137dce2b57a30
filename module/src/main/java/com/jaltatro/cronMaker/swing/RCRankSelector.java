/*
 * Combo box offering the four Rank constants, First through Fourth.
 */
package com.jaltatro.cronMaker.swing;

import buoy.widget.BComboBox;

import com.jaltatro.cronMaker.domain.Rank;

public class RCRankSelector extends BComboBox {

    public RCRankSelector() {
        super(Rank.values());
    }

}
