package com.torrarex.fomobility.exceptions;

/**
 * A database backup failed with a runtime error, which is the cause.
 */
public class DataBackupException extends RuntimeException {

    public DataBackupException(Throwable cause) {
        super(cause);
    }
}
