/*
 * Describes one SFDC case raised for a farmer. It holds the creation time, priority, status, query
 * and subquery, products and crops as single strings, the farmer id and one nested
 * WeSfdcCaseAction. Accessors are plain, so every field may be null.
 */
package com.torrarex.fomobility.webentities;

public class WeSfdcCase extends WeBaseTo {

	private static final long serialVersionUID = 1L;

	/**
	 * Long taken as is; its epoch and unit are not fixed by this class.
	 */
	private Long creationDateSfdc;

	private String priority;

	private String status;

	private String query;

	/**
	 * Products and crops are single strings, not lists, so any grouping of several values lives
	 * inside the one string.
	 */
	private String products;

	private String crops;

	private String subquery;

	private Long farmer_id;

	/**
	 * Holds at most one action per case; a second setUniCaseAction call replaces the first.
	 */
	private WeSfdcCaseAction uniCaseAction;

	public Long getFarmer_id() {
		return farmer_id;
	}

	public void setFarmer_id(Long farmer_id) {
		this.farmer_id = farmer_id;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getCrops() {
		return crops;
	}

	public void setCrops(String crops) {
		this.crops = crops;
	}

	public String getProducts() {
		return products;
	}

	public void setProducts(String products) {
		this.products = products;
	}

	public String getSubquery() {
		return subquery;
	}

	public void setSubquery(String subquery) {
		this.subquery = subquery;
	}

	public Long getCreationDateSfdc() {
		return creationDateSfdc;
	}

	public void setCreationDateSfdc(Long creationDateSfdc) {
		this.creationDateSfdc = creationDateSfdc;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public WeSfdcCaseAction getUniCaseAction() {
		return uniCaseAction;
	}

	public void setUniCaseAction(WeSfdcCaseAction uniCaseAction) {
		this.uniCaseAction = uniCaseAction;
	}
}
