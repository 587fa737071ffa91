package com.torrarex.fomobility.webentities;

/**
 * Assignment of a village to the employee; active comes from WeBaseTo.
 */
public class WeGeoRel extends WeBaseTo {

	private static final long serialVersionUID = 1L;

	private String villageCode;

	public String getVillageCode() {
		return villageCode;
	}
}
