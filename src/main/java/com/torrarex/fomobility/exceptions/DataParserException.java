package com.torrarex.fomobility.exceptions;

/**
 * Parsing a sync payload failed with a runtime error, which is the cause.
 */
public class DataParserException extends RuntimeException {

    public DataParserException(Throwable cause) {
        super(cause);
    }
}
