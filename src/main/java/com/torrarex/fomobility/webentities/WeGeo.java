/*
 * Geography node with name, code and type. It is linked to its parent both by parentGeoCode and by
 * a nested parentGeography object. It also has an optional village code and a flag for whether a
 * village is mapped to it.
 */
package com.torrarex.fomobility.webentities;

public class WeGeo  extends WeBaseTo {

	private String name;
	private String code;
	private String geoType;
	/**
	 * parentGeoCode and parentGeography are set independently, and nothing here keeps the code
	 * equal to parentGeography.getCode().
	 */
	private String parentGeoCode;
	private String villageCode;
	/**
	 * A primitive, so it reads false until set.
	 */
	private boolean villageMappedToGeo;
	private WeGeo parentGeography;
	
	public boolean isVillageMappedToGeo() {
		return villageMappedToGeo;
	}

	public void setVillageMappedToGeo(boolean villageMappedToGeo) {
		this.villageMappedToGeo = villageMappedToGeo;
	}

	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getGeoType() {
		return geoType;
	}
	
	public String getParentGeoCode() {
		return parentGeoCode;
	}
	public void setParentGeoCode(String parentGeoCode) {
		this.parentGeoCode = parentGeoCode;
	}
	public void setGeoType(String geoType) {
		this.geoType = geoType;
	}
	public String getVillageCode() {
		return villageCode;
	}
	public void setVillageCode(String villageCode) {
		this.villageCode = villageCode;
	}
	public WeGeo getParentGeography() {
		return parentGeography;
	}
	public void setParentGeography(WeGeo parentGeography) {
		this.parentGeography = parentGeography;
	} 
	
	

}
