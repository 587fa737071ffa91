/*
 * Pairs the jwToken string with a zipped file path as two independent bean properties; neither
 * setter checks its value, so either may be null.
 */
package com.torrarex.fomobility.webentities;

public class WeSyncUrlPath extends WeBaseTo {
	private static final long	serialVersionUID	= 1L;

	private String				jwToken;

	private String				zippedFilePath;

	public String getJwToken() {
		return jwToken;
	}

	public void setJwToken(String jwToken) {
		this.jwToken = jwToken;
	}

	public String getZippedFilePath() {
		return zippedFilePath;
	}

	public void setZippedFilePath(String zippedFilePath) {
		this.zippedFilePath = zippedFilePath;
	}

}
