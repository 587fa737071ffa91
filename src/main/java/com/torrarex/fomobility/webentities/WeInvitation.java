/*
 * Invitation request for an event at a host's address in one village. It names the invited
 * villages, crops and products, and an invitation type. It stands alone rather than extending
 * WeBaseTo, and refers to the employee by numeric id, not by code.
 */
package com.torrarex.fomobility.webentities;

import java.io.Serializable;

public class WeInvitation  implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private Long employeeId;
	/**
	 * A wrapper Long, so a missing date and time stays null.
	 */
	private Long dateTime;
	private String hostName;
	private String address;
	private String villageCode;
	/**
	 * The array getters and setters store and return the same array object. Changing its elements
	 * after setting therefore changes this invitation too. Each array is null until set.
	 */
	private String[] invitedVillageCodes;
	private Long[] cropIds;
	private String[] productCodes;
	private String invitationType;

	
	public String getInvitationType() {
		return invitationType;
	}
	public void setInvitationType(String invitationType) {
		this.invitationType = invitationType;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	
	public Long getEmployeeId() {
		return employeeId;
	}
	public void setEmployeeId(Long employeeId) {
		this.employeeId = employeeId;
	}
	public String getVillageCode() {
		return villageCode;
	}
	public void setVillageCode(String villageCode) {
		this.villageCode = villageCode;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String[] getInvitedVillageCodes() {
		return invitedVillageCodes;
	}
	public void setInvitedVillageCodes(String[] invitedVillageCodes) {
		this.invitedVillageCodes = invitedVillageCodes;
	}
	public Long[] getCropIds() {
		return cropIds;
	}
	public void setCropIds(Long[] cropIds) {
		this.cropIds = cropIds;
	}
	public String[] getProductCodes() {
		return productCodes;
	}
	public void setProductCodes(String[] productCodes) {
		this.productCodes = productCodes;
	}
	public Long getDateTime() {
		return dateTime;
	}
	public void setDateTime(Long dateTime) {
		this.dateTime = dateTime;
	}
	
	
}
