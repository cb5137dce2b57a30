/*
 * Fills a Swing combo box with the names of functions declared in a script text, in place of
 * whatever the box held before.
 */
package org.renvimex.datamodule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;

/**
 * Vyhledani funkci ve skriptu pohledu.
 */
public class FindScriptFunctions {

    /**
     * Group 1 needs an identifier after function and whitespace, so anonymous function expressions
     * add no item.
     */
    private static final Pattern FUNCTION = Pattern.compile("\\bfunction\\s+([A-Za-z_$][\\w$]*)\\s*\\(");

    //naplni nabidku jmeny funkci deklarovanych ve skriptu (v poradi vyskytu)
    public void setScriptFunction(JComboBox combo, String js) {
        combo.removeAllItems();
        Matcher m = FUNCTION.matcher(js);
        while (m.find()) {
            combo.addItem(m.group(1));
        }
    }
}
