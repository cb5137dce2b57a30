/*
 * Named expression element. Each subclass decides in pushValue how its name becomes a number on
 * the evaluation stack, given the variables map.
 */
package org.renvimex.datamodule.math;

import java.util.Map;
import java.util.Stack;

/**
 * Pojmenovany prvek vyrazu, ktery pri vycisleni vlozi svou hodnotu na zasobnik.
 */
abstract class Symbol extends Element {

    private final String name;

    Symbol(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    abstract void pushValue(Stack<Double> stack, Map<String, Double> variables);
}
