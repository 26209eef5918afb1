/*
 * Uses field and column names unchanged in both directions, with no case conversion.
 */
package com.aldetia.db.jdbc.mapper;

public class DefaultColumnMapper implements ColumnMapper{

	@Override
	public String field2Column(Class<?> entityClass, String fieldName) {
		return fieldName;
	}

	@Override
	public String column2Field(String tableName, String columnName) {
		return columnName;
	}

}
