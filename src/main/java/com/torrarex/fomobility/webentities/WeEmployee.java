/*
 * Employee transfer object with code, full name, assigned geography, contact list and profile
 * picture media id, on top of WeBaseTo's fields.
 */
package com.torrarex.fomobility.webentities;

import java.util.List;

public class WeEmployee extends WeBaseTo {
	
	private static final long serialVersionUID = 1L;
	
	private String code;
	private String fullName;
	/**
	 * A nested WeGeo object, whereas WeAnalysis refers to a geography only by code string.
	 */
	private WeGeo geography;
	private List<WeContact> contacts;
	/**
	 * A wrapper Long, so a missing profile picture shows as null.
	 */
	private Long profilePicMediaId;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public List<WeContact> getContacts() {
		return contacts;
	}
	public void setContacts(List<WeContact> contacts) {
		this.contacts = contacts;
	}
	public WeGeo getGeography() {
		return geography;
	}
	public void setGeography(WeGeo geography) {
		this.geography = geography;
	}

	public Long getProfilePicMediaId() {
		return profilePicMediaId;
	}
	public void setProfilePicMediaId(Long profilePicMediaId) {
		this.profilePicMediaId = profilePicMediaId;
	}

}
