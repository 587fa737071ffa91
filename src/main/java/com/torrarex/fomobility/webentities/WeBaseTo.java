/*
 * Base class for the other web entities. It holds record identity, a version number, an active
 * flag, creator and updater names, a request token and an error slot, each with a getter and
 * setter.
 */
package com.torrarex.fomobility.webentities;

import java.io.Serializable;

public class WeBaseTo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private Boolean active;
	/**
	 * Kept as a wrapper so it can be null. getVersion maps that null to 0, so new WeBaseTo()
	 * reports version 0, and after setVersion(3) it reports 3.
	 */
	private Integer version;
	private Long id;
	private WeError error;
	private String createdBy;
	private String updatedBy;
	private String requestToken;

	
	/**
	 * Sets only id, error and version, so active, the audit names and the request token stay null.
	 */
	public WeBaseTo(Long id, WeError error, int version) {
		this.id = id;
		this.error = error;
		this.version = version;
	}

	public WeBaseTo() {
		
	}
	
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public WeError getError() {
		return error;
	}



	public void setError(WeError error) {
		this.error = error;
	}



	public  int getVersion() {
		return version == null ? 0 : version;
	}

	public void setVersion(int version) {
		this.version = version;
	}


	public Long getId() {
		return id;
	}


	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public String getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(String requestToken) {
		this.requestToken = requestToken;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}
}
