/*
 * Links one employee to one geography over a date range. Both sides are held as full objects.
 */
package com.torrarex.fomobility.webentities;

public class WeEmployeeGeoRel extends WeBaseTo{
	
	private static final long serialVersionUID = 1L;
	
	private WeDate fromDate;
	private WeDate toDate;
	private WeEmployee employee;
	private WeGeo geography;
	
	/**
	 * Accessor names differ from the fields. fromDate and toDate appear as the startDate and
	 * endDate properties, and employee and geography as weEmployee and weGeo.
	 */
	public WeDate getStartDate() {
		return fromDate;
	}
	public void setStartDate(WeDate fromDate) {
		this.fromDate = fromDate;
	}
	public WeDate getEndDate() {
		return toDate;
	}
	public void setEndDate(WeDate toDate) {
		this.toDate = toDate;
	}
	public WeEmployee getWeEmployee() {
		return employee;
	}
	public void setWeEmployee(WeEmployee employee) {
		this.employee = employee;
	}
	public WeGeo getWeGeo() {
		return geography;
	}
	public void setWeGeo(WeGeo geography) {
		this.geography = geography;
	}
}
