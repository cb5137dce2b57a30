package org.renvimex.datamodule.math;

import java.util.Stack;

/**
 * Prvek prelozeneho vyrazu.
 */
abstract class Element {

    //pripoji text prvku k infixovemu zapisu
    abstract void appendTo(Stack<Element> infix, StringBuilder sb);
}
