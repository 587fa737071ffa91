/*
 * A crop, held as a name with a getter and setter on top of WeBaseTo.
 */
package com.torrarex.fomobility.webentities;

public class WeCrop extends WeBaseTo {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
