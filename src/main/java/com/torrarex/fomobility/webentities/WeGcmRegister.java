/*
 * Device description for push registration, filled only through setters, since it has no getters.
 * Unlike the entities built on WeBaseTo, it neither extends that class nor implements
 * Serializable.
 */
package com.torrarex.fomobility.webentities;

/**
 * Device registration for push messages.
 */
public class WeGcmRegister {

	private String manufacturer;
	private String model;
	private String os;
	private String platformType;
	private String pushToken;
	private String uniqueId;

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setPlatformType(String platformType) {
		this.platformType = platformType;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
}
