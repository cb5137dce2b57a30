/*
 * Checked input error for a months entry, built without message or cause.
 */
package com.jaltatro.cronMaker.swing.exception;

public class InvalidMonthsEntryException extends InvalidInputFormatException {

    private static final long serialVersionUID = 1L;
}
