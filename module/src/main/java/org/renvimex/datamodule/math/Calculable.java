/*
 * Contract for a compiled expression: expose its text, accept named variables, and compute a
 * double result.
 */
package org.renvimex.datamodule.math;

/**
 * Prelozeny vyraz, ktery lze vycislit s hodnotami promennych.
 */
public interface Calculable {

    double calculate(double... values);

    double calculate();

    String getExpression();

    void setVariable(String name, double value);
}
