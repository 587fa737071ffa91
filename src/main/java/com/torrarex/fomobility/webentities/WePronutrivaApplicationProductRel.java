/*
 * Joins one product to one Pronutriva activity through two string identifiers, stored and returned
 * with no validation, so either may be null.
 */
package com.torrarex.fomobility.webentities;

public class WePronutrivaApplicationProductRel extends WeBaseTo {
	private String productId;

	private String pronutrivaActivityId;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPronutrivaActivityId() {
		return pronutrivaActivityId;
	}

	public void setPronutrivaActivityId(String pronutrivaActivityId) {
		this.pronutrivaActivityId = pronutrivaActivityId;
	}
}
