/*
 * Holds one product's demo tallies: demos conducted and demos followed up. Both start at 0 unless
 * the three-argument constructor sets them.
 */
package com.torrarex.fomobility.ui.classes;

import com.torrarex.fomobility.db.Product;

public class DemoReportObject {

	private Product product;
	private int demoConducted = 0;
	private int demoFollowedUp = 0;

	public DemoReportObject() {
	}

	public DemoReportObject(Product product) {
		this.product = product;
	}

	public DemoReportObject(Product product, int demoCount,
			int followUpDemoCount) {
		this.product = product;
		this.demoConducted = demoCount;
		this.demoFollowedUp = followUpDemoCount;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getDemoConducted() {
		return demoConducted;
	}

	public void setDemoConducted(int demoConducted) {
		this.demoConducted = demoConducted;
	}

	public int getDemoFollowedUp() {
		return demoFollowedUp;
	}

	public void setDemoFollowedUp(int demoFollowedUp) {
		this.demoFollowedUp = demoFollowedUp;
	}
	
	/**
	 * Adds exactly one per call, whereas increaseFollowUpCount adds whatever amount it is given,
	 * including zero or a negative number.
	 */
	public void increaseDemoCount() {
		this.demoConducted += 1;
	}
	
	public void increaseFollowUpCount(int count) {
		this.demoFollowedUp += count;
	}

}
