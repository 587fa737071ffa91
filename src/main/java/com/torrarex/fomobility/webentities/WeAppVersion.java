package com.torrarex.fomobility.webentities;

/**
 * Latest version of an app as published by the server; createdBy comes from WeBaseTo.
 */
public class WeAppVersion extends WeBaseTo {

	private static final long serialVersionUID = 1L;

	private String app;
	private String appVersion;
	private String modifiedBy;
	private String updateMessage;
	private Boolean updateRequired;

	public String getApp() {
		return app;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public String getUpdateMessage() {
		return updateMessage;
	}

	public Boolean getUpdateRequired() {
		return updateRequired;
	}
}
