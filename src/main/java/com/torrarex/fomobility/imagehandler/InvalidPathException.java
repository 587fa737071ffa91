package com.torrarex.fomobility.imagehandler;

/**
 * The file a picture should be written to cannot be made.
 */
public class InvalidPathException extends Exception {

    public InvalidPathException(String message) {
        super(message);
    }
}
