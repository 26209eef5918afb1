/*
 * Converts any value into a requested Java type, covering strings, numbers, booleans, characters,
 * and the java.util and java.sql date types. convert tests the cases in a fixed order: null,
 * already an instance, array or collection, then the target type. str2Date handles the
 * String-to-date case, and ifNull is a separate fallback for null.
 */
package com.aldetia.util.value;

import com.aldetia.util.date.DateUtils;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import org.springframework.util.ClassUtils;
import org.springframework.util.NumberUtils;
import org.springframework.util.ObjectUtils;

import com.google.common.base.Defaults;

/**
 * 值类型转换工具类
 */
public abstract class ValueUtils {

	/**
	 * The longer pattern comes first so that parsing tries it first; it is also the default when a
	 * date is formatted as text.
	 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	/**
	 * Converts value to type. args[0], when given, is the date pattern for String &lt;-&gt; Date;
	 * without it dates are written as "yyyy-MM-dd HH:mm:ss" and read in that form or as
	 * "yyyy-MM-dd". Null gives null, or the default of a primitive type. An array or Collection
	 * value with a non-array type gives an Object[] of its converted elements.
	 *
	 * @throws NotSupportedTypeException when value cannot become a type
	 * @throws IllegalArgumentException when a String is not a number or date
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> T convert(Object value, Class<T> type, Object... args) {
		// A primitive type gets its zero value (0, false, '\0') because null cannot be unboxed
		// into it; any other type gets null.
		if (value == null) {
			return (T) Defaults.defaultValue(type);
		}
		// int.class becomes Integer.class here, so isInstance and the type checks below work
		// against the boxed value.
		Class<?> target = ClassUtils.resolvePrimitiveIfNecessary(type);
		if (target.isInstance(value)) {
			return (T) value;
		}
		// Each element recurses with the original type, for example ["1","2"] to Integer.class
		// gives an Object[] {1, 2}, not an Integer[].
		if (!target.isArray() && (value instanceof Collection || value.getClass().isArray())) {
			Object[] values = value instanceof Collection ? ((Collection<?>) value).toArray() : ObjectUtils.toObjectArray(value);
			Object[] rslt = new Object[values.length];
			for (int i = 0; i < values.length; i++) {
				rslt[i] = convert(values[i], type, args);
			}
			return (T) rslt;
		}
		// A missing or null first argument means no explicit date pattern.
		String pattern = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;
		if (target == String.class) {
			// Only a Date uses the pattern; any other value goes through toString, so 12 gives
			// "12".
			return (T) (value instanceof Date ? DateUtils.date2Str((Date) value, pattern != null ? pattern : DATE_PATTERNS[0]) : value.toString());
		}
		if (Number.class.isAssignableFrom(target)) {
			if (value instanceof Number) {
				// Spring's NumberUtils throws IllegalArgumentException when the value does not fit
				// the target, for example 300 to Byte.
				return (T) NumberUtils.convertNumberToTargetClass((Number) value, (Class) target);
			}
			if (value instanceof String) {
				// The string is trimmed first, so " 42 " to Integer gives 42.
				return (T) NumberUtils.parseNumber(((String) value).trim(), (Class) target);
			}
		}
		// A Number target with a value that is neither a Number nor a String falls through to the
		// final throw. Boolean.valueOf is true only for "true" in any case, so "yes" or "1" gives
		// false.
		if (target == Boolean.class && value instanceof String) {
			return (T) Boolean.valueOf(((String) value).trim());
		}
		// Only a string of exactly one character converts; "" and "ab" fall through to the throw.
		if (target == Character.class && value instanceof String && ((String) value).length() == 1) {
			return (T) Character.valueOf(((String) value).charAt(0));
		}
		if (Date.class.isAssignableFrom(target) && (value instanceof Date || value instanceof String)) {
			// A Date of any subclass, or a parsed string, is reduced to epoch milliseconds and
			// then rebuilt as the exact target class.
			long time = value instanceof Date ? ((Date) value).getTime() : str2Date((String) value, pattern).getTime();
			if (target == java.sql.Date.class) {
				return (T) new java.sql.Date(time);
			}
			if (target == Time.class) {
				return (T) new Time(time);
			}
			if (target == Timestamp.class) {
				return (T) new Timestamp(time);
			}
			// A Date subclass that is not one of these four leaves the block and is rejected
			// below.
			if (target == Date.class) {
				return (T) new Date(time);
			}
		}
		// The message names type rather than target, so a primitive request reads as int, not
		// Integer.
		throw new NotSupportedTypeException("Cannot convert " + value.getClass().getName() + " to " + type.getName());
	}

	/**
	 * With no pattern, "yyyy-MM-dd HH:mm:ss" is tried first, then "yyyy-MM-dd".
	 */
	private static Date str2Date(String str, String pattern) {
		// When a pattern is given, it is the only one tried.
		String[] patterns = pattern != null ? new String[] { pattern } : DATE_PATTERNS;
		for (String p : patterns) {
			try {
				// A new SimpleDateFormat is made for each attempt because the class is not
				// thread-safe; parse(String) accepts text whose start matches and ignores anything
				// after it.
				return new SimpleDateFormat(p).parse(str.trim());
			} catch (ParseException e) {
			}
		}
		// Reached only when every pattern has failed; the message lists all the patterns that were
		// tried.
		throw new IllegalArgumentException("Cannot parse date [" + str + "] as " + String.join(" or ", patterns));
	}

	/**
	 * value, or defaultValue when value is null.
	 */
	public static <T> T ifNull(T value, T defaultValue) {
		return value != null ? value : defaultValue;
	}
}
