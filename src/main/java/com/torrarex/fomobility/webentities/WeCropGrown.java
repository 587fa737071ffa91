/*
 * One crop grown over a number of acres, with a list of linked products, on top of WeBaseTo's
 * identity and audit fields.
 */
package com.torrarex.fomobility.webentities;

import java.util.List;

public class WeCropGrown  extends WeBaseTo{
	
	private static final long serialVersionUID = 1L;
	/**
	 * A primitive double, so an unset record reads 0.0 acres.
	 */
	private double acres;
	private WeCrop crop;
	private List<WeProduct> materialGrps;
	
	public WeCrop getCrop() {
		return crop;
	}
	public void setCrop(WeCrop crop) {
		this.crop = crop;
	}
	public List<WeProduct> getMaterialGrps() {
		return materialGrps;
	}
	public void setMaterialGrps(List<WeProduct> materialGrps) {
		this.materialGrps = materialGrps;
	}
	public double getAcres() {
		return acres;
	}
	public void setAcres(double acres) {
		this.acres = acres;
	}
}
