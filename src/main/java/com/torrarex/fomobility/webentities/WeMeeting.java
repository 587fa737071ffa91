/*
 * Meeting record linking an employee, geography and village to the entity met, with crops,
 * products, attendance data and its follow-ups. It implements Serializable directly rather than
 * extending WeBaseTo, so it carries its own id, version, createdBy and requestToken. Two fields
 * have a second pair of accessors under another property name.
 */
package com.torrarex.fomobility.webentities;

import java.io.Serializable;
import java.util.List;

public class WeMeeting  implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * A nullable Long, whereas WeFollowUp holds call times as a primitive long defaulting to 0.
	 */
	private Long callStart;
	private Long id;
	/**
	 * An Integer returned as is, so an unset version reads null here. WeBaseTo.getVersion instead
	 * turns null into 0.
	 */
	private Integer version;
	private Long callClose;
	private String meetingType; 
	private String createdBy;
	/**
	 * WeFarmer extends WeEntity, so a farmer can be stored here.
	 */
	private WeEntity entityTO;
	private String employeeCode; 
	private String geographyCode;
	private String villageCode;
	private Integer numberOfAttendees;
	/**
	 * Each WeFollowUp can point back to a meeting through its demo field, so a meeting and its
	 * follow-ups may refer to each other.
	 */
	private List<WeFollowUp> followUps;
	private List<WeCropGrown> cropGrownVisitList;
	private WeAddress address;
	private List<WeProduct> materialGrps;
	private List<WeCrop> crops;
	/**
	 * avVan and tmAttended are Booleans, so each can be null, true or false.
	 */
	private Boolean avVan;
	private WeDate firstFollowUpDate;
	private Boolean tmAttended;
	private String requestToken;

	public Long getCallStart() {
		return callStart;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Integer getVersion() {
		return version;
	}
	public void setVersion(Integer version) {
		this.version = version;
	}
	public void setCallStart(Long callStart) {
		this.callStart = callStart;
	}
	public Long getCallClose() {
		return callClose;
	}
	public void setCallClose(Long callClose) {
		this.callClose = callClose;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public WeEntity getEntityTO() {
		return entityTO;
	}
	public void setEntityTO(WeEntity entityTO) {
		this.entityTO = entityTO;
	}
	public String getMeetingType() {
		return meetingType;
	}
	public void setMeetingType(String meetingType) {
		this.meetingType = meetingType;
	}
	public String getEmployeeCode() {
		return employeeCode;
	}
	public void setEmployeeCode(String employeeCode) {
		this.employeeCode = employeeCode;
	}
	public String getGeographyCode() {
		return geographyCode;
	}
	public void setGeographyCode(String geographyCode) {
		this.geographyCode = geographyCode;
	}
	public WeAddress getAddress() {
		return address;
	}
	public void setAddress(WeAddress address) {
		this.address = address;
	}
	// Alias accessors for cropGrownVisitList
	public List<WeCropGrown> getCropGrownVisitDatas() {
		return cropGrownVisitList;
	}
	public void setCropGrownVisitDatas(
			List<WeCropGrown> cropGrownVisitList) {
		// Writes the same field as setCropGrownVisitList, so whichever setter runs last decides
		// the value both getters return.
		this.cropGrownVisitList = cropGrownVisitList;
	}
	// Alias accessors for numberOfAttendees
	public Integer getFarmerCount() {
		// Returns numberOfAttendees, the same value as getNumberOfAttendees. For example,
		// setFarmerCount(25) followed by getNumberOfAttendees() gives 25.
		return numberOfAttendees;
	}
	public void setFarmerCount(Integer numberOfAttendees) {
		this.numberOfAttendees = numberOfAttendees;
	}
	public String getVillageCode() {
		return villageCode;
	}
	public void setVillageCode(String villageCode) {
		this.villageCode = villageCode;
	}
	public List<WeProduct> getMaterialGrps() {
		return materialGrps;
	}
	public void setMaterialGrps(List<WeProduct> materialGrps) {
		this.materialGrps = materialGrps;
	}
	public List<WeCrop> getCrops() {
		return crops;
	}
	public void setCrops(List<WeCrop> crops) {
		this.crops = crops;
	}
	public Boolean getAvVan() {
		return avVan;
	}
	public void setAvVan(Boolean avVan) {
		this.avVan = avVan;
	}
	public Integer getNumberOfAttendees() {
		return numberOfAttendees;
	}
	public void setNumberOfAttendees(Integer numberOfAttendees) {
		this.numberOfAttendees = numberOfAttendees;
	}
	public List<WeCropGrown> getCropGrownVisitList() {
		return cropGrownVisitList;
	}
	public void setCropGrownVisitList(List<WeCropGrown> cropGrownVisitList) {
		this.cropGrownVisitList = cropGrownVisitList;
	}
	public WeDate getFirstFollowUpDate() {
		return firstFollowUpDate;
	}
	public void setFirstFollowUpDate(WeDate firstFollowUpDate) {
		this.firstFollowUpDate = firstFollowUpDate;
	}
	public List<WeFollowUp> getFollowUps() {
		return followUps;
	}
	public void setFollowUps(List<WeFollowUp> followUps) {
		this.followUps = followUps;
	}
	public Boolean getTmAttended() {
		return tmAttended;
	}
	public void setTmAttended(Boolean tmAttended) {
		this.tmAttended = tmAttended;
	}
	public String getRequestToken() {
		return requestToken;
	}
	public void setRequestToken(String requestToken) {
		this.requestToken = requestToken;
	}

}
