/*
 * Farmer record built on WeEntity. It holds a district code, mobile number, name and pin code,
 * media ids for a profile picture and thumbnail, and a last-visit value. It also holds the crops
 * grown with their acreage, a total cultivated area and an opinion-leader flag.
 */
package com.torrarex.fomobility.webentities;

import java.util.List;

public class WeFarmer extends WeEntity{
	private static final long serialVersionUID = 1L;
	private String districtCode;
	private String mobileNo;
	private String farmerName;
	private String pinCode;
	private Long profilePicMediaId;
	private Long thumbMediaId;
	private Long lastVisit;
	/**
	 * Each entry carries its own acres. totalCultivatedArea is stored separately and is not
	 * computed from this list here.
	 */
	private List<WeCropGrown> cropGrowns;
	private Double totalCultivatedArea;
	private Boolean opinionLeader;
	/**
	 * getOpinionLeader and isOpinionLeader both return the same Boolean, which may be null, so
	 * callers may use either naming style.
	 */
	public Boolean getOpinionLeader() {
		return opinionLeader;
	}
	public Boolean isOpinionLeader() {
		return opinionLeader;
	}
	public void setOpinionLeader(Boolean opinionLeader) {
		this.opinionLeader = opinionLeader;
	}
	public Double getTotalCultivatedArea() {
		return totalCultivatedArea;
	}
	/**
	 * Takes a primitive double that is boxed into the Double field, so this setter cannot clear
	 * the area back to null. The field is null only until it is first set.
	 */
	public void setTotalCultivatedArea(double cultivatedArea) {
		this.totalCultivatedArea = cultivatedArea;
	}
	public String getDistrictCode() {
		return districtCode;
	}
	public void setDistrictCode(String districtCode) {
		this.districtCode = districtCode;
	}
	/**
	 * Exposes the mobileNo field under the property name mobileNumber.
	 */
	public String getMobileNumber() {
		return mobileNo;
	}
	public void setMobileNumber(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getFarmerName() {
		return farmerName;
	}
	public void setFarmerName(String farmerName) {
		this.farmerName = farmerName;
	}
	public String getPinCode() {
		return pinCode;
	}
	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}
	public Long getProfilePicMediaId() {
		return profilePicMediaId;
	}
	public void setProfilePicMediaId(Long profilePicMediaId) {
		this.profilePicMediaId = profilePicMediaId;
	}
	public Long getThumbMediaId() {
		return thumbMediaId;
	}
	public void setThumbMediaId(Long thumbMediaId) {
		this.thumbMediaId = thumbMediaId;
	}
	public Long getLastVisit() {
		return lastVisit;
	}
	public void setLastVisit(Long lastVisit) {
		this.lastVisit = lastVisit;
	}
	public List<WeCropGrown> getCropGrowns() {
		return cropGrowns;
	}
	public void setCropGrowns(List<WeCropGrown> cropGrowns) {
		this.cropGrowns = cropGrowns;
	}
	
	

}
