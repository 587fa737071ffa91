package com.torrarex.fomobility.webentities;

/**
 * Credentials for authenticate, set-password and reset-password. Unset fields are left out of the
 * JSON.
 */
public class WeLogin {

	private String username;
	private String password;
	private String oldPassword;
	private String application;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setApplication(String application) {
		this.application = application;
	}
}
