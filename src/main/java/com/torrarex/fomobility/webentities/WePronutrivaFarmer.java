/*
 * Holds one farmer's enrolment in a Pronutriva campaign: the FO code, campaign, retailer and
 * village details, package and selected crops, acreage, sowing date and a completion flag. It also
 * links to a Unipower farmer id and a WeFarmer record. All accessors plainly read or replace
 * fields, with no validation or derived values.
 */
package com.torrarex.fomobility.webentities;

public class WePronutrivaFarmer extends WeBaseTo {

	private String foCode;
	private WePronutrivaCampaign campaign;
	/**
	 * Kept as separate strings next to the retailer object; nothing here keeps them in step with
	 * it.
	 */
	private String retailerShopName;
	private String villageName;
	private String farmerMobile;
	private String farmerFullName;
	private String retailerMobile;
	private String villageCode;
	/**
	 * Two independent WeCrop references; neither is checked against the other.
	 */
	private WeCrop packageCrop;
	private WeCrop selectedCrop;
	/**
	 * Acreage is a String, so any numeric use needs parsing by the caller.
	 */
	private String acreForPackage;
	private String cropSowingDate;
	/**
	 * Boxed Boolean, so null (not set) is distinct from false; unboxing a null in a boolean
	 * context throws NullPointerException.
	 */
	private Boolean isCompleted;
	private WeRetailer retailer;
	/**
	 * Separate from the farmer field below; setting one does not update the other.
	 */
	private Long unipowerFarmerId;
	private WeFarmer farmer;

	public Long getUnipowerFarmerId() {
		return unipowerFarmerId;
	}

	public void setUnipowerFarmerId(Long unipowerFarmerId) {
		this.unipowerFarmerId = unipowerFarmerId;
	}

	public WePronutrivaCampaign getCampaign() {
		return campaign;
	}

	public void setCampaign(WePronutrivaCampaign campaign) {
		this.campaign = campaign;
	}

	public WeRetailer getRetailer() {
		return retailer;
	}

	public void setRetailer(WeRetailer retailer) {
		this.retailer = retailer;
	}

	public String getFoCode() {
		return foCode;
	}

	public void setFoCode(String foCode) {
		this.foCode = foCode;
	}

	public String getRetailerShopName() {
		return retailerShopName;
	}

	public void setRetailerShopName(String retailerShopName) {
		this.retailerShopName = retailerShopName;
	}

	public String getVillageName() {
		return villageName;
	}

	public void setVillageName(String villageName) {
		this.villageName = villageName;
	}

	public String getRetailerMobile() {
		return retailerMobile;
	}

	public void setRetailerMobile(String retailerMobile) {
		this.retailerMobile = retailerMobile;
	}

	public String getFarmerFullName() {
		return farmerFullName;
	}

	public void setFarmerFullName(String farmerFullName) {
		this.farmerFullName = farmerFullName;
	}

	public String getFarmerMobile() {
		return farmerMobile;
	}

	public void setFarmerMobile(String farmerMobile) {
		this.farmerMobile = farmerMobile;
	}

	public String getVillageCode() {
		return villageCode;
	}

	public void setVillageCode(String villageCode) {
		this.villageCode = villageCode;
	}

	public WeCrop getPackageCrop() {
		return packageCrop;
	}

	public void setPackageCrop(WeCrop packageCrop) {
		this.packageCrop = packageCrop;
	}

	public WeCrop getSelectedCrop() {
		return selectedCrop;
	}

	public void setSelectedCrop(WeCrop selectedCrop) {
		this.selectedCrop = selectedCrop;
	}

	public String getAcreForPackage() {
		return acreForPackage;
	}

	public void setAcreForPackage(String acreForPackage) {
		this.acreForPackage = acreForPackage;
	}

	public String getCropSowingDate() {
		return cropSowingDate;
	}

	public void setCropSowingDate(String cropSowingDate) {
		this.cropSowingDate = cropSowingDate;
	}

	/**
	 * Uses a get prefix because JavaBeans gives the is prefix only to primitive boolean, so the
	 * property reads as completed.
	 */
	public Boolean getCompleted() {
		return isCompleted;
	}

	public void setCompleted(Boolean completed) {
		isCompleted = completed;
	}

	public WeFarmer getFarmer() {
		return farmer;
	}

	public void setFarmer(WeFarmer farmer) {
		this.farmer = farmer;
	}
}
