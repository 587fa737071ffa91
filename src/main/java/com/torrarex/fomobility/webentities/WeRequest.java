/*
 * Bundles everything one employee sends in a single request. It holds farmers, retailers, six
 * meeting lists, SFDC cases, follow-ups, Pronutriva farmers, three lists of Pronutriva activity
 * records and a type string. It implements Serializable, so default Java serialization writes
 * every list along with it, and this succeeds only if each element object is serializable too.
 * Lists are stored and returned as the same objects, and any of them may be null.
 */
package com.torrarex.fomobility.webentities;

import java.io.Serializable;
import java.util.List;

public class WeRequest implements Serializable {

	/**
	 * Fixed stream id, so serialized forms stay readable across compatible field changes for as
	 * long as this value is kept.
	 */
	private static final long serialVersionUID = 6514932852783894612L;
	private String employeeCode;
	private List<WeFarmer> farmerList;
	private List<WeRetailer> retailers;
	/**
	 * All six meeting lists share WeMeeting; the list a meeting sits in is the only thing here
	 * that marks its kind.
	 */
	private List<WeMeeting> farmerOneToOnes;
	private List<WeMeeting> retailerOneToOnes;
	private List<WeMeeting> fieldDays;
	private List<WeMeeting> organisedMeetings;
	private List<WeMeeting> unOrganisedMeetings;
	private List<WeMeeting> demos;
	private List<WeSfdcCase> cases;
	private List<WeFollowUp> followUps;
	/**
	 * Free-form string; nothing in this class restricts or interprets its values.
	 */
	private String type;
	private List<WePronutrivaFarmer> pronutrivaFarmer;
	/**
	 * Activities, applications and harvests all use WePronutrivaActivity; the list a record sits
	 * in is what separates the three kinds here.
	 */
	private List<WePronutrivaActivity> pronutrivaActivities;
	private List<WePronutrivaActivity> pronutrivaApplications;
	private List<WePronutrivaActivity> pronutrivaHarvests;

	public String getEmployeeCode() {
		return employeeCode;
	}

	public void setEmployeeCode(String employeeCode) {
		this.employeeCode = employeeCode;
	}

	public List<WeFarmer> getFarmerList() {
		return farmerList;
	}

	public void setFarmerList(List<WeFarmer> farmerList) {
		this.farmerList = farmerList;
	}

	public List<WeRetailer> getRetailers() {
		return retailers;
	}

	public void setRetailers(List<WeRetailer> retailers) {
		this.retailers = retailers;
	}

	public List<WeMeeting> getFarmerOneToOnes() {
		return farmerOneToOnes;
	}

	public void setFarmerOneToOnes(List<WeMeeting> farmerOneToOnes) {
		this.farmerOneToOnes = farmerOneToOnes;
	}

	public List<WeMeeting> getRetailerOneToOnes() {
		return retailerOneToOnes;
	}

	public void setRetailerOneToOnes(List<WeMeeting> retailerOneToOnes) {
		this.retailerOneToOnes = retailerOneToOnes;
	}

	public List<WeMeeting> getFieldDays() {
		return fieldDays;
	}

	public void setFieldDays(List<WeMeeting> fieldDays) {
		this.fieldDays = fieldDays;
	}

	public List<WeMeeting> getUnOrganisedMeetings() {
		return unOrganisedMeetings;
	}

	public void setUnOrganisedMeetings(List<WeMeeting> unOrganisedMeetings) {
		this.unOrganisedMeetings = unOrganisedMeetings;
	}

	public List<WeMeeting> getOrganisedMeetings() {
		return organisedMeetings;
	}

	public void setOrganisedMeetings(List<WeMeeting> organisedMeetings) {
		this.organisedMeetings = organisedMeetings;
	}

	public List<WeMeeting> getDemos() {
		return demos;
	}

	public void setDemos(List<WeMeeting> demos) {
		this.demos = demos;
	}

	public List<WeSfdcCase> getCases() {
		return cases;
	}

	public void setCases(List<WeSfdcCase> cases) {
		this.cases = cases;
	}

	public List<WeFollowUp> getFollowUps() {
		return followUps;
	}

	public void setFollowUps(List<WeFollowUp> followUps) {
		this.followUps = followUps;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<WePronutrivaFarmer> getPronutrivaFarmer() {
		return pronutrivaFarmer;
	}

	public void setPronutrivaFarmer(List<WePronutrivaFarmer> pronutrivaFarmer) {
		this.pronutrivaFarmer = pronutrivaFarmer;
	}

	public List<WePronutrivaActivity> getPronutrivaActivities() {
		return pronutrivaActivities;
	}

	public void setPronutrivaActivities(List<WePronutrivaActivity> pronutrivaActivities) {
		this.pronutrivaActivities = pronutrivaActivities;
	}

	public List<WePronutrivaActivity> getPronutrivaApplications() {
		return pronutrivaApplications;
	}

	public void setPronutrivaApplications(List<WePronutrivaActivity> pronutrivaApplications) {
		this.pronutrivaApplications = pronutrivaApplications;
	}

	public List<WePronutrivaActivity> getPronutrivaHarvests() {
		return pronutrivaHarvests;
	}

	public void setPronutrivaHarvests(List<WePronutrivaActivity> pronutrivaHarvests) {
		this.pronutrivaHarvests = pronutrivaHarvests;
	}
}
