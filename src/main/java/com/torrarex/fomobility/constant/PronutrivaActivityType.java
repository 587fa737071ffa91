/*
 * Three activity type strings, each equal to its own constant name.
 */
package com.torrarex.fomobility.constant;

public interface PronutrivaActivityType {

    String APPLICATION = "APPLICATION";
    String HARVEST = "HARVEST";
    String ACTIVITY = "ACTIVITY";
}
