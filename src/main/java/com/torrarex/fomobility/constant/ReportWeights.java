/*
 * Float weights for each report activity; the six values add up to exactly 100
 * (20+20+25+10+15+10).
 */
package com.torrarex.fomobility.constant;

public interface ReportWeights {

	public static final float ORGANIZED_MEETING_WEIGHT = 20f;
	public static final float DEMO_WEIGHT = 20f;
	public static final float FIELD_DAY_WEIGHT = 25f;
	public static final float FARMER_1_TO_1_WEIGHT = 10f;
	public static final float RETAILER_WEIGHT = 15f;
	public static final float UNORGANIZED_MEETING_WEIGHT = 10f;

}
