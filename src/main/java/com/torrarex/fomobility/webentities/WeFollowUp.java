/*
 * Follow-up record for a demo meeting. It holds call start and close values, creator, employee,
 * geography and village codes, and integer feedback. It also holds an address, actual and next
 * follow-up dates, and completion and attendance flags. It implements Serializable directly rather
 * than extending WeBaseTo, so it declares its own id, createdBy and requestToken. The demo field
 * points to a WeMeeting, and WeMeeting keeps a list of WeFollowUp, so objects can refer back to
 * each other.
 */
package com.torrarex.fomobility.webentities;

import java.io.Serializable;

public class WeFollowUp  implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Primitive longs, so unset call times read 0 rather than null. WeMeeting keeps the same
	 * values as nullable Long.
	 */
	private long callClose;
	private long callStart;
	private String createdBy;
	private String employeeCode;
	private String geographyCode;
	private String meetingType;
	/**
	 * A plain int with no range enforced here, so an unset record reads 0.
	 */
	private int feedback;
	private WeMeeting demo;
	private WeAddress address;
	private WeDate actualFollowUpDate;
	private WeDate nextFollowUpDate;
	/**
	 * A wrapper Long that is null until set.
	 */
	private Long id;
	private String villageCode;
	/**
	 * demoCompleted is a primitive that defaults to false. tmAttended is a Boolean that stays null
	 * until set, so only it can show an unknown state.
	 */
	private boolean demoCompleted;
	private Boolean tmAttended;
	private String requestToken;

	public long getCallClose() {
		return callClose;
	}

	public void setCallClose(long callClose) {
		this.callClose = callClose;
	}

	public long getCallStart() {
		return callStart;
	}

	public void setCallStart(long callStart) {
		this.callStart = callStart;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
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

	public String getMeetingType() {
		return meetingType;
	}

	public void setMeetingType(String meetingType) {
		this.meetingType = meetingType;
	}

	public boolean isDemoCompleted() {
		return demoCompleted;
	}

	public void setDemoCompleted(boolean demoCompleted) {
		this.demoCompleted = demoCompleted;
	}

	public int getFeedback() {
		return feedback;
	}

	public void setFeedback(int feedback) {
		this.feedback = feedback;
	}

	public WeMeeting getDemo() {
		return demo;
	}

	public void setDemo(WeMeeting demo) {
		this.demo = demo;
	}

	public WeAddress getAddress() {
		return address;
	}

	public void setAddress(WeAddress address) {
		this.address = address;
	}

	public WeDate getActualFollowUpDate() {
		return actualFollowUpDate;
	}

	public void setActualFollowUpDate(WeDate actualFollowUpDate) {
		this.actualFollowUpDate = actualFollowUpDate;
	}

	public WeDate getNextFollowUpDate() {
		return nextFollowUpDate;
	}

	public void setNextFollowUpDate(WeDate nextFollowUpDate) {
		this.nextFollowUpDate = nextFollowUpDate;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getVillageCode() {
		return villageCode;
	}

	public void setVillageCode(String villageCode) {
		this.villageCode = villageCode;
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
