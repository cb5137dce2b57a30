/*
 * Evaluates a stored postfix token list by having each Symbol push its value onto a stack, using a
 * shared map of variable values. Values passed to calculate are written into that map in its
 * iteration order before evaluation. setVariable writes into the same map, so a call with no
 * values uses whatever bindings are already present. The result is the value left on top of the
 * stack.
 */
package org.renvimex.datamodule.math;

import java.util.List;
import java.util.Map;
import java.util.Stack;

final class CompiledExpression implements Calculable {

    private List<Element> tokens;

    private String expression;

    private Map<String, Double> variables;

    public CompiledExpression(final List<Element> tokens, final String expression, final Map<String, Double> variables) {
        this.tokens = tokens;
        this.expression = expression;
        this.variables = variables;
    }

    /**
     * Example: with variables {x, y} iterated as x then y, calculate(2, 3) binds x=2 and y=3
     * before evaluating. A null array skips both checks and keeps the existing bindings.
     */
    public final double calculate(final double... values) {
        // check expected number of variables
        if (variables.isEmpty() && values != null) {
            throw new IllegalArgumentException(java.util.ResourceBundle.getBundle("org/renvimex/datamodule/math/Bundle").getString("novar"));
        }
        if (values != null && values.length != variables.size()) {
            throw new IllegalArgumentException(java.util.ResourceBundle.getBundle("org/renvimex/datamodule/math/Bundle").getString("unequal"));
        }

        // set variable values
        int i = 0;
        if (variables.size() > 0 && values != null) {
            for (final Map.Entry<String, Double> entry : variables.entrySet()) {
                entry.setValue(values[i++]);
            }
        }

        // process tokens one after the other
        final Stack<Double> stack = new Stack<Double>();
        // Each token is cast to Symbol, so the list may only hold Symbol subclasses; otherwise a
        // ClassCastException is thrown.
        for (final Element t : tokens) {
            ((Symbol) t).pushValue(stack, variables);
        }

        return stack.pop();
    }

    public final String getExpression() {
        return expression;
    }

    /**
     * A new name increases the map size, so later positional calls must supply one more value.
     */
    public final void setVariable(final String name, final double value) {
        variables.put(name, value);
    }

    public final double calculate() {
        // The cast passes a null array rather than an empty one, which selects the path that keeps
        // the existing bindings.
        return calculate((double[]) null);
    }

}
