/*
 * Display texts for false and true, defaulting to the literal words.
 */
package org.renvimex.datamodule.objects;

/**
 * Parametr logickeho tagu: texty pro hodnoty false a true.
 */
public class BoolData {

    public String falseText = "false";
    public String trueText = "true";
}
