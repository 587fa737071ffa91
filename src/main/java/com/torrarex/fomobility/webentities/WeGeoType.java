/*
 * Geography type with a name, owning division and a list of geographies. Identity and audit fields
 * come from WeBaseTo.
 */
package com.torrarex.fomobility.webentities;

import java.util.List;

public class WeGeoType  extends WeBaseTo {
	
	private String name;
	private WeDivision division;
	private List<WeGeo> geographies;
	/**
	 * Each type can point to one parent type, and that parent to its own, giving a chain that
	 * callers can walk upward.
	 */
	private WeGeoType parentGeoTypeTO;
	

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public WeDivision getDivision() {
		return division;
	}
	public void setDivision(WeDivision division) {
		this.division = division;
	}
	public List<WeGeo> getGeographies() {
		return geographies;
	}
	public void setGeographies(List<WeGeo> geographies) {
		this.geographies = geographies;
	}
	public WeGeoType getParentGeoTypeTO() {
		return parentGeoTypeTO;
	}
	public void setParentGeoTypeTO(WeGeoType parentGeoTypeTO) {
		this.parentGeoTypeTO = parentGeoTypeTO;
	}
	
	

}
