/*
 * Input error that keeps the rejected minutes text, readable through getMinutes. It may also wrap
 * the exception that caused the rejection.
 */
package com.jaltatro.cronMaker.swing.exception;

public class InvalidMinutesEntryException extends InvalidInputFormatException {

    private static final long serialVersionUID = 1L;

    private String minutes;

    public InvalidMinutesEntryException(String minutes) {
        this.minutes = minutes;
    }

    public InvalidMinutesEntryException(String minutes, Exception e) {
        super(e);
        this.minutes = minutes;
    }

    public String getMinutes() {
        return minutes;
    }
    
}
