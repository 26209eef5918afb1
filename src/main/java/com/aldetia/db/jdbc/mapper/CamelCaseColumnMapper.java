/*
 * Converts between camelCase field names and lowercase, underscore-separated column names.
 */
package com.aldetia.db.jdbc.mapper;

import org.springframework.util.StringUtils;

public class CamelCaseColumnMapper implements ColumnMapper {

	@Override
	public String field2Column(Class<?> entityClass, String fieldName) {

		char[] fieldArrays = fieldName.toCharArray();
		StringBuilder buffer = new StringBuilder();
		for (char c : fieldArrays) {
			// Each uppercase letter becomes "_" plus its lowercase form, so "userName" becomes
			// "user_name" and "URL" becomes "_u_r_l".
			if (Character.isUpperCase(c)) {
				buffer.append("_").append(Character.toLowerCase(c));
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	@Override
	public String column2Field(String tableName, String columnName) {

		// Only all-uppercase names longer than one character are split, so "USER_NAME" becomes
		// "userName". Other names are just lowercased, so "user_name" stays as it is.
		if (columnName.length() > 1 && columnName.matches("[A-Z0-9_\\$]+")) {
			String[] spt = columnName.toLowerCase().split("_");
			StringBuilder buffer = new StringBuilder();
			buffer.append(spt[0]);
			for (int i = 1; i < spt.length; i++) {
				buffer.append(StringUtils.capitalize(spt[i]));
			}
			return buffer.toString();
		} else {
			return columnName.toLowerCase();
		}
	}
}
