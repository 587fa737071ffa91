/*
 * Links one pest to one Pronutriva activity by holding both identifiers as strings; nothing here
 * checks that either refers to an existing record.
 */
package com.torrarex.fomobility.webentities;

public class WePronutrivaApplicationPestRel extends WeBaseTo{

	private String pestId;
	private String pronutrivaActivityId;

	public String getPestId() {
		return pestId;
	}
	public void setPestId(String pestId) {
		this.pestId = pestId;
	}
	public String getPronutrivaActivityId() {
		return pronutrivaActivityId;
	}
	public void setPronutrivaActivityId(String pronutrivaActivityId) {
		this.pronutrivaActivityId = pronutrivaActivityId;
	}
}
