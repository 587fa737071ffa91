/*
 * Postal address with optional coordinates: the text fields have only getters, and the coordinates
 * have only setters.
 */
package com.torrarex.fomobility.webentities;

public class WeAddress extends WeBaseTo {

	private static final long serialVersionUID = 1L;

	private String addressLine1;
	private String addressLine2;
	private String pinCode;
	/**
	 * Boxed, so an address without a location fix is sent with no coordinates.
	 */
	private Double latitude;
	private Double longitude;
	private Double altitude;

	public String getAddressLine1() {
		return addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public String getPinCode() {
		return pinCode;
	}

	/**
	 * The primitive argument is boxed into the field, so after any call the latitude is no longer
	 * null.
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}
}
