package com.torrarex.fomobility.webentities;

/**
 * A retailer's revenue of the previous year and the day it was given.
 */
public class WeYearRevenue extends WeBaseTo {

	private static final long serialVersionUID = 1L;

	private double revenue;
	private WeDate dateOfSubmission;

	public double getRevenue() {
		return revenue;
	}

	public void setRevenue(double revenue) {
		this.revenue = revenue;
	}

	public WeDate getDateOfSubmission() {
		return dateOfSubmission;
	}

	public void setDateOfSubmission(WeDate dateOfSubmission) {
		this.dateOfSubmission = dateOfSubmission;
	}
}
