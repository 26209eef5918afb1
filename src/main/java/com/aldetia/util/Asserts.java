/*
 * Argument checks with fixed messages, delegating to Spring's Assert.
 */
package com.aldetia.util;

import org.springframework.util.Assert;

/**
 * 断言工具类，失败时抛出IllegalArgumentException
 */
public abstract class Asserts {

	public static void notNull(Object object) {
		Assert.notNull(object, "The argument must not be null");
	}

	public static void hasText(String text) {
		// Null, empty and whitespace-only text all fail.
		Assert.hasText(text, "The argument must have text");
	}
}
