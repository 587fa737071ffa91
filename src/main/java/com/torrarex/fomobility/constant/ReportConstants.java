/*
 * Display labels for report rows and sections, all in title case with spaces.
 */
package com.torrarex.fomobility.constant;

public interface ReportConstants {

	public static final String ACTIVITY_REPORT = "Activity Report";
	public static final String UNORGANIZED_MEETING = "Unorganized Meeting";
	public static final String PRODUCT_WISE = "Product Wise";
	public static final String VILLAGE_WISE = "Village Wise";
	public static final String ONE_TO_ONE = "One To One";
	public static final String DEMO = "Demo";
	/**
	 * These labels differ from the similar ones in FOMobilityConstants, which end in Invitation,
	 * so the two sets cannot be swapped.
	 */
	public static final String FIELD_DAY = "Field Day";
	public static final String ORGANIZED_MEETING = "Organized Meeting";
	public static final String PRODUCT_NAME = "Product Name";
	public static final String FOLLOW_UPS = "Follow Ups";
	public static final String DEMO_PRODUCT = "Demo Product";
	public static final String RETAILER_VISIT = "Retailer Visit";
	public static final String FIELD_DAY_INVITE = "Field Day Invite";
	public static final String ORGANIZED_INVITE = "Organized Invite";
}
