/*
 * Translates between entity class names and database table names.
 */
package com.aldetia.db.jdbc.mapper;

public interface TableMapper {

	String entityName2TableName(String entityName);

	String tableName2EntityName(String tableName);
}
