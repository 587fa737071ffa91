/*
 * A named product supply with an order number, on top of the WeBaseTo fields.
 */
package com.torrarex.fomobility.webentities;

public class WePronutrivaProductSupply extends WeBaseTo {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Boxed, so it is null until set, and a null passed to the setter is kept.
	 */
	private Integer sequence;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}
}
