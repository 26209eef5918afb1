/*
 * Checks ValueUtils.convert across the types it handles: null and primitive defaults, numbers
 * across widths and from strings, booleans, chars, and dates by default or explicit pattern. It
 * also covers the java.sql date types, element-wise conversion of collections and arrays, and the
 * exceptions for unsupported sources and unparseable dates.
 */
package com.aldetia.util.value;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.Test;

public class ValueUtilsTest {

	@Test
	public void convert() throws Exception {
		// Null becomes the primitive default 0 for int but stays null for Integer.
		assertEquals(0, (int) ValueUtils.convert(null, int.class));
		assertNull(ValueUtils.convert(null, Integer.class));
		// The leading space is ignored, and converting 3.9 to long truncates to 3 rather than
		// rounding.
		assertEquals(42, (int) ValueUtils.convert(" 42", int.class));
		assertEquals(3L, (long) ValueUtils.convert(3.9d, long.class));
		assertEquals(new BigDecimal("7"), ValueUtils.convert(7, BigDecimal.class));
		assertEquals(5, (short) ValueUtils.convert(new BigInteger("5"), short.class));
		assertEquals(1.5, ValueUtils.convert("1.5", Double.class), 0);
		assertTrue(ValueUtils.convert("true", boolean.class));
		assertEquals('c', (char) ValueUtils.convert("c", char.class));
		assertEquals("5", ValueUtils.convert(5, String.class));

		Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2001-02-03 04:05:06");
		// Without a pattern, both the full yyyy-MM-dd HH:mm:ss form and the date-only form parse;
		// any other layout needs the pattern argument.
		assertEquals(d, ValueUtils.convert("2001-02-03 04:05:06", Date.class));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2001-02-03"), ValueUtils.convert("2001-02-03", Date.class));
		assertEquals(d, ValueUtils.convert("03.02.2001 04:05:06", Date.class, "dd.MM.yyyy HH:mm:ss"));
		assertEquals("2001-02-03 04:05:06", ValueUtils.convert(d, String.class));
		assertEquals("2001", ValueUtils.convert(d, String.class, "yyyy"));
		Timestamp ts = ValueUtils.convert(d, Timestamp.class);
		assertEquals(d.getTime(), ts.getTime());
		assertEquals(java.sql.Date.class, ValueUtils.convert(ts, java.sql.Date.class).getClass());
		// A Timestamp is already a Date, so the same instance comes back rather than a new object.
		assertSame(ts, ValueUtils.convert(ts, Date.class));

		Class<?> type = Integer.class;
		// With a collection or array source, the class names the element type, and the result is
		// an Object[] of converted elements.
		assertArrayEquals(new Object[] { 1, 2 }, (Object[]) ValueUtils.convert(Arrays.asList("1", "2"), type));
		type = String.class;
		assertArrayEquals(new Object[] { "1", "2" }, (Object[]) ValueUtils.convert(new int[] { 1, 2 }, type));

		try {
			// A plain Object has no conversion path to Integer and is rejected with
			// NotSupportedTypeException.
			ValueUtils.convert(new Object(), Integer.class);
			fail();
		} catch (NotSupportedTypeException e) {
		}
		try {
			// Slashes match neither default pattern, so parsing fails with
			// IllegalArgumentException.
			ValueUtils.convert("2001/02/03", Date.class);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
