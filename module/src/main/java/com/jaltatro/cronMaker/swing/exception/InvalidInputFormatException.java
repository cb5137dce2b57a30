/*
 * Abstract checked base for the input errors in this package. A subclass either wraps the
 * exception that caused it or carries no cause.
 */
package com.jaltatro.cronMaker.swing.exception;

public abstract class InvalidInputFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidInputFormatException(Exception e) {
        super(e);
    }

    public InvalidInputFormatException() {
    }
}
