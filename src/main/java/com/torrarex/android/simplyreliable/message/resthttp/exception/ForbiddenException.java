/*
 * Checked exception that carries a detail message and no other state.
 */
package com.torrarex.android.simplyreliable.message.resthttp.exception;

public class ForbiddenException extends Exception {
	public ForbiddenException(String msg) {
		super(msg);
	}

	private static final long serialVersionUID = 1L;

}
