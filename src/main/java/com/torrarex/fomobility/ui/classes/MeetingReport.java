/*
 * Tallies meetings by beat plan type in six counters, one for each type the switch handles. It can
 * also report whether any work was recorded.
 */
package com.torrarex.fomobility.ui.classes;

import com.torrarex.fomobility.constant.BeatPlanType;

public class MeetingReport {

	private int one2OneCount = 0;
	private int demoCount = 0;
	private int organizedCount = 0;
	private int unorganizedCount = 0;
	private int fieldCount = 0;
	private int retailerCount = 0;

	/**
	 * Any enum value without a case is ignored by the default branch; a null value makes the
	 * switch throw NullPointerException.
	 */
	public void increaseCountOfType(BeatPlanType value) {

		switch (value) {
		case ONE_TO_ONE:
			one2OneCount++;
			break;
		case DEMO:
			demoCount++;
			break;
		case FIELD_DAY:
			fieldCount++;
			break;
		case ORGANISED_MEETING:
			organizedCount++;
			break;
		case UNORGANISED_MEETING:
			unorganizedCount++;
			break;
		case RETAILER_VISIT:
			retailerCount++;
			break;
		default:
			break;
		}
	}

	/**
	 * Each setter overwrites its counter outright, discarding any increments made so far.
	 */
	public void setOne2OneCount(int one2oneCount) {
		one2OneCount = one2oneCount;
	}

	public void setDemoCount(int demoCount) {
		this.demoCount = demoCount;
	}

	public void setOrganizedCount(int organizedCount) {
		this.organizedCount = organizedCount;
	}

	public void setUnorganizedCount(int unorganizedCount) {
		this.unorganizedCount = unorganizedCount;
	}

	public void setFieldCount(int fieldCount) {
		this.fieldCount = fieldCount;
	}

	public void setRetailerCount(int retailerCount) {
		this.retailerCount = retailerCount;
	}

	public int getOne2OneCount() {
		return one2OneCount;
	}

	public int getDemoCount() {
		return demoCount;
	}

	public int getOrganizedCount() {
		return organizedCount;
	}

	public int getUnorganizedCount() {
		return unorganizedCount;
	}

	public int getFieldCount() {
		return fieldCount;
	}

	public int getRetailerCount() {
		return retailerCount;
	}

	@Override
	public String toString() {
		return "MeetingReport [one2OneCount=" + one2OneCount + ", demoCount="
				+ demoCount + ", organizedCount=" + organizedCount
				+ ", unorganizedCount=" + unorganizedCount + ", fieldCount="
				+ fieldCount + ", retailerCount=" + retailerCount + "]";
	}

	/**
	 * Only positive counts count as work, so counters set to zero or to negative values through
	 * the setters give false.
	 */
	public boolean hasDoneWork() {
		return (demoCount > 0 || organizedCount > 0 || unorganizedCount > 0
				|| fieldCount > 0 || retailerCount > 0 || one2OneCount > 0);
	}
}
