/*
 * Carries one Pronutriva field record, which may be an activity, a spray application or a harvest.
 * It holds the farmer, product, pest and crop-observation lists, along with dates, counts, yields,
 * a supply option and an address, all as plain values. Every accessor only reads or replaces a
 * field with no checks, so any field may be null. Several accessor names differ from the field
 * they touch. Two accessor pairs share one count field, so callers must know which kind of record
 * they are filling.
 */
package com.torrarex.fomobility.webentities;

import java.util.List;

public class WePronutrivaActivity extends WeBaseTo {

	private WePronutrivaFarmer farmer;
	
	private List<WePronutrivaProduct> productList;
	
	private List<WePest> pestList;
	
	

	/**
	 * Exposed as getDateOfSpraying/setDateOfSpraying; like the other dates here it is a raw String
	 * with no parsing, so its format is whatever the caller supplies.
	 */
	private String sprayDate;
	
	private List<WeCropObservation> cropObservations;
	
	/**
	 * Read and written through getTypeOfActivity/setTypeOfActivity rather than accessors named
	 * after the field.
	 */
	private String meetingType;
	
	private String activityDate;
	
	/**
	 * Shared by the ForActivity and ForHarvest accessor pairs, so setting one overwrites what the
	 * other returns: setNoOfFarmersForActivity(12) followed by getNoOfFarmersForHarvest() yields
	 * 12.
	 */
	private Long farmersCount;
			
	private String harvestDate;
	
	/**
	 * Reached through getYieldInUplPlotKg/getYieldInFarmerPlotKg; boxed Float, so null stays
	 * distinct from 0.
	 */
	private Float yeildUplPlot;
	
	private Float yeildFarmerPlot;
	
	private String farmerTestimonials;
	
	private String celebrationDay;
	
	/**
	 * Stored as given; nothing here derives it from the two plot yields, so it can disagree with
	 * them.
	 */
	private Float yeildPercentIncrease;
	
	private WePronutrivaProductSupply supply;
	
	private WeAddress address;

	public WePronutrivaFarmer getFarmer() {
		return farmer;
	}

	public void setFarmer(WePronutrivaFarmer farmer) {
		this.farmer = farmer;
	}

	/**
	 * Returns productList under the property name pronutrivaProducts; the list is handed out as
	 * is, so caller edits show up in this object.
	 */
	public List<WePronutrivaProduct> getPronutrivaProducts() {
		return productList;
	}

	public void setPronutrivaProducts(List<WePronutrivaProduct> pronutrivaProducts) {
		this.productList = pronutrivaProducts;
	}

	public List<WePest> getPestList() {
		return pestList;
	}

	public void setPestList(List<WePest> pestThreat) {
		this.pestList = pestThreat;
	}

	public String getDateOfSpraying() {
		return sprayDate;
	}

	public void setDateOfSpraying(String dateOfSpraying) {
		this.sprayDate = dateOfSpraying;
	}

	public List<WeCropObservation> getCropObservations() {
		return cropObservations;
	}

	public void setCropObservations(List<WeCropObservation> cropObservations) {
		this.cropObservations = cropObservations;
	}

	public String getTypeOfActivity() {
		return meetingType;
	}

	public void setTypeOfActivity(String typeOfActivity) {
		this.meetingType = typeOfActivity;
	}

	public String getDateOfActivity() {
		return activityDate;
	}

	public void setDateOfActivity(String dateOfActivity) {
		this.activityDate = dateOfActivity;
	}

	public Long getNoOfFarmersForActivity() {
		return farmersCount;
	}

	public void setNoOfFarmersForActivity(Long noOfFarmersForActivity) {
		this.farmersCount = noOfFarmersForActivity;
	}

	public String getDateOfHarvest() {
		return harvestDate;
	}

	public void setDateOfHarvest(String dateOfHarvest) {
		this.harvestDate = dateOfHarvest;
	}

	public Float getYieldInUplPlotKg() {
		return yeildUplPlot;
	}

	public void setYieldInUplPlotKg(Float yieldInUplPlotKg) {
		this.yeildUplPlot = yieldInUplPlotKg;
	}

	public Float getYieldInFarmerPlotKg() {
		return yeildFarmerPlot;
	}

	public void setYieldInFarmerPlotKg(Float yieldInFarmerPlotKg) {
		this.yeildFarmerPlot = yieldInFarmerPlotKg;
	}

	public String getFarmerTestimonials() {
		return farmerTestimonials;
	}

	public void setFarmerTestimonials(String farmerTestimonials) {
		this.farmerTestimonials = farmerTestimonials;
	}

	public String getCelebrationDay() {
		return celebrationDay;
	}

	public void setCelebrationDay(String celebrationDay) {
		this.celebrationDay = celebrationDay;
	}

	public Long getNoOfFarmersForHarvest() {
		return farmersCount;
	}

	public void setNoOfFarmersForHarvest(Long noOfFarmersForHarvest) {
		this.farmersCount = noOfFarmersForHarvest;
	}

	public Float getPercentageYieldIncrease() {
		return yeildPercentIncrease;
	}

	public void setPercentageYieldIncrease(Float percentageYieldIncrease) {
		this.yeildPercentIncrease = percentageYieldIncrease;
	}

	public WePronutrivaProductSupply getSupplyOption() {
		return supply;
	}

	public void setSupplyOption(WePronutrivaProductSupply supplyOption) {
		this.supply = supplyOption;
	}

	public WeAddress getAddress() {
		return address;
	}

	public void setAddress(WeAddress address) {
		this.address = address;
	}
	

}
