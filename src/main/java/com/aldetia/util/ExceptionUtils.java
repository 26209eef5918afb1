/*
 * Turns any exception into an unchecked one, so code that cannot declare checked exceptions can
 * rethrow it.
 */
package com.aldetia.util;

import java.lang.reflect.InvocationTargetException;

/**
 * 异常工具类
 */
public abstract class ExceptionUtils {

	/**
	 * Unchecked exceptions pass as they are, an InvocationTargetException gives way to its target,
	 * and any other exception is wrapped in a RuntimeException.
	 */
	public static RuntimeException wrap2Runtime(Exception e) {
		Throwable target = e instanceof InvocationTargetException ? ((InvocationTargetException) e).getTargetException() : null;
		// A target that is an Error rather than an Exception is not unwrapped; the
		// InvocationTargetException itself gets wrapped instead.
		if (target instanceof Exception) {
			// The recursion also unwraps nested InvocationTargetExceptions.
			return wrap2Runtime((Exception) target);
		}
		if (e instanceof RuntimeException) {
			return (RuntimeException) e;
		}
		return new RuntimeException(e.getMessage(), e);
	}
}
