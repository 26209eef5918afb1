/*
 * Formats a Date as text with a SimpleDateFormat pattern that is built anew on every call.
 */
package com.aldetia.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public abstract class DateUtils {

	public static String date2Str(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
