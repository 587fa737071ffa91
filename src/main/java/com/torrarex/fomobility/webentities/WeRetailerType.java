/*
 * Groups retailers under one retailer-type string, with a helper that creates the list on first
 * add.
 */
package com.torrarex.fomobility.webentities;

import java.util.ArrayList;
import java.util.List;

public class WeRetailerType extends WeBaseTo {

	private String retailerType;

	private List<WeRetailer> retailers;

	public String getRetailerType() {
		return retailerType;
	}

	public void setRetailerType(String retailerType) {
		this.retailerType = retailerType;
	}

	public List<WeRetailer> getRetailers() {
		return retailers;
	}

	public void setRetailers(List<WeRetailer> retailers) {
		this.retailers = retailers;
	}

	/**
	 * Creates an ArrayList the first time it is called on a null list. After setRetailers it
	 * appends to the caller's own list, which throws UnsupportedOperationException if that list is
	 * unmodifiable.
	 */
	public void addToRetailerList(WeRetailer weRetailer) {
		if (retailers == null)
			retailers = new ArrayList<>();
		retailers.add(weRetailer);
	}
}
