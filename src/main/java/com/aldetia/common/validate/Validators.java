/*
 * Static checks that throw DataValidateException, passing along the field name and, for length
 * checks, both limits.
 */
package com.aldetia.common.validate;

/**
 * 常用校验, each throwing DataValidateException on failure.
 */
public abstract class Validators {

	public static void notNull(Object value, String name) {
		if (value == null) {
			throw new DataValidateException(name + " must not be null", name);
		}
	}

	/**
	 * Fails when actual is greater than max; equal passes.
	 */
	public static void maxLength(String name, long max, long actual) {
		// For max 10, actual 10 passes and 11 throws with extra params (10, 11).
		if (actual > max) {
			throw new DataValidateException(name + " exceeds the maximum " + max + ": " + actual, name, max, actual);
		}
	}

}
