/*
 * Carries one retailer's details on top of what WeEntity provides: id, shop name, mobile number,
 * previous-year revenue, last visit, served village codes and location. Accessors are plain field
 * reads and writes.
 */
package com.torrarex.fomobility.webentities;

import java.util.List;

public class WeRetailer extends WeEntity {

	/**
	 * Returned unchanged by the static getSerialVersionUID at the end of the class.
	 */
	private static final long serialVersionUID = 1L;

	private Long retailerId;

	private String shopName;

	private String mobileNo;

	private WeYearRevenue previousYearRevenue;

	/**
	 * Boxed Long with no unit fixed by this class; may be null.
	 */
	private Long lastVisit;

	/**
	 * Plain string codes, returned without copying, so caller edits change this retailer's list.
	 */
	private List<String> villageCodeList;

	private String retailerLocation;

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public WeYearRevenue getPreviousYearRevenue() {
		return previousYearRevenue;
	}

	public void setPreviousYearRevenue(WeYearRevenue previousYearRevenue) {
		this.previousYearRevenue = previousYearRevenue;
	}

	public Long getLastVisit() {
		return lastVisit;
	}

	public void setLastVisit(Long lastVisit) {
		this.lastVisit = lastVisit;
	}

	public Long getRetailerId() {
		return retailerId;
	}

	public void setRetailerId(Long retailerId) {
		this.retailerId = retailerId;
	}

	public List<String> getVillageCodeList() {
		return villageCodeList;
	}

	public void setVillageCodeList(List<String> villageCodeList) {
		this.villageCodeList = villageCodeList;
	}

	public String getRetailerLocation() {
		return retailerLocation;
	}

	public void setRetailerLocation(String retailerLocation) {
		this.retailerLocation = retailerLocation;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
