/*
 * Extends Spring's ClassUtils with class-kind tests, primitive and wrapper conversion through
 * Guava's Primitives, and a test for methods inherited from Object, so callers can use one class
 * for all of them.
 */
package com.aldetia.util;

import java.lang.reflect.Method;

import org.springframework.util.ReflectionUtils;

import com.google.common.primitives.Primitives;

/**
 * 类工具类，isPrimitiveWrapper、isPrimitiveOrWrapper、getMostSpecificMethod等来自Spring
 */
public abstract class ClassUtils extends org.springframework.util.ClassUtils {

	/**
	 * An application class: not a primitive, array or enum, and not a JDK class (java.*, javax.*).
	 */
	public static boolean isDefinedClass(Class<?> clazz) {
		String name = clazz.getName();
		// Only the java. and javax. prefixes are tested, so a class in a package such as sun.misc
		// counts as defined.
		return !(clazz.isPrimitive() || clazz.isArray() || clazz.isEnum() || name.startsWith("java.") || name.startsWith("javax."));
	}

	public static boolean isNotDefinedClass(Class<?> clazz) {
		return !isDefinedClass(clazz);
	}

	/**
	 * Integer gives int; any other class is returned as it is.
	 */
	public static Class<?> wrapper2Primitive(Class<?> clazz) {
		return Primitives.unwrap(clazz);
	}

	/**
	 * int gives Integer; any other class is returned as it is.
	 */
	public static Class<?> primitive2Wrapper(Class<?> clazz) {
		return Primitives.wrap(clazz);
	}

	/**
	 * True for equals, hashCode, toString and the methods declared by Object itself.
	 */
	public static boolean isInheritFromObject(Method method) {
		return ReflectionUtils.isObjectMethod(method);
	}
}
