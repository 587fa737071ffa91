/*
 * Records the action taken on an SFDC case: the action text, the resolution sales status, the
 * acting FO's employee and geo codes, and the id of the case it belongs to.
 */
package com.torrarex.fomobility.webentities;

public class WeSfdcCaseAction extends WeBaseTo {

	private static final long serialVersionUID = 1L;

	private String action;

	private String resolutionSalesStatus;

	private String foEmployeeCode;
	private String foGeoCode;

	/**
	 * Links back to a case by numeric id only; nothing here checks that it matches the WeSfdcCase
	 * holding this action.
	 */
	private Long caseID;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getResolutionSalesStatus() {
		return resolutionSalesStatus;
	}

	public void setResolutionSalesStatus(String resolutionSalesStatus) {
		this.resolutionSalesStatus = resolutionSalesStatus;
	}

	public String getFoEmployeeCode() {
		return foEmployeeCode;
	}

	public void setFoEmployeeCode(String foEmployeeCode) {
		this.foEmployeeCode = foEmployeeCode;
	}

	public String getFoGeoCode() {
		return foGeoCode;
	}

	public void setFoGeoCode(String foGeoCode) {
		this.foGeoCode = foGeoCode;
	}

	public Long getCaseID() {
		return caseID;
	}

	public void setCaseID(Long caseID) {
		this.caseID = caseID;
	}
}
