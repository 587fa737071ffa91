/*
 * An employee's beat plan for one fortnight of a given month and year, with its items and a start
 * and end date. Identity and audit fields come from WeBaseTo.
 */
package com.torrarex.fomobility.webentities;

import java.util.List;

public class WeBeatPlan extends WeBaseTo{
	
	private static final long serialVersionUID = 1L;
	
	private String empCode;
	/**
	 * year, month and fortnight are primitives, so an unset plan reads 0 for each rather than
	 * null. The class imposes no range on them.
	 */
	private int year;
	private int month;
	private int fortnight;

	private List<WeBeatplanItem> beatPlanItems;
	/**
	 * The start and end dates are set separately from year, month and fortnight, and no accessor
	 * derives one from the other.
	 */
	private WeDate startDate;
	private WeDate endDate;

	public String getEmpCode() {
		return empCode;
	}

	public void setEmpCode(String empCode) {
		this.empCode = empCode;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getFortnight() {
		return fortnight;
	}

	public void setFortnight(int fortnight) {
		this.fortnight = fortnight;
	}

	public List<WeBeatplanItem> getBeatPlanItems() {
		return beatPlanItems;
	}

	public void setBeatPlanItems(List<WeBeatplanItem> beatPlanItems) {
		this.beatPlanItems = beatPlanItems;
	}

	public WeDate getStartDate() {
		return startDate;
	}

	public void setStartDate(WeDate startDate) {
		this.startDate = startDate;
	}

	public WeDate getEndDate() {
		return endDate;
	}

	public void setEndDate(WeDate endDate) {
		this.endDate = endDate;
	}

}
