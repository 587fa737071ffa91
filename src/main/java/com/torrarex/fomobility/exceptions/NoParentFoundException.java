package com.torrarex.fomobility.exceptions;

/**
 * A geography in the sync payload names a parent that is not known.
 */
public class NoParentFoundException extends RuntimeException {

    public NoParentFoundException(String geoCode) {
        super("No parent geography found for code " + geoCode);
    }
}
