/*
 * Product entry identified by a material code, with a description and a sales organisation number,
 * on top of WeBaseTo's identity and audit fields.
 */
package com.torrarex.fomobility.webentities;

public class WeProduct  extends WeBaseTo{
	
	private static final long serialVersionUID = 1L;
	
	private String materialCode;
	private String materialDescription;
	/**
	 * A primitive int, so an unset product reads sales organisation 0.
	 */
	private int salesOrg;

	public String getMaterialDescription() {
		return materialDescription;
	}


	public void setMaterialDescription(String materialDescription) {
		this.materialDescription = materialDescription;
	}


	public int getSalesOrg() {
		return salesOrg;
	}


	public void setSalesOrg(int salesOrg) {
		this.salesOrg = salesOrg;
	}


	public String getMaterialCode() {
		return materialCode;
	}


	public void setMaterialCode(String materialCode) {
		this.materialCode = materialCode;
	}
}
