/*
 * Login reply with a token string and the path of a zipped file. A failure can travel in the
 * inherited error field.
 */
package com.torrarex.fomobility.webentities;

public class WeLoginResponse extends WeBaseTo {
	
	private static final long serialVersionUID = 1L;
	private String jwToken;
	private String zippedFilePath;
	
	public String getZippedFilePath() {
		return zippedFilePath;
	}
	public void setZippedFilePath(String zippedFilePath) {
		this.zippedFilePath = zippedFilePath;
	}
	public String getJwToken() {
		return jwToken;
	}
	public void setJwToken(String jwToken) {
		this.jwToken = jwToken;
	}
	
}
