/*
 * Translates between entity field names and database column names.
 */
package com.aldetia.db.jdbc.mapper;

public interface ColumnMapper {

	String field2Column(Class<?> entityClass, String fieldName);

	String column2Field(String tableName, String columnName);
}
