/*
 * Array helpers that delegate to Spring's StringUtils.
 */
package com.aldetia.util;

import org.springframework.util.StringUtils;

/**
 * 数组工具类
 */
public abstract class ArrayUtils {

	/**
	 * Joins the elements' string forms, e.g. {a,b} with ", " gives "a, b"; null gives "".
	 */
	public static String join(Object[] array, String separator) {
		// Null elements appear as the text "null".
		return StringUtils.arrayToDelimitedString(array, separator);
	}
}
