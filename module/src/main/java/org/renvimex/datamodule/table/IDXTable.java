package org.renvimex.datamodule.table;

import javax.swing.JTable;

/**
 * Tabulka editoru projektu (radky s identifikatory tagu).
 */
public class IDXTable extends JTable {
}
