/*
 * Four geography levels; Field is the one constant not written in capitals.
 */
package com.torrarex.fomobility.constant;

public enum GeoType {
    DISTRICT, TEHSIL, VILLAGE, Field
}
