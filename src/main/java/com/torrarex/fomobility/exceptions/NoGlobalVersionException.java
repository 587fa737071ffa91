package com.torrarex.fomobility.exceptions;

/**
 * The sync payload carries no global version (sync time).
 */
public class NoGlobalVersionException extends RuntimeException {

    public NoGlobalVersionException() {
        super("No global version in sync data");
    }
}
