package com.torrarex.fomobility.exceptions;

/**
 * A progress value was set on a dialog whose style cannot show one.
 */
public class InvalidProgressException extends RuntimeException {

    public InvalidProgressException(String message) {
        super(message);
    }
}
