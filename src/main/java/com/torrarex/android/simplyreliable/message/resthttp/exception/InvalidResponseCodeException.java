/*
 * Checked exception that keeps, beside its message, the integer response code that caused it,
 * readable through getInvalidResponseCode.
 */
package com.torrarex.android.simplyreliable.message.resthttp.exception;

public class InvalidResponseCodeException extends Exception {
	public InvalidResponseCodeException(String msg, int invalidResponseCode) {
		super(msg);
		this.invalidResponseCode = invalidResponseCode;
	}

	private static final long serialVersionUID = 1L;
	/**
	 * Set once in the constructor and never changed afterwards.
	 */
	private int invalidResponseCode;

	public int getInvalidResponseCode() {
		return invalidResponseCode;
	}

}
