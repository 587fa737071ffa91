/*
 * A pest with its common and scientific names and a thumbnail image URL, all with getters only.
 */
package com.torrarex.fomobility.webentities;

public class WePlantixPest extends WeBaseTo {

	private static final long serialVersionUID = 1L;

	private String name;
	private String scientificName;
	private String thumbnailImageUrl;

	public String getName() {
		return name;
	}

	public String getScientificName() {
		return scientificName;
	}

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}
}
