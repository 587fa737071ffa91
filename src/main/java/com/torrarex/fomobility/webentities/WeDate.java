package com.torrarex.fomobility.webentities;

import java.io.Serializable;

/**
 * A calendar day as day of month, month and year. The month is passed as given; callers use the
 * zero-based Calendar.MONTH.
 */
public class WeDate implements Serializable {

	private static final long serialVersionUID = 1L;

	private int date;
	private int month;
	private int year;

	public WeDate(int date, int month, int year) {
		this.date = date;
		this.month = month;
		this.year = year;
	}

	public int getDate() {
		return date;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}
}
