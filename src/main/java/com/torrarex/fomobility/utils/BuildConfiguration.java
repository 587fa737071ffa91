/*
 * Fixed flags and identifiers held as compile-time constants, so the compiler copies their values
 * into any class that reads them.
 */
package com.torrarex.fomobility.utils;

/**
 * contains the build parameters
 *
 */

public class BuildConfiguration {

    public static final boolean USE_FIXTURE = false;

    public static final boolean LOG_SAVING_ENABLED = false;

    public static final String GCM_REGID = "regid";

    public static final String GCM_SENDER_ID = "677386107109";
}
