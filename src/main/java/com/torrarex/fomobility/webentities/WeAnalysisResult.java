package com.torrarex.fomobility.webentities;

import java.io.Serializable;
import java.util.List;

/**
 * A pest identified by an analysis, its probability, and the products
 * that can be used against it.
 */
public class WeAnalysisResult extends WeBaseTo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private WePlantixPest plantixPest;
	/**
	 * Primitive int, so an unset probability reads as 0 and cannot be told apart from an explicit
	 * zero.
	 */
	private int probability;

	/**
	 * Stays null until set; no empty list is created by default.
	 */
	private List<WeProduct> uplProducts;


	public int getProbability() {
		return probability;
	}

	public void setProbability(int probability) {
		this.probability = probability;
	}

	public WePlantixPest getPlantixPest() {
		return plantixPest;
	}

	public void setPlantixPest(WePlantixPest plantixPest) {
		this.plantixPest = plantixPest;
	}


	public List<WeProduct> getUplProducts() {
		return uplProducts;
	}

	public void setUplProducts(List<WeProduct> uplProducts) {
		this.uplProducts = uplProducts;
	}
}
