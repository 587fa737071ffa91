package com.torrarex.fomobility.exceptions;

/**
 * FoMobSharedPrefs was initialised twice or used before initialisation.
 */
public class FoMobSharedPrefException extends RuntimeException {

    public FoMobSharedPrefException(String message) {
        super(message);
    }
}
