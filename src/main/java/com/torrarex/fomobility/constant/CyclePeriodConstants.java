/*
 * Integer settings for work cycles, including the day-of-month bounds of two fortnights.
 */
package com.torrarex.fomobility.constant;

public interface CyclePeriodConstants {

	public static final int CYCLE_START_DATE = 1;
	public static final int CYCLE_END_DATE = -1;
	public static final int MONTHLY = 3;
	public static final int FORTNIGHT_ONE = 1;
	public static final int FORTNIGHT_TWO = 2;
	/**
	 * Fortnight one runs from day 11 to day 25; fortnight two spans the month end, covering days
	 * 26 to 31 and then 1 to 10.
	 */
	public static final int FORTNIGHT_ONE_START = 11;
	public static final int FORTNIGHT_ONE_END = 25;
	public static final int FORTNIGHT_TWO_START_1 = 26;
	public static final int FORTNIGHT_TWO_END_1 = 31;
	public static final int FORTNIGHT_TWO_START_2 = 1;
	public static final int FORTNIGHT_TWO_END_2 = 10;
}
