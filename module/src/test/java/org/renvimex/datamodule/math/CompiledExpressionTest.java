/*
 * Checks that a CompiledExpression holding two Variable elements reads and writes its variables
 * through the map passed at construction. The test expects positional arguments to calculate to
 * fill the variables in the map's insertion order, and the result to be the value of the last
 * element. A wrong argument count, or a variable missing from the map, must raise
 * IllegalArgumentException.
 */
package org.renvimex.datamodule.math;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CompiledExpressionTest {

    @Test
    void evaluatesWithVariables() {
        Map<String, Double> vars = new LinkedHashMap<>();
        vars.put("x", 0.0);
        vars.put("y", 0.0);
        Calculable expr = new CompiledExpression(Arrays.<Element>asList(new Variable("x"), new Variable("y")), "x y", vars);
        // The call binds x=3 and y=7, and the expected 7.0 is the value of y.
        assertEquals(7.0, expr.calculate(3.0, 7.0));
        expr.setVariable("y", 9.0);
        // With no arguments the values already in the map are used, so y set to 9 gives 9.
        assertEquals(9.0, expr.calculate());
        assertEquals("x y", expr.getExpression());
        // One argument for two variables is rejected rather than filling only x.
        assertThrows(IllegalArgumentException.class, () -> expr.calculate(1.0));
        Calculable none = new CompiledExpression(Arrays.<Element>asList(), "", new LinkedHashMap<>());
        // An expression with no variables rejects any argument at all.
        assertThrows(IllegalArgumentException.class, () -> none.calculate(1.0));
        // a variable without a value is an error, not a missing operand
        Calculable unset = new CompiledExpression(Arrays.<Element>asList(new Variable("x"), new Variable("z")), "x z", new LinkedHashMap<>(Map.of("x", 1.0)));
        assertThrows(IllegalArgumentException.class, () -> unset.calculate());
    }
}
