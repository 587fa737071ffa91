/*
 * Media reply carrying an image URL and a media URL, read through getters.
 */
package com.torrarex.fomobility.webentities;

public class WeMediaResponse  extends WeBaseTo {

	private String imageUrl;
	private String mediaUrl;
	
	public String getImageUrl() {
		return imageUrl;
	}
	public String getMediaUrl() {
		return mediaUrl;
	}

	
}
