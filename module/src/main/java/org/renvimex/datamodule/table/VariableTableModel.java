package org.renvimex.datamodule.table;

import javax.swing.table.DefaultTableModel;

/**
 * Model tabulky promennych skriptu.
 */
public class VariableTableModel extends DefaultTableModel {
}
