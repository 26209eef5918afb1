/*
 * Builds pieces of SQL text with static, stateless methods: LIKE patterns whose wildcard, quote
 * and escape characters are prefixed with '/', the names of an entity's persistable fields, and
 * positional "?" SQL rewritten from ":name" placeholders with the values reordered to match.
 */
package com.aldetia.db.dao;

import com.aldetia.db.annotation.IgnoreField;
import com.aldetia.util.BeanUtils;
import com.aldetia.util.ClassUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Transient;

public class QueryHelper {

	public static final String HAS_SPECIAL_EL = "^.*[_%'\\\\/]+.*$";
	public static final char[] LIKE_FILTER_CHAR = { '_', '%', '\\', '\'', '/' };

	public static boolean hasSpecialChar(String param) {
		return param.matches(HAS_SPECIAL_EL);
	}

	/**
	 * Because convert maps null or blank input to "", likeLR(null) yields "%%".
	 */
	public static String likeLR(String param) {
		return "%" + convert(param) + "%";
	}

	public static String likeL(String param) {
		return "%" + convert(param);
	}

	public static String likeR(String param) {
		return convert(param) + "%";
	}

	/**
	 * Returns "" for null or blank input, otherwise prefixes each LIKE_FILTER_CHAR character with
	 * '/', e.g. "a_b%" becomes "a/_b/%"; the result matches literally only where the LIKE clause
	 * declares '/' as its escape character.
	 */
	public static String convert(String param) {
		StringBuilder result = new StringBuilder("");
		if (param != null && param.trim().length() > 0) {
			if (!hasSpecialChar(param)) {
				result.append(param);
			} else {
				char[] chars = param.toCharArray();
				for (char c : chars) {
					boolean sc = false;
					for (char f : LIKE_FILTER_CHAR) {
						if (c == f) {
							sc = true;
							break;
						}
					}
					if (sc) {
						result.append("/" + c);
					} else {
						result.append(c);
					}
				}
			}
		}
		return result.toString();
	}

	public static String[] getDBFieldNames(Class<?> entityClass, String prefix, String... excludeFields) {
		Field[] fs = BeanUtils.getFields(entityClass, excludeFields);
		String p = prefix != null ? prefix : "";
		List<String> rslt = new ArrayList<String>();
		for (int i = 0; i < fs.length; i++) {
			Field f = fs[i];
			if (f.getAnnotation(IgnoreField.class) == null && f.getAnnotation(Transient.class) == null && isDBField(f)) {
				rslt.add(p + f.getName());
			}
		}
		return rslt.toArray(new String[rslt.size()]);
	}

	private static boolean isDBField(Field field) {
		Class<?> clazz = field.getType();
		return ClassUtils.isPrimitiveOrWrapper(clazz) || String.class.isAssignableFrom(clazz) || Number.class.isAssignableFrom(clazz) || Date.class.isAssignableFrom(clazz) || Calendar.class.isAssignableFrom(clazz);
	}

	public static NamedParamResult parseNamedParams(String sql, String[] paramNames, Object[] values) {
		// Names and values are paired by index, so values needs at least as many entries as
		// paramNames.
		if (paramNames.length < 1) {
			return new NamedParamResult(sql, values);
		}
		Map<String, Object> map = new HashMap<String, Object>(paramNames.length);
		for (int i = 0; i < paramNames.length; i++) {
			map.put(paramNames[i], values[i]);
		}
		List<Object> valueList = new LinkedList<Object>();
		// 按参数在sql中出现的位置排序，使values的顺序与替换后的?一致
		Map<Integer, String> sortMap = new TreeMap<Integer, String>();

		for (String paramName : paramNames) {
			// A name used twice yields two entries, so its value is bound twice. A name must not be
			// followed by a word character, so ":id" does not match inside ":idx".
			Matcher matcher = Pattern.compile(":" + Pattern.quote(paramName) + "(?!\\w)").matcher(sql);
			while (matcher.find()) {
				sortMap.put(matcher.start(), paramName);
			}
		}
		// Ascending offsets put the values in placeholder order, e.g. names [x, y], values [1, 2]
		// and "a=:x and b=:y or c=:x" give values [1, 2, 1] and "a=? and b=? or c=?".
		for (Integer key : sortMap.keySet()) {
			valueList.add(map.get(sortMap.get(key)));
		}

		// When no name occurs in the sql, the original text and values come back unchanged.
		if (valueList.size() < 1) {
			return new NamedParamResult(sql, values);
		}

		return new NamedParamResult(sql.replaceAll("\\:\\w+", "?"), valueList.toArray());
	}

	public static class NamedParamResult {
		private String sql;
		private Object[] values;

		private NamedParamResult(String sql, Object[] values) {
			this.sql = sql;
			this.values = values;
		}

		public String getSql() {
			return sql;
		}

		public Object[] getValues() {
			return values;
		}
	}

}
