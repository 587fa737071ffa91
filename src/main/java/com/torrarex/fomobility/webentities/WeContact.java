package com.torrarex.fomobility.webentities;

/**
 * One contact of a person: its type (for example MOBILE), the value itself and a country code.
 */
public class WeContact extends WeBaseTo {

	private static final long serialVersionUID = 1L;

	private String type;
	private String data;
	private String countryCode;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
