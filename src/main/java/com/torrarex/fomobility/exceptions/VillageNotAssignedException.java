package com.torrarex.fomobility.exceptions;

/**
 * The sync payload gives the field officer no active village.
 */
public class VillageNotAssignedException extends Exception {

    public VillageNotAssignedException() {
        super("No village assigned");
    }
}
