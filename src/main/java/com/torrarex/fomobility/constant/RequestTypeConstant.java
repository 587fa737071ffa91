/*
 * Upper-case request type codes, one for each kind of record, each equal to its constant name
 * without the REQUEST_TYPE_ prefix.
 */
package com.torrarex.fomobility.constant;

public class RequestTypeConstant {

    /**
     * These spell organised with an s, unlike the Organized labels in ReportConstants, so text
     * from one set will not match the other.
     */
    public static final String REQUEST_TYPE_ORGANISED_MEETING = "ORGANISED_MEETING";
    public static final String REQUEST_TYPE_UNORGANISED_MEETING = "UNORGANISED_MEETING";
    public static final String REQUEST_TYPE_ONE_TO_ONE = "ONE_TO_ONE";
    public static final String REQUEST_TYPE_DEMO = "DEMO";
    public static final String REQUEST_TYPE_FIELD_DAY = "FIELD_DAY";
    public static final String REQUEST_TYPE_FARMER = "FARMER";
    public static final String REQUEST_TYPE_FOLLOW_UP = "FOLLOW_UP";
    public static final String REQUEST_TYPE_RETAILER = "RETAILER";
    public static final String REQUEST_TYPE_RETAILER_VISIT = "RETAILER_VISIT";
    public static final String REQUEST_TYPE_CASES = "CASES";
    /**
     * The Pronutriva farmer, activity, application and harvest records each have their own type
     * code.
     */
    public static final String REQUEST_TYPE_PRONUTRIVA_FARMER = "PRONUTRIVA_FARMER";
    public static final String REQUEST_TYPE_PRONUTRIVA_ACTIVITY = "PRONUTRIVA_ACTIVITY";
    public static final String REQUEST_TYPE_PRONUTRIVA_APPLICATION = "PRONUTRIVA_APPLICATION";
    public static final String REQUEST_TYPE_PRONUTRIVA_HARVEST = "PRONUTRIVA_HARVEST";

}
