/*
 * Two case kinds, resolution and sales, in that ordinal order.
 */
package com.torrarex.fomobility.constant;

public enum CaseType {
    RESOLUTION, SALES
}
