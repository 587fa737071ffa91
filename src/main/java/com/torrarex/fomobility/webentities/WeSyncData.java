/*
 * Carries the whole payload of one sync in a single object: case records, roles, farmers,
 * retailers, geography lists, meetings by kind, crop and pest data, campaign entities,
 * configuration, and the employee's own profile and territory. Each member is a plain field with a
 * getter and setter, and no method computes, filters or checks anything, so a reader gets back
 * exactly what a caller put in. Setters keep the passed reference itself, so later changes to that
 * list show through the getter. Fields never set stay null, except the int threshold, which starts
 * at 0.
 */
package com.torrarex.fomobility.webentities;

import java.util.List;

public class WeSyncData extends WeBaseTo {

	/**
	 * Fixed stream version for Java serialization; changing it makes instances written under the
	 * old value fail to deserialize.
	 */
	private static final long				serialVersionUID	= 1L;

	private List<WeSfdcCase>				cases;

	private List<WeSfdcCaseAction>			caseActions;

	private List<WeRole>					roles;

	private List<WeFarmer>					farmerList;

	private List<WeRetailerType>			retailerTypes;

	private List<WeRetailer>				retailers;

	/**
	 * A single WeEmployee, while fieldAgents holds a list of the same type; the two are set
	 * separately and nothing links one to the other.
	 */
	private WeEmployee						employee;

	private WeDivision						division;

	private List<WeEmployee>				fieldAgents;

	/**
	 * Boxed Long, so it reads null until setSyncTime is called; unboxing an unset value into a
	 * long throws NullPointerException.
	 */
	private Long							syncTime;

	private List<WeCrop>					crops;

	private List<WeProduct>					materialGroups;

	private List<WeBeatPlan>				monthlyBeatPlans;

	private WeDate							lastPasswordResetAt;

	private List<WeGeoType>					geoTypes;

	/**
	 * Exposed through getGeographies and setGeographies rather than accessors named after the
	 * field, so bean-style tools that take property names from getters see it as geographies.
	 */
	private List<WeGeo>						uniGeos;

	private String							group;

	/**
	 * The seven WeMeeting lists from here on share one element type; within this class, the list a
	 * meeting sits in is the only thing that separates a demo from a field day, follow-up or other
	 * kind.
	 */
	private List<WeMeeting>					demos;

	private List<WeMeeting>					farmerOneToOnes;

	private List<WeMeeting>					fieldDays;

	private List<WeMeeting>					followUps;

	private List<WeMeeting>					organisedMeetings;

	private List<WeMeeting>					retailerOneToOnes;

	private List<WeMeeting>					unOrganisedMeetings;

	private List<WeInvitation>				invitations;

	private List<WeEmployeeGeoRel>			employeeGeoRels;

	private List<WeGeoRel>					fieldVillages;

	private String							territoryCode;

	private String							territoryName;

	/**
	 * Primitive int, so an unset threshold reads as 0 rather than null; callers cannot tell "not
	 * sent" from an explicit 0.
	 */
	private int								plantixImageCountThreshold;

	private List<WeCrop>					plantixPlants;

	private List<WePest>					pests;

	private WeAppVersion					appVersion;

	private List<WeCropObservation>			cropObservations;

	// List of Pronutriva Entity
	private List<WePronutrivaCampaign>		pronutrivaCampaigns;

	/**
	 * Reached through getPronutrivaCampaignDetails and setPronutrivaCampaignDetails; the TO suffix
	 * exists only in the field name.
	 */
	private List<WePronutrivaCampaignDetails> pronutrivaCampaignDetailsTO;

	private List<WePronutrivaProduct>		pronutrivaProducts;

	private List<WePronutrivaProductSupply>	productSupplys;

	/**
	 * Reached through getPronutrivaFarmers and setPronutrivaFarmers, so the property name seen
	 * from outside drops the TO suffix.
	 */
	private List<WePronutrivaFarmer>		pronutrivaFarmerTO;
	// end
	List<WeConfig>							configList;

	public List<WeSfdcCase> getCases() {
		return cases;
	}

	public void setCases(List<WeSfdcCase> cases) {
		// Stores the caller's list as given, including null; getCases then hands back that same
		// reference.
		this.cases = cases;
	}

	public List<WeSfdcCaseAction> getCaseActions() {
		return caseActions;
	}

	public void setCaseActions(List<WeSfdcCaseAction> caseActions) {
		this.caseActions = caseActions;
	}

	public List<WeRole> getRoles() {
		return roles;
	}

	public void setRoles(List<WeRole> roles) {
		this.roles = roles;
	}

	public List<WeFarmer> getFarmerList() {
		return farmerList;
	}

	public void setFarmerList(List<WeFarmer> farmerList) {
		this.farmerList = farmerList;
	}

	public List<WeRetailerType> getRetailerTypes() {
		return retailerTypes;
	}

	public void setRetailerTypes(List<WeRetailerType> retailerTypes) {
		this.retailerTypes = retailerTypes;
	}

	public List<WeRetailer> getRetailers() {
		return retailers;
	}

	public void setRetailers(List<WeRetailer> retailers) {
		this.retailers = retailers;
	}

	/**
	 * District, tehsil and village lists are held apart from uniGeos even though all four hold
	 * WeGeo; filling one leaves the others untouched.
	 */
	private List<WeGeo> districtList;

	private List<WeGeo> tehsilList;

	private List<WeGeo> villageList;

	public List<WeGeo> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(List<WeGeo> districtList) {
		this.districtList = districtList;
	}

	public List<WeGeo> getTehsilList() {
		return tehsilList;
	}

	public void setTehsilList(List<WeGeo> tehsilList) {
		this.tehsilList = tehsilList;
	}

	public List<WeGeo> getVillageList() {
		return villageList;
	}

	public void setVillageList(List<WeGeo> villageList) {
		this.villageList = villageList;
	}

	public WeEmployee getEmployee() {
		return employee;
	}

	public List<WeGeoType> getGeoTypes() {
		return geoTypes;
	}

	public void setGeoTypes(List<WeGeoType> geoTypes) {
		this.geoTypes = geoTypes;
	}

	/**
	 * Returns the uniGeos field; there is no getter named after that field.
	 */
	public List<WeGeo> getGeographies() {
		return uniGeos;
	}

	public void setGeographies(List<WeGeo> uniGeos) {
		this.uniGeos = uniGeos;
	}

	public void setEmployee(WeEmployee employee) {
		this.employee = employee;
	}

	public WeDivision getDivision() {
		return division;
	}

	public void setDivision(WeDivision division) {
		this.division = division;
	}

	public List<WeEmployee> getFieldAgents() {
		return fieldAgents;
	}

	public void setFieldAgents(List<WeEmployee> fieldAgents) {
		this.fieldAgents = fieldAgents;
	}

	/**
	 * May return null when no sync time was set, so callers comparing times must check before
	 * unboxing.
	 */
	public Long getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(Long syncTime) {
		this.syncTime = syncTime;
	}

	public List<WeCrop> getCrops() {
		return crops;
	}

	public void setCrops(List<WeCrop> crops) {
		this.crops = crops;
	}

	public List<WeProduct> getMaterialGroups() {
		return materialGroups;
	}

	public void setMaterialGroups(List<WeProduct> materialGroups) {
		this.materialGroups = materialGroups;
	}

	public List<WeBeatPlan> getMonthlyBeatPlans() {
		return monthlyBeatPlans;
	}

	public void setMonthlyBeatPlans(List<WeBeatPlan> monthlyBeatPlans) {
		this.monthlyBeatPlans = monthlyBeatPlans;
	}

	/**
	 * Returns the stored WeDate object itself, so changes made to it through this reference alter
	 * the value held here.
	 */
	public WeDate getLastPasswordResetAt() {
		return lastPasswordResetAt;
	}

	public void setLastPasswordResetAt(WeDate lastPasswordResetAt) {
		this.lastPasswordResetAt = lastPasswordResetAt;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public List<WeMeeting> getDemos() {
		return demos;
	}

	public void setDemos(List<WeMeeting> demos) {
		this.demos = demos;
	}

	public List<WeMeeting> getFarmerOneToOnes() {
		return farmerOneToOnes;
	}

	public void setFarmerOneToOnes(List<WeMeeting> farmerOneToOnes) {
		this.farmerOneToOnes = farmerOneToOnes;
	}

	public List<WeMeeting> getFieldDays() {
		return fieldDays;
	}

	public void setFieldDays(List<WeMeeting> fieldDays) {
		this.fieldDays = fieldDays;
	}

	public List<WeMeeting> getFollowUps() {
		return followUps;
	}

	public void setFollowUps(List<WeMeeting> followUps) {
		this.followUps = followUps;
	}

	public List<WeMeeting> getOrganisedMeetings() {
		return organisedMeetings;
	}

	public void setOrganisedMeetings(List<WeMeeting> organisedMeetings) {
		this.organisedMeetings = organisedMeetings;
	}

	public List<WeMeeting> getRetailerOneToOnes() {
		return retailerOneToOnes;
	}

	public void setRetailerOneToOnes(List<WeMeeting> retailerOneToOnes) {
		this.retailerOneToOnes = retailerOneToOnes;
	}

	public List<WeMeeting> getUnOrganisedMeetings() {
		return unOrganisedMeetings;
	}

	public void setUnOrganisedMeetings(List<WeMeeting> unOrganisedMeetings) {
		this.unOrganisedMeetings = unOrganisedMeetings;
	}

	public List<WeInvitation> getInvitations() {
		return invitations;
	}

	public void setInvitations(List<WeInvitation> invitations) {
		this.invitations = invitations;
	}

	public List<WeGeoRel> getFieldVillages() {
		return fieldVillages;
	}

	public void setFieldVillages(List<WeGeoRel> fieldVillages) {
		this.fieldVillages = fieldVillages;
	}

	public List<WeEmployeeGeoRel> getEmployeeGeoRels() {
		return employeeGeoRels;
	}

	public void setEmployeeGeoRels(List<WeEmployeeGeoRel> employeeGeoRels) {
		this.employeeGeoRels = employeeGeoRels;
	}

	public String getTerritoryCode() {
		return territoryCode;
	}

	public void setTerritoryCode(String territoryCode) {
		this.territoryCode = territoryCode;
	}

	public String getTerritoryName() {
		return territoryName;
	}

	public void setTerritoryName(String territoryName) {
		this.territoryName = territoryName;
	}

	/**
	 * Returns 0 when never set, because the field is a primitive with no null state.
	 */
	public int getPlantixImageCountThreshold() {
		return plantixImageCountThreshold;
	}

	public void setPlantixImageCountThreshold(int plantixImageCountThreshold) {
		this.plantixImageCountThreshold = plantixImageCountThreshold;
	}

	public List<WeCrop> getPlantixPlants() {
		return plantixPlants;
	}

	public void setPlantixPlants(List<WeCrop> plantixPlants) {
		this.plantixPlants = plantixPlants;
	}

	public WeAppVersion getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(WeAppVersion appVersion) {
		this.appVersion = appVersion;
	}

	public List<WeCropObservation> getCropObservations() {
		return cropObservations;
	}

	public void setCropObservations(List<WeCropObservation> cropObservations) {
		this.cropObservations = cropObservations;
	}

	public List<WePest> getPests() {
		return pests;
	}

	public void setPests(List<WePest> pests) {
		this.pests = pests;
	}

	public List<WePronutrivaCampaign> getPronutrivaCampaigns() {
		return pronutrivaCampaigns;
	}

	public void setPronutrivaCampaigns(List<WePronutrivaCampaign> pronutrivaCampaigns) {
		this.pronutrivaCampaigns = pronutrivaCampaigns;
	}

	/**
	 * Returns the list held in pronutrivaCampaignDetailsTO.
	 */
	public List<WePronutrivaCampaignDetails> getPronutrivaCampaignDetails() {
		return pronutrivaCampaignDetailsTO;
	}

	public void setPronutrivaCampaignDetails(
			List<WePronutrivaCampaignDetails> pronutrivaCampaignDetailsTO) {
		this.pronutrivaCampaignDetailsTO = pronutrivaCampaignDetailsTO;
	}

	public List<WePronutrivaProduct> getPronutrivaProducts() {
		return pronutrivaProducts;
	}

	public void setPronutrivaProducts(List<WePronutrivaProduct> pronutrivaProducts) {
		this.pronutrivaProducts = pronutrivaProducts;
	}

	/**
	 * The property name productSupplys follows the field spelling, so code looking it up by name
	 * must use that exact form.
	 */
	public List<WePronutrivaProductSupply> getProductSupplys() {
		return productSupplys;
	}

	public void setProductSupplys(List<WePronutrivaProductSupply> productSupplys) {
		this.productSupplys = productSupplys;
	}

	/**
	 * Returns the list held in pronutrivaFarmerTO.
	 */
	public List<WePronutrivaFarmer> getPronutrivaFarmers() {
		return pronutrivaFarmerTO;
	}

	public void setPronutrivaFarmers(List<WePronutrivaFarmer> pronutrivaFarmerTO) {
		this.pronutrivaFarmerTO = pronutrivaFarmerTO;
	}

	/**
	 * configList has no access modifier, so other classes in this package can read or replace it
	 * directly without going through this getter and setter.
	 */
	public List<WeConfig> getConfigList() {
		return configList;
	}

	public void setConfigList(List<WeConfig> configList) {
		this.configList = configList;
	}

}
