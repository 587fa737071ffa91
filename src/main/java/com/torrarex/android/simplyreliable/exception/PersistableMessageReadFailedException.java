/*
 * Checked exception carrying only a detail message, so callers must catch or declare it.
 */
package com.torrarex.android.simplyreliable.exception;

public class PersistableMessageReadFailedException extends Exception {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;

	public PersistableMessageReadFailedException(String detailMessage) {
		super(detailMessage);
	}

}
