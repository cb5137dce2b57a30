/*
 * A named Symbol that pushes its current binding from the variable map during evaluation and
 * writes its name when an expression is turned back into text. Equality and hashing both use the
 * name only, so instances with the same name are interchangeable as set or map keys.
 */
package org.renvimex.datamodule.math;

import java.util.Map;
import java.util.Stack;

final class Variable extends Symbol {

    Variable(final String name) {
        super(name);
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof Variable) {
            return super.getName().equals(((Variable) o).getName());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return super.getName().hashCode();
    }

    /**
     * An unset variable throws, so no operator works on missing operands.
     */
    @Override
    final void pushValue(final Stack<Double> stack, final Map<String, Double> variables) {
        final Double value = variables.get(getName());
        if (value == null) {
            throw new IllegalArgumentException(String.format(java.util.ResourceBundle.getBundle("org/renvimex/datamodule/math/Bundle").getString("unset"), getName()));
        }
        stack.push(value);
    }

    @Override
    final void appendTo(final Stack<Element> infix, final StringBuilder sb) {
        // A trailing space separates the name from the next token in the rebuilt text.
        sb.append(getName()).append(" ");
    }

}
