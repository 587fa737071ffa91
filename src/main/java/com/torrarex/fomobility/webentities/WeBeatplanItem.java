package com.torrarex.fomobility.webentities;

/**
 * Target count of one meeting type (a BeatPlanType name) in a beat plan.
 */
public class WeBeatplanItem extends WeBaseTo {

	private static final long serialVersionUID = 1L;

	private String type;
	private int typeCount;

	public String getType() {
		return type;
	}

	public int getTypeCount() {
		return typeCount;
	}
}
