package com.torrarex.fomobility.webentities;

import java.io.Serializable;

/**
 * Error body sent by the server: a code, a technical message and a message for the user.
 */
public class WeError implements Serializable {

	private static final long serialVersionUID = 1L;

	private int errorCode;
	private String errorMessage;
	private String humanizedMessage;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getHumanizedMessage() {
		return humanizedMessage;
	}
}
