/*
 * Uses entity and table names unchanged in both directions, with no case conversion.
 */
package com.aldetia.db.jdbc.mapper;

public class DefaultTableMapper implements TableMapper{

	@Override
	public String entityName2TableName(String entityName) {
		return entityName;
	}

	@Override
	public String tableName2EntityName(String tableName) {
		return tableName;
	}

}
