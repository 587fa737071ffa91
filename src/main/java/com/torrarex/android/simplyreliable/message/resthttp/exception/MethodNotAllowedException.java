/*
 * Unchecked exception, unlike its checked siblings here, so callers need not declare or catch it.
 */
package com.torrarex.android.simplyreliable.message.resthttp.exception;

public class MethodNotAllowedException extends RuntimeException {

	public MethodNotAllowedException(String msg) {
		super(msg);
	}

	private static final long serialVersionUID = 1L;

}
