/*
 * Signals a refused authorization check. The interceptor throws it with no message when
 * allowAccess returns false, and each constructor passes its arguments straight to
 * ServiceException.
 */
package com.dortabex.security.authz;

import com.dortabex.exception.ServiceException;

public class AuthzFailedException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public AuthzFailedException() {
		super();
	}

	public AuthzFailedException(String message, Object... args) {
		super(message, args);
	}

	public AuthzFailedException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public AuthzFailedException(Throwable throwable) {
		super(throwable);
	}
}
