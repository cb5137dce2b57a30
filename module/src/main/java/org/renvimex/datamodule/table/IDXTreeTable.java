package org.renvimex.datamodule.table;

import org.netbeans.swing.outline.Outline;

/**
 * Stromova tabulka editoru projektu (radky s identifikatory tagu).
 */
public class IDXTreeTable extends Outline {
}
