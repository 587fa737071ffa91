/*
 * One key and value pair on top of the WeBaseTo fields, with getters only.
 */
package com.torrarex.fomobility.webentities;

public class WeConfig extends WeBaseTo {

	private static final long serialVersionUID = 1L;

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
