package com.torrarex.android.simplyreliable.exception;

/**
 * Checked exception carrying only a detail message, so callers must catch or declare it.
 */
public class BadResponseException extends Exception {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * @param detailMessage - error message
	 */
	public BadResponseException(String detailMessage) {
		super(detailMessage);
	}
}
